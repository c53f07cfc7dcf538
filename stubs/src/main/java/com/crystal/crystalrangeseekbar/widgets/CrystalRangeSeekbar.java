// Stand-in for CrystalRangeSeekbar: a bar from 0 to a maximum with two thumbs that select a range;
// values are whole numbers (Long).
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private long maxValue = 100;
    private long selectedMin = 0;
    private long selectedMax = 100;
    private boolean draggingMin;
    private OnRangeSeekbarChangeListener listener;

    /**
     * The XML attributes go only to View, so the bar is always gray, with a fixed blue range and
     * thumbs of radius 10 dp, unlike CrystalRangeSeekbar, which reads its bar and thumb colours
     * from those attributes.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    /** Sets the top of the bar and selects all of it. */
    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        selectedMin = 0;
        selectedMax = maxValue;
        invalidate();
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    /** The listener hears the current range at once, then every change. */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        listener.valueChanged(selectedMin, selectedMax);
    }

    private float toX(long value) {
        return radius + (getWidth() - 2 * radius) * (maxValue == 0 ? 0 : (float) value / maxValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.parseColor("#FF2196F3"));
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, radius, paint);
        canvas.drawCircle(toX(selectedMax), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * radius;
        if (width <= 0) return false;
        long value = Math.round(Math.max(0, Math.min(1, (event.getX() - radius) / width)) * maxValue);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            draggingMin = Math.abs(event.getX() - toX(selectedMin)) < Math.abs(event.getX() - toX(selectedMax))
                    || (selectedMin == selectedMax && value < selectedMin);
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (draggingMin) {
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        if (listener != null) listener.valueChanged(selectedMin, selectedMax);
        return true;
    }
}
