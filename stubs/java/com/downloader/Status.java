// Stand-in for PRDownloader's Status (com.downloader), not served by any registry: the states
// getStatus reports for this app's callers. Own code.
package com.downloader;

public enum Status {
    RUNNING,
    PAUSED,
    /** Not a download in progress: never started, finished, failed or cancelled. */
    UNKNOWN
}
