// Stand-in for Appnext's NativeAd: a load with a placement id delivers placeholder texts on the main
// thread (empty id: "No Ads"); the icon and media show solid colours instead of downloads.
package com.appnext.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.appnext.core.AppnextError;

public class NativeAd {

    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(NativeAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(placementId);
                if (listener == null) return;
                if (loaded) listener.onAdLoaded(NativeAd.this);
                else listener.onError(NativeAd.this, new AppnextError(AppnextError.NO_ADS));
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Test ad" : null;
    }

    public String getAdDescription() {
        return loaded ? "Placeholder ad" : null;
    }

    public String getIconURL() {
        return "";
    }

    /**
     * The url is ignored and nothing is downloaded; the view only gets a solid background colour,
     * whereas Appnext fetches and shows the image.
     */
    public void downloadAndDisplayImage(ImageView imageView, String url) {
        imageView.setImageDrawable(null);
        imageView.setBackgroundColor(Color.rgb(0xFB, 0x8C, 0x00));
    }

    public void setMediaView(MediaView mediaView) {
        mediaView.setBackgroundColor(Color.rgb(0x00, 0x89, 0x7B));
    }

    public void registerClickableViews(View view) {
    }

    public void setNativeAdView(NativeAdView view) {
    }
}
