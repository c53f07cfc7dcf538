// Stand-in for PRDownloader's OnCancelListener: the callback a download request calls on the main thread.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
