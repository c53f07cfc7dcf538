/*
 * Picks the native loader by the stored platform name, compared without case; any other name loads
 * nothing. The same layout is passed as both frame and card, so it is filled and shown on success,
 * or hidden on failure.
 */
package com.music.video.maker.utils;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Native ad card of the speed screen, from the platform stored in Preference.
 */
public class AdManager {

    public static void NativeAdCustom(Activity activity, RelativeLayout layout) {
        String platform = Preference.getShowPlateformAd(activity);
        LoadAds loadAds = LoadAds.getInstance(activity);
        if (platform.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {
            loadAds.loadNativeAd(layout, layout);
        } else if (platform.equalsIgnoreCase(Constant.FACEBOOK_AD_KEY)) {
            loadAds.loadfacebookNativeAd(layout, layout);
        } else if (platform.equalsIgnoreCase(Constant.APP_NEXT_AD_KEY)) {
            loadAds.loadAppNextNativeAd(layout, layout);
        }
    }
}
