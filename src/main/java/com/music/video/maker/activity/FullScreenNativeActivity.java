/*
 * Shows one preloaded native ad full screen and keeps the user there until a countdown lets them
 * skip. The ad platform comes from a stored preference. onCreate looks up the views of all three
 * ad layouts, but makes visible and fills only the one whose platform key matches. It then starts
 * a Timer that ticks once a second and enables the skip text when the count runs out. Ads come in
 * through the three public static fields, which callers fill before launching. The back key does
 * nothing here, so the skip text is the only exit this class provides.
 */
package com.music.video.maker.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.music.video.maker.R;
import com.music.video.maker.utils.Constant;
import com.music.video.maker.utils.Preference;
import com.music.video.maker.utils.Utills;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FullScreenNativeActivity extends AppCompatActivity {

    UnifiedNativeAdView nativeAppInstallAdView;
    NativeAdView appNextAdView;
    NativeAdLayout facebookAdView;

    /**
     * These statics carry the loaded ads into the activity. The one for the stored platform must
     * be set before launch, because its branch in onCreate uses it directly. The AdMob asset reads
     * sit inside a try block, but setNativeAd still receives the ad.
     */
    public static UnifiedNativeAd nativeAppInstallAd;
    public static NativeAd appNextNativeAd;
    public static com.facebook.ads.NativeAd facebookNativeAd;

    TextView skipTextView;

    /**
     * Shared between the timer thread, which decrements it, and the UI thread, which displays it.
     * The initial 6 is always replaced by 3 or 5 in onCreate before the timer starts.
     */
    int countSecs = 6;
    Timer timer;

    String showPlateform;
    MediaView na_media;
    ImageView na_icon;
    TextView na_title;
    TextView description;
    Button install;
    ImageView native_ad_icon;
    com.facebook.ads.MediaView native_ad_media;
    TextView native_ad_title;
    TextView native_ad_sponsored_label;
    Button native_ad_call_to_action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_native_ad);

        // Must be non-null, since equalsIgnoreCase is called on it. A value matching none of the
        // three keys leaves every ad view as the layout has it, but the countdown still runs.
        showPlateform = Preference.getShowPlateformAd(FullScreenNativeActivity.this);

        // The first tick fires at once and decrements before it displays. Starting from 3, the
        // ticks at 0 s, 1 s and 2 s show 2, 1, then 0, which is replaced at once by "Skip ads >>".
        // Skip therefore opens about 2 s in, or about 4 s in when starting from 5.
        if (Utills.music) {
            countSecs = 3;
        } else {
            countSecs = 5;
        }

        nativeAppInstallAdView = findViewById(R.id.nativeAdMobAd);
        appNextAdView = findViewById(R.id.nativeAppNextView);
        facebookAdView = findViewById(R.id.nativeFacebookView);

        skipTextView = findViewById(R.id.skipTextView);
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView bannerImage = findViewById(R.id.bannerImageView);
        ImageView appIcon = findViewById(R.id.appIconImageView);
        TextView headline = findViewById(R.id.headerTextView);
        TextView body = findViewById(R.id.ad_advertiser);
        Button callToAction = findViewById(R.id.installBtn);

        na_media = findViewById(R.id.na_media);
        na_icon = findViewById(R.id.na_icon);
        na_title = findViewById(R.id.na_title);
        description = findViewById(R.id.description);
        install = findViewById(R.id.install);

        native_ad_call_to_action = findViewById(R.id.native_ad_call_to_action);
        native_ad_sponsored_label = findViewById(R.id.native_ad_sponsored_label);
        native_ad_title = findViewById(R.id.native_ad_title);
        native_ad_icon = findViewById(R.id.native_ad_icon);
        native_ad_media = findViewById(R.id.native_ad_media);

        // Exactly one branch runs, and the key match ignores case.
        if (showPlateform.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {

            nativeAppInstallAdView.setVisibility(View.VISIBLE);

            // The asset views must be registered before the try block, because it reaches them
            // again through the view's getters.
            nativeAppInstallAdView.setImageView(bannerImage);
            nativeAppInstallAdView.setIconView(appIcon);
            nativeAppInstallAdView.setHeadlineView(headline);
            nativeAppInstallAdView.setBodyView(body);
            nativeAppInstallAdView.setCallToActionView(callToAction);

            // Any exception here is swallowed. The rest of the assets stay unfilled, and
            // setNativeAd below still runs. An ad without an icon leaves the icon view as the
            // layout has it.
            try {
                ((TextView) nativeAppInstallAdView.getHeadlineView())
                        .setText(nativeAppInstallAd.getHeadline());

                ((TextView) nativeAppInstallAdView.getBodyView())
                        .setText(nativeAppInstallAd.getBody());

                ((Button) nativeAppInstallAdView.getCallToActionView())
                        .setText(nativeAppInstallAd.getCallToAction());

                if (nativeAppInstallAd.getIcon() != null) {
                    ((ImageView) nativeAppInstallAdView.getIconView())
                            .setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                }
                List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAppInstallAd.getImages();

                if (images.size() > 0) {
                    ((ImageView) nativeAppInstallAdView.getImageView())
                            .setImageDrawable(images.get(0).getDrawable());
                }
            } catch (Exception e) {

            }
            // Called after the assets are filled, so the ad is bound to a view whose text and
            // images are already set.
            nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);

        } else if (showPlateform.equalsIgnoreCase(Constant.FACEBOOK_AD_KEY)) {

            facebookAdView.setVisibility(View.VISIBLE);

            // The title view shows the advertiser name, and the sponsored label shows the body
            // text.
            native_ad_call_to_action.setText(facebookNativeAd.getAdCallToAction());
            native_ad_title.setText(facebookNativeAd.getAdvertiserName());
            native_ad_sponsored_label.setText(facebookNativeAd.getAdBodyText());

            // Only the icon, the media view and the button are registered as clickable; the title
            // and label are not.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(native_ad_icon);
            clickableViews.add(native_ad_media);
            clickableViews.add(native_ad_call_to_action);
            facebookNativeAd.registerViewForInteraction(facebookAdView, native_ad_media, native_ad_icon, clickableViews);

        } else if (showPlateform.equalsIgnoreCase(Constant.APP_NEXT_AD_KEY)) {

            appNextAdView.setVisibility(View.VISIBLE);

            // The ad object fetches the icon from its URL into na_icon, and the whole ad view is
            // registered as clickable.
            appNextNativeAd.downloadAndDisplayImage(na_icon, appNextNativeAd.getIconURL());
            na_title.setText(appNextNativeAd.getAdTitle());
            description.setText(appNextNativeAd.getAdDescription());
            appNextNativeAd.setMediaView(na_media);
            appNextNativeAd.registerClickableViews(appNextAdView);
            appNextNativeAd.setNativeAdView(appNextAdView);
        }

        // Runs whichever branch matched, or none.
        startTime();
    }

    /**
     * Schedules a repeating task with no initial delay and a 1000 ms period. The decrement runs on
     * the timer's thread, and the view update is posted to the UI thread, because views may only
     * be touched there.
     */
    private void startTime() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                FullScreenNativeActivity.this.countSecs--;

                FullScreenNativeActivity.this.runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        skipTextView.setText("Skip " + countSecs + "s");
                        // Skip is disabled on every tick until the count is down to zero, or past
                        // it when the main thread ran late. It is then enabled and the timer is
                        // cancelled.
                        skipTextView.setEnabled(false);
                        if (FullScreenNativeActivity.this.countSecs <= 0) {
                            skipTextView.setText("Skip ads >>");
                            skipTextView.setEnabled(true);
                            // Cancelling inside the tick stops further decrements, so the count
                            // does not keep falling below zero.
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * This empty override swallows back presses, so the ad cannot be dismissed with the back key,
     * before or after the countdown.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is always created in onCreate, so it is non-null here. Cancelling stops ticks
        // from posting updates to a destroyed activity, and a second cancel after the countdown
        // has no effect.
        timer.cancel();
    }
}
