package com.music.video.maker.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * Plays the PNG frames of a folder, in name order and looping, on an ImageView, one every
 * frameTime ms. It starts playing when created; stop pauses it and start resumes it.
 */
public class FramesSequenceAnimation {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView imageView;
    private final File[] frames;
    private final int frameTime;
    private int index = 0;
    private boolean running = false;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running || frames.length == 0) {
                return;
            }
            imageView.setImageBitmap(BitmapFactory.decodeFile(frames[index].getAbsolutePath()));
            index = (index + 1) % frames.length;
            handler.postDelayed(this, frameTime);
        }
    };

    public FramesSequenceAnimation(Context context, ImageView imageView, String folder, int frameTime) {
        this.imageView = imageView;
        this.frameTime = frameTime;
        File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(".png"));
        frames = files == null ? new File[0] : files;
        Arrays.sort(frames);
        start();
    }

    public void start() {
        if (!running) {
            running = true;
            handler.post(nextFrame);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }
}
