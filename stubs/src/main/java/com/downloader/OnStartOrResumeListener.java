// Stand-in for PRDownloader's OnStartOrResumeListener: the callback a download request calls on the main thread.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
