// Stand-in for Appnext's BannerView: a banner; a load with a placement id shows a placeholder
// "Test ad" strip on the main thread, an empty id fails with "No Ads".
package com.appnext.banners;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appnext.core.AppnextError;

public class BannerView extends FrameLayout {

    private String placementId;
    private BannerListener bannerListener;

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * The request is ignored and no ad is fetched: a non-empty placement id always gives a 50 dp
     * "Test ad" strip, unlike Appnext, which loads a served banner.
     */
    public void loadAd(BannerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (bannerListener != null) bannerListener.onError(new AppnextError(AppnextError.NO_ADS));
                    return;
                }
                TextView text = new TextView(getContext());
                text.setText("Test ad");
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.WHITE);
                text.setBackgroundColor(Color.rgb(0xFB, 0x8C, 0x00));
                removeAllViews();
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (50 * getResources().getDisplayMetrics().density)));
                if (bannerListener != null) bannerListener.onAdLoaded(placementId);
            }
        });
    }
}
