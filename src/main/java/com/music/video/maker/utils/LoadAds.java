/*
 * Builds and loads ads for AdMob, Facebook and Appnext, with unit ids read from Preference through
 * the application context of the shared instance. Banners are placed in their container at once
 * and load on their own. Native loaders build an icon-and-text row on success and hand it to show,
 * which replaces the frame's children and makes the card visible; each native failure callback
 * hides the card. The interstitial is loaded and shown as soon as it arrives.
 */
package com.music.video.maker.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads banners, native ad cards and the interstitial with the ad ids stored in Preference. One
 * instance per process; it keeps only the application context.
 */
public class LoadAds {

    /**
     * The constructor sets this, so creating another LoadAds directly replaces the instance that
     * getInstance returns.
     */
    private static LoadAds instance;
    private final Context context;

    public LoadAds(Context context) {
        // Only the application context is kept; views are built from the activity, container or
        // frame they go into.
        this.context = context.getApplicationContext();
        instance = this;
    }

    public static LoadAds getInstance(Context context) {
        if (instance == null) {
            // The constructor stores itself in instance, so the result needs no assignment here.
            new LoadAds(context);
        }
        return instance;
    }

    public void loadAdaptiveBanner(Activity activity, FrameLayout container) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(Preference.getBannerAdId(context));
        // Clearing first keeps a single banner in the container when this is called again.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void loadFacebookBannerAd(LinearLayout container) {
        // Built from the container's own context at Facebook's 50-dp banner height and laid out
        // full width.
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(container.getContext(),
                Preference.getBannerAdId(context), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        container.removeAllViews();
        container.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.loadAd();
    }

    /**
     * The screen sets its BannerListener after this call; the banner answers later.
     */
    public void loadAppNextBannerAd(BannerView bannerView) {
        bannerView.setPlacementId(Preference.getBannerAdId(context));
        bannerView.loadAd(new BannerAdRequest());
    }

    /**
     * The card is shown once the ad is in the frame, and hidden when no ad comes.
     */
    public void loadNativeAd(final ViewGroup frame, final View card) {
        // Only the unified native format is requested. A loaded ad arrives in the first listener
        // and a failure in onAdFailedToLoad.
        new AdLoader.Builder(context, Preference.getNativeAdId(context))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        UnifiedNativeAdView adView = new UnifiedNativeAdView(frame.getContext());
                        // adRow puts the icon at child 0 and the text at child 1, and the indexes
                        // below rely on that order.
                        LinearLayout row = adRow(frame.getContext(), ad.getHeadline(), ad.getBody());
                        ((ImageView) row.getChildAt(0)).setImageDrawable(ad.getIcon().getDrawable());
                        adView.addView(row);
                        // The asset views are set before setNativeAd, which binds the ad to this
                        // view.
                        adView.setIconView(row.getChildAt(0));
                        adView.setHeadlineView(row.getChildAt(1));
                        adView.setNativeAd(ad);
                        show(frame, card, adView);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        card.setVisibility(View.GONE);
                    }
                }).build().loadAd(new AdRequest.Builder().build());
    }

    public void loadfacebookNativeAd(final ViewGroup frame, final View card) {
        // The listener is attached before loadAd so no callback is missed.
        final com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(context, Preference.getNativeAdId(context));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                card.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                NativeAdLayout adLayout = new NativeAdLayout(frame.getContext());
                LinearLayout row = adRow(frame.getContext(), nativeAd.getAdvertiserName(), nativeAd.getAdBodyText());
                MediaView mediaView = new MediaView(frame.getContext());
                // The media view copies the icon's layout params, so it is also 56 dp square, and
                // it is added after the text as child 2.
                row.addView(mediaView, new LinearLayout.LayoutParams(row.getChildAt(0).getLayoutParams()));
                adLayout.addView(row);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(row);
                // The whole row is registered as clickable, and the icon ImageView is passed in
                // for the advertiser icon.
                nativeAd.registerViewForInteraction(adLayout, mediaView, (ImageView) row.getChildAt(0), clickableViews);
                show(frame, card, adLayout);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    public void loadAppNextNativeAd(final ViewGroup frame, final View card) {
        com.appnext.nativeads.NativeAd nativeAd = new com.appnext.nativeads.NativeAd(context, Preference.getNativeAdId(context));
        nativeAd.setAdListener(new com.appnext.nativeads.NativeAdListener() {
            @Override
            public void onAdLoaded(com.appnext.nativeads.NativeAd ad) {
                NativeAdView adView = new NativeAdView(frame.getContext());
                LinearLayout row = adRow(frame.getContext(), ad.getAdTitle(), ad.getAdDescription());
                // The SDK downloads the icon from its URL into child 0.
                ad.downloadAndDisplayImage((ImageView) row.getChildAt(0), ad.getIconURL());
                adView.addView(row);
                ad.registerClickableViews(adView);
                ad.setNativeAdView(adView);
                show(frame, card, adView);
            }

            @Override
            public void onError(com.appnext.nativeads.NativeAd ad, AppnextError error) {
                card.setVisibility(View.GONE);
            }
        });
        nativeAd.loadAd(new NativeAdRequest());
    }

    /**
     * The interstitial is AdMob's on every platform, as on the progress screen; it shows as soon as
     * it has loaded.
     */
    public void showFullAd(int count) {
        // A new interstitial is made on each call and shown from its own load callback.
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Preference.getIntersialAdId(context));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private static void show(ViewGroup frame, View card, View adView) {
        // Removing earlier children first makes a reload replace the old ad instead of adding a
        // second one. When frame and card are the same view, as AdManager passes them, the frame
        // itself is shown.
        frame.removeAllViews();
        frame.addView(adView);
        card.setVisibility(View.VISIBLE);
    }

    /**
     * A card row: icon (child 0) and the title over the text (child 1).
     */
    private static LinearLayout adRow(Context context, String title, String text) {
        // The icon is 56 dp with a quarter of that as padding: at density 3 that is 168 px and 42
        // px.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(size / 4, size / 4, size / 4, size / 4);
        row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
        TextView textView = new TextView(context);
        textView.setText(title + "\n" + text);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(size / 4, 0, size / 4, 0);
        // Zero width with weight 1 gives the text all the row space left beside the icon.
        row.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }
}
