// Stand-in for Appnext's BannerListener: callbacks of a banner, empty by default.
package com.appnext.banners;

import com.appnext.core.AppnextError;

public abstract class BannerListener {

    public void onAdLoaded(String placementId) {
    }

    public void onError(AppnextError error) {
    }
}
