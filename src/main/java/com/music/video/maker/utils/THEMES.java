package com.music.video.maker.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The transition themes. Each draws one frame of the change from one picture to the next, at
 * progress 0 (only from) to 1 (only to). The names are stored as the current theme and name the
 * frame folders.
 */
public enum THEMES {
    /**
     * Cross-fade under a white flash that is brightest half way.
     */
    Shine {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            Paint paint = new Paint();
            canvas.drawBitmap(from, 0, 0, null);
            paint.setAlpha(Math.round(255 * progress));
            canvas.drawBitmap(to, 0, 0, paint);
            paint.setColor(Color.WHITE);
            paint.setAlpha(Math.round(160 * (float) Math.sin(Math.PI * progress)));
            canvas.drawPaint(paint);
        }
    },
    /**
     * The next picture pushes the current one out to the left.
     */
    Slide {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            float x = canvas.getWidth() * progress;
            canvas.drawBitmap(from, -x, 0, null);
            canvas.drawBitmap(to, canvas.getWidth() - x, 0, null);
        }
    },
    /**
     * The next picture shows through a circle growing from the middle.
     */
    Circle {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            float w = canvas.getWidth(), h = canvas.getHeight();
            Path path = new Path();
            path.addCircle(w / 2, h / 2, progress * (float) Math.hypot(w, h) / 2, Path.Direction.CW);
            canvas.drawBitmap(from, 0, 0, null);
            canvas.save();
            canvas.clipPath(path);
            canvas.drawBitmap(to, 0, 0, null);
            canvas.restore();
        }
    },
    /**
     * The next picture rolls down from the top like a blind.
     */
    Wipe {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, null);
            canvas.save();
            canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight() * progress);
            canvas.drawBitmap(to, 0, 0, null);
            canvas.restore();
        }
    };

    public abstract void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress);
}
