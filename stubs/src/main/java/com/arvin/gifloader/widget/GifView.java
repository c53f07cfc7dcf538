// Stand-in for arvin GifLoader's GifView: an image view that GIFs are shown in.
package com.arvin.gifloader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
