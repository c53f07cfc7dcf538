// Stand-in for PRDownloader's Error: why a download failed (the server answered an error status,
// or the connection failed).
package com.downloader;

public class Error {
    private final boolean serverError;

    Error(boolean serverError) {
        this.serverError = serverError;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return !serverError;
    }
}
