// Stand-in for PRDownloader's OnPauseListener: the callback a download request calls on the main thread.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
