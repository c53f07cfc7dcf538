// Stand-in for Google Mobile Ads' UnifiedNativeAd: the assets of a placeholder native ad (texts, and a
// solid-colour icon and image).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.GradientDrawable;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd extends NativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final String headline, body, callToAction;
    private final Image icon, image;

    public UnifiedNativeAd(String headline, String body, String callToAction, int iconColor, int imageColor) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        // The icon and image are solid-colour drawables of fixed size, not the downloaded pictures
        // a real ad carries.
        icon = new Image(solid(iconColor, 96, 96));
        image = new Image(solid(imageColor, 640, 360));
    }

    private static GradientDrawable solid(int color, int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setSize(width, height);
        return drawable;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    /**
     * This list always holds exactly one image, while the real ad's image list can be empty.
     */
    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(image);
    }
}
