package com.music.video.maker.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Scales pictures to the video size.
 */
public class ScalingUtilities {

    /**
     * Scales the source to cover width x height, keeping its shape, and cuts off what sticks out
     * on either side.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        return draw(source, null, width, height, scale);
    }

    /**
     * A width x height picture: the background stretched over all of it, and the bitmap fitted in
     * the middle, keeping its shape.
     */
    public static Bitmap ConvertSameSize(Bitmap background, Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return draw(bitmap, background, width, height, scale);
    }

    private static Bitmap draw(Bitmap source, Bitmap background, int width, int height, float scale) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (background != null) {
            canvas.drawBitmap(background, null, new RectF(0, 0, width, height), paint);
        }
        float w = source.getWidth() * scale, h = source.getHeight() * scale;
        float left = (width - w) / 2, top = (height - h) / 2;
        canvas.drawBitmap(source, null, new RectF(left, top, left + w, top + h), paint);
        return result;
    }
}
