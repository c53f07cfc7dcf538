// Stand-in for QuadFlask colorpicker's ColorPickerView: a colour field (hue across, white at the
// top to black at the bottom); touching it reports the colour under the finger to the listeners.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private final List<OnColorChangedListener> listeners = new ArrayList<>();
    private Bitmap palette;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            float t = (float) y / h;
            for (int x = 0; x < w; x++) {
                // The field is a rectangle with hue running across it, while the real library
                // draws a colour wheel instead.
                float[] hsv = {360f * x / w, t < 0.5f ? t * 2 : 1, t < 0.5f ? 1 : (1 - t) * 2};
                pixels[y * w + x] = Color.HSVToColor(hsv);
            }
        }
        palette = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (palette != null) {
            canvas.drawBitmap(palette, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (palette == null) {
            return false;
        }
        int x = Math.max(0, Math.min(palette.getWidth() - 1, (int) event.getX()));
        int y = Math.max(0, Math.min(palette.getHeight() - 1, (int) event.getY()));
        int color = palette.getPixel(x, y);
        for (OnColorChangedListener listener : listeners) {
            listener.onColorChanged(color);
        }
        return true;
    }
}
