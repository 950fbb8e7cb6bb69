// Stand-in for PRDownloader's OnDownloadListener (com.downloader), not served by any registry:
// the end-of-download callbacks this app implements, delivered on the main thread. Own code.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
