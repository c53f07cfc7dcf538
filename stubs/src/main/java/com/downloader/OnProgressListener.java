// Stand-in for PRDownloader's OnProgressListener: the callback a download request calls on the main thread.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
