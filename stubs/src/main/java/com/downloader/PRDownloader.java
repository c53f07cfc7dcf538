// Stand-in for PRDownloader (com.mindorks.android:prdownloader): download(url, dir, name).build(),
// listener setters and start(). The file is fetched over HTTP on a background thread into
// dir/name (through name.temp, renamed when complete); callbacks run on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {

    private static final AtomicInteger ids = new AtomicInteger();

    public static Request download(String url, String dirPath, String fileName) {
        return new Request(url, new File(dirPath, fileName));
    }

    public static class Request {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String url;
        private final File file;
        private OnStartOrResumeListener onStart;
        private OnProgressListener onProgress;

        Request(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public Request build() {
            return this;
        }

        public Request setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            onStart = listener;
            return this;
        }

        // Nothing pauses or cancels a request here.
        public Request setOnPauseListener(OnPauseListener listener) {
            return this;
        }

        public Request setOnCancelListener(OnCancelListener listener) {
            return this;
        }

        public Request setOnProgressListener(OnProgressListener listener) {
            onProgress = listener;
            return this;
        }

        public int start(final OnDownloadListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch(listener);
                }
            }).start();
            return ids.incrementAndGet();
        }

        private void fetch(final OnDownloadListener listener) {
            File temp = new File(file.getPath() + ".temp");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() >= 400) {
                    connection.disconnect();
                    post(listener, new Error(true));
                    return;
                }
                if (onStart != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            onStart.onStartOrResume();
                        }
                    });
                }
                final long total = connection.getContentLengthLong();
                // Each start writes the .temp file from byte zero, replacing whatever it held,
                // while the real PRDownloader can resume a partial download.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        current += n;
                        if (onProgress != null) {
                            final Progress progress = new Progress(current, total);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    onProgress.onProgress(progress);
                                }
                            });
                        }
                    }
                }
                if (!temp.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
                post(listener, null);
            } catch (IOException e) {
                temp.delete();
                post(listener, new Error(false));
            }
        }

        private void post(final OnDownloadListener listener, final Error error) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        listener.onDownloadComplete();
                    } else {
                        listener.onError(error);
                    }
                }
            });
        }
    }
}
