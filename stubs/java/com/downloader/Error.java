// Stand-in for PRDownloader's Error (com.downloader), not served by any registry: why a download
// failed, as this app's onError callers read it. Own code.
package com.downloader;

public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    /** The server's status line for an HTTP failure, else the I/O failure's description. */
    public String getServerErrorMessage() {
        return message;
    }
}
