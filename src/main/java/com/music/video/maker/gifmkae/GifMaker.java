/*
 * makeGifInThread submits one task to the supplied executor. That task writes every bitmap as a
 * frame with the same delay, then calls the listener on the executor's thread. Each frame is
 * scaled to the first bitmap's width and height, so the list must hold at least one bitmap. An
 * IOException is logged, and the listener is then not called.
 */
package com.music.video.maker.gifmkae;

import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Encodes bitmaps as the frames of a looping GIF, delay milliseconds apart, on the given executor.
 * The GIF takes the first bitmap's size.
 */
public class GifMaker {

    public interface OnGifMakerListener {
        void onMakeGifSucceed(String outPath);
    }

    private final int delay;
    private final ExecutorService executorService;

    public GifMaker(int delay, ExecutorService executorService) {
        this.delay = delay;
        this.executorService = executorService;
    }

    /**
     * Returns at once; the file is complete only when the listener is called.
     */
    public void makeGifInThread(final List<Bitmap> bitmaps, final String outPath, final OnGifMakerListener listener) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    makeGif(bitmaps, outPath);
                    listener.onMakeGifSucceed(outPath);
                } catch (IOException e) {
                    Log.e("GifMaker", "makeGif: " + e.getMessage());
                }
            }
        });
    }

    private void makeGif(List<Bitmap> bitmaps, String outPath) throws IOException {
        int width = bitmaps.get(0).getWidth();
        int height = bitmaps.get(0).getHeight();
        OutputStream out = new FileOutputStream(outPath);
        try {
            GifEncoder encoder = new GifEncoder(out, width, height, 0);
            ImageOptions options = new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS);
            // One buffer of width*height pixels is reused for every frame; with the stride equal
            // to width, getPixels fills it row by row.
            int[] pixels = new int[width * height];
            for (Bitmap bitmap : bitmaps) {
                // Frames of another size are stretched to the first frame's size, not cropped.
                Bitmap frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
                frame.getPixels(pixels, 0, width, 0, 0, width, height);
                encoder.addImage(pixels, width, options);
            }
            encoder.finishEncoding();
        } finally {
            // Closes the file even when encoding throws, before the exception reaches
            // makeGifInThread.
            out.close();
        }
    }
}
