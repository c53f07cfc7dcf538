package com.music.video.maker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The square picture of the slideshow preview, as large as its place allows. It takes the
 * frames from the loader's thread and shows them on its own.
 */
public class PreviewImageView extends ImageView {

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(side, side);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        post(() -> super.setImageBitmap(bm));
    }
}
