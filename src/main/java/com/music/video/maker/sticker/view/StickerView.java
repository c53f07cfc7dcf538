/*
 * A view covering the picture that draws one content item through a matrix built from centre,
 * scale and angle, and turns touches into drag, resize-and-rotate or delete gestures. Subclasses
 * replace the content size, drawing and touch callbacks. Drawing, hit tests and handle positions
 * all use contentMatrix, so what is drawn and what is touched stay aligned. The centre starts as
 * NaN and is set at the first layout. A gesture's mode is chosen on ACTION_DOWN and kept until up
 * or cancel.
 */
package com.music.video.maker.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A sticker over the picture. The view fills the picture; the bitmap is drawn at its own centre,
 * scale and angle. While in edit it shows a frame with a delete handle (top left) and a
 * resize/rotate handle (bottom right). Touches outside the sticker are left to the views below.
 */
public class StickerView extends View {
    /**
     * NONE means no gesture is owned. The other modes are chosen once per gesture on ACTION_DOWN.
     */
    private static final int NONE = 0, DRAG = 1, RESIZE = 2, DELETE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final int touchSlop;
    /**
     * A NaN centerX marks the sticker as not yet placed; centerY is always set together with it.
     */
    private float centerX = Float.NaN, centerY, scale = 1, angle;
    private boolean inEdit;
    private int mode = NONE;
    /**
     * Values saved at ACTION_DOWN. Each move recomputes scale and angle from these start values
     * instead of adding up small steps.
     */
    private float downX, downY, lastX, lastY, startScale, startAngle, startDistance, startTouchAngle;
    private boolean moved;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        handleRadius = 16 * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        handlePaint.setTextAlign(Paint.Align.CENTER);
        handlePaint.setTextSize(handleRadius * 0.6f);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void scale(float scale) {
        // Multiplies the current scale, so calling scale(2) twice gives 4.
        this.scale *= scale;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    // What is drawn and how touches are reported; BubbleTextView draws a text bubble instead.
    float contentWidth() {
        return bitmap.getWidth();
    }

    float contentHeight() {
        return bitmap.getHeight();
    }

    void drawContent(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    void onDeleteTouched() {
        operationListener.onDeleteClick();
    }

    void onContentTouched() {
        operationListener.onEdit(this);
        operationListener.onTop(this);
    }

    void onContentTapped() {
    }

    private Matrix contentMatrix() {
        matrix.reset();
        // Order matters: the content is centred on the origin so scaling and rotation happen about
        // its middle, and only then is it moved to the centre. For 100x50 content at scale 2,
        // angle 0 and centre (300, 400), the top-left corner lands at (200, 350).
        matrix.postTranslate(-contentWidth() / 2, -contentHeight() / 2);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    /** Corners of the content on the view: top left, top right, bottom right, bottom left. */
    private float[] corners() {
        float w = contentWidth(), h = contentHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        // mapPoints transforms the pairs in place, so the array now holds view coordinates.
        contentMatrix().mapPoints(points);
        return points;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // The touch is mapped back into content space, so a plain rectangle test stays correct at
        // any rotation or scale.
        contentMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= contentWidth() && point[1] <= contentHeight();
    }

    private boolean onHandle(float x, float y, float handleX, float handleY) {
        // A touch counts as on a handle within handleRadius (16 dp) of that handle's centre.
        return Math.hypot(x - handleX, y - handleY) <= handleRadius;
    }

    private float touchAngle(float x, float y) {
        // Degrees from -180 to 180 around the sticker centre, measured from the positive x axis
        // with y pointing down.
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // placed in the middle on its first layout
        if (Float.isNaN(centerX)) {
            centerX = w / 2f;
            centerY = h / 2f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(contentMatrix());
        drawContent(canvas);
        canvas.restore();
        if (inEdit) {
            float[] c = corners();
            Path path = new Path();
            path.moveTo(c[0], c[1]);
            path.lineTo(c[2], c[3]);
            path.lineTo(c[4], c[5]);
            path.lineTo(c[6], c[7]);
            path.close();
            handlePaint.setStyle(Paint.Style.STROKE);
            handlePaint.setStrokeWidth(2);
            handlePaint.setColor(Color.WHITE);
            canvas.drawPath(path, handlePaint);
            // The handles sit on the mapped top-left and bottom-right corners, so they follow
            // rotation and scale.
            drawHandle(canvas, c[0], c[1], 0xFFD32F2F, "DEL");
            drawHandle(canvas, c[4], c[5], 0xFF1976D2, "SIZE");
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color, String word) {
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        handlePaint.setColor(Color.WHITE);
        // Lowering the baseline by a third of the text size roughly centres the word in the
        // circle.
        canvas.drawText(word, x, y + handlePaint.getTextSize() / 3, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Handles are tested before the body and only in edit mode; where both circles
                // overlap on a tiny sticker, delete wins. Returning false for a touch outside the
                // content leaves the event to the views below.
                if (inEdit && onHandle(x, y, c[0], c[1])) {
                    mode = DELETE;
                } else if (inEdit && onHandle(x, y, c[4], c[5])) {
                    mode = RESIZE;
                    startScale = scale;
                    startAngle = angle;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startTouchAngle = touchAngle(x, y);
                } else if (contains(x, y)) {
                    mode = DRAG;
                    onContentTouched();
                } else {
                    return false;
                }
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Becomes true once the finger has gone more than touchSlop from where it went
                // down, and stays true for the rest of the gesture.
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (mode == DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == RESIZE) {
                    // Scale follows the ratio of the finger's distance from the centre now to that
                    // at the start, and the angle follows how far the finger has turned. Starting
                    // at 100 px with scale 1, 150 px gives 1.5; a finger moving from 30° to 75°
                    // with a start angle of 10° gives 55°.
                    scale = startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    angle = startAngle + touchAngle(x, y) - startTouchAngle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Delete fires on release, not on press. A drag that never left the slop counts as
                // a tap.
                if (mode == DELETE) {
                    onDeleteTouched();
                } else if (mode == DRAG && !moved) {
                    onContentTapped();
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Other actions, such as an extra pointer, are consumed only while a gesture is active.
        return mode != NONE;
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }
}
