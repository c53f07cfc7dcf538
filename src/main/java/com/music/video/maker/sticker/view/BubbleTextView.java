/*
 * Draws a text bubble as a sticker. StickerView places it, moves it and draws the edit handles,
 * while this subclass gives the content size from a StaticLayout plus padding, paints the
 * background and the text, and forwards touches to its own listener. The layout is cached; setters
 * that change the text, alignment or typeface drop it so the next measure rebuilds it, while a
 * colour change only repaints.
 */
package com.music.video.maker.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text bubble over the picture: the text on a background image, moved, resized, rotated and
 * deleted like a sticker.
 */
public class BubbleTextView extends StickerView {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private Drawable background;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout textLayout;
    private OperationListener operationListener;

    /** stickerId is the caller's number for the bubble; nothing here reads it. */
    public BubbleTextView(Context context, int fontColor, long stickerId) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Padding and text size are in dp scaled by screen density: at density 2 the padding is 24
        // px and the text 44 px.
        padding = 12 * density;
        textPaint.setTextSize(22 * density);
        textPaint.setColor(fontColor);
    }

    public void setImageResource(int resId) {
        background = getResources().getDrawable(resId, null);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        textLayout = null;
        invalidate();
    }

    public void setFontColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** 0 left, 1 centre, 2 right. */
    public void setalignment(int alignment) {
        // Any value other than 0 or 2 falls back to centre, so 1 and out-of-range numbers both
        // centre the text.
        this.alignment = alignment == 0 ? Layout.Alignment.ALIGN_NORMAL
                : alignment == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        textLayout = null;
        invalidate();
    }

    /** fontFile is a file name in assets/text. */
    public void setFontFile(Context context, String fontFile) {
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "text/" + fontFile));
        textLayout = null;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    private StaticLayout textLayout() {
        if (textLayout == null) {
            // The layout is as wide as the longest line of text wants, so the bubble grows with
            // its text. A 130.4 px line gives width 131, and Math.max keeps the width at 1 for
            // empty text.
            int width = (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
            textLayout = new StaticLayout(text, textPaint, Math.max(width, 1), alignment, 1f, 0f, true);
        }
        return textLayout;
    }

    @Override
    float contentWidth() {
        // At density 2 a layout 131 px wide gives 131 + 2 × 24 = 179 px of content.
        return textLayout().getWidth() + 2 * padding;
    }

    @Override
    float contentHeight() {
        return textLayout().getHeight() + 2 * padding;
    }

    @Override
    void drawContent(Canvas canvas) {
        // This runs inside StickerView's content matrix, so (0, 0) is the content's top left and
        // the translate moves the text inside the padding.
        background.setBounds(0, 0, (int) contentWidth(), (int) contentHeight());
        background.draw(canvas);
        canvas.translate(padding, padding);
        textLayout().draw(canvas);
    }

    @Override
    void onDeleteTouched() {
        operationListener.onDeleteClick();
    }

    @Override
    void onContentTouched() {
        operationListener.onEdit(this);
        operationListener.onTop(this);
    }

    @Override
    void onContentTapped() {
        // StickerView calls this only when a drag on the content ends within touch slop, that is,
        // on a tap.
        operationListener.onClick(this);
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(BubbleTextView bubbleView);

        void onTop(BubbleTextView bubbleView);

        void onClick(BubbleTextView bubbleView);
    }
}
