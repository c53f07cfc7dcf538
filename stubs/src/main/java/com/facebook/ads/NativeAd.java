// Stand-in for Facebook Audience Network's NativeAd: a load with a placement id delivers placeholder
// texts on the main thread (empty id: "no fill"); registering views fills icon and media with solid
// colours.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {

    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(placementId);
                if (listener == null) return;
                if (loaded) {
                    listener.onAdLoaded(NativeAd.this);
                    listener.onMediaDownloaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return loaded ? "Test ad" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Placeholder ad" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    /**
     * Only gives the icon and media views solid colours and registers no clicks on adView or
     * clickableViews, unlike Audience Network, which makes them clickable.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, ImageView iconView, List<View> clickableViews) {
        iconView.setImageDrawable(null);
        iconView.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        mediaView.setBackgroundColor(Color.rgb(0x43, 0xA0, 0x47));
    }
}
