/*
 * A view whose setters clamp or store a value and call invalidate, so every change is painted by
 * onDraw. On each draw, onDraw rebuilds the outline path from the current view size, measures its
 * length, and strokes only the leading share of it that matches the progress. The outline is drawn
 * faintly underneath only when the centre line is on. Only the progress and that flag are kept
 * between draws; the paths are reused and reset each time.
 */
package com.music.video.maker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the progress (0-100) as a line running clockwise along a square outline, starting at the
 * top centre. With the centre line on, the whole outline is drawn faintly underneath.
 */
public class SquareProgressView extends View {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline = new Path();
    private final Path segment = new Path();
    private int progress;
    private boolean centerline;

    public SquareProgressView(Context context) {
        this(context, null);
    }

    public SquareProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 8 dp in pixels, for example 16 px at density 2. The faint outline uses a
        // quarter of that, which gives 4 px.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFFFF4081);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(stroke / 4);
        linePaint.setColor(0xFFBDBDBD);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0. The segment asked
        // for in onDraw therefore never runs past the path's length.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setCenterline(boolean centerline) {
        this.centerline = centerline;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the thick line
        // inside the view. With a 16 px stroke, the square runs 8 px in from each edge.
        float inset = progressPaint.getStrokeWidth() / 2;
        float l = inset, t = inset, r = getWidth() - inset, b = getHeight() - inset;
        outline.reset();
        // The path starts and ends at the top centre, so distance 0 and the full length both land
        // there.
        outline.moveTo((l + r) / 2, t);
        outline.lineTo(r, t);
        outline.lineTo(r, b);
        outline.lineTo(l, b);
        outline.lineTo(l, t);
        outline.lineTo((l + r) / 2, t);
        if (centerline) {
            canvas.drawPath(outline, linePaint);
        }
        // With forceClosed false, the length covers exactly the lines drawn. For a 100 by 100 view
        // with an 8 px inset, the sides are 84 px and the total is 336. At progress 25 that gives
        // 84 px: 42 px to the top-right corner and 42 px down the right side.
        PathMeasure measure = new PathMeasure(outline, false);
        segment.reset();
        // startWithMoveTo true begins the segment at its own start point. At progress 0 the
        // segment is empty and nothing is drawn.
        measure.getSegment(0, measure.getLength() * progress / 100f, segment, true);
        canvas.drawPath(segment, progressPaint);
    }
}
