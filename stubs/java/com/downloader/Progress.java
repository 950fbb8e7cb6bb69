// Stand-in for PRDownloader's Progress (com.downloader), not served by any registry: the bytes
// read so far and the file's full size, as this app's progress callers read them. Own code.
package com.downloader;

public class Progress {
    public final long currentBytes;
    /** Full size of the file, 0 when the server does not tell it. */
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
