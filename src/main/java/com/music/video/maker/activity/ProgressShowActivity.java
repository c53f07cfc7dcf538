/*
 * Shows video rendering progress as a square progress view with percentage text and a native ad,
 * then opens the finished video. Static fields let other code push progress through setPercentage
 * and completion through videoCompleted without an instance reference. onCreate assigns those
 * fields and onDestroy releases the activity reference. Completion arrives either as a
 * VideoCompleted broadcast carrying a path, a position and a failure flag, or through
 * videoCompleted. videoCompleted shows an interstitial and opens VideoPlayActivity with position 0
 * once the ad closes or fails to load.
 */
package com.music.video.maker.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.music.video.maker.R;
import com.music.video.maker.utils.Constant;
import com.music.video.maker.utils.LoadAds;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.Preference;
import com.music.video.maker.utils.SquareProgressView;

public class ProgressShowActivity extends AppCompatActivity {

    /**
     * Static so that setPercentage can reach the current screen's views; onCreate reassigns it,
     * and txt_progress, each time it runs.
     */
    private static SquareProgressView sprogressbar;
    public static TextView txt_progress;
    private static String videopath;
    LoadAds loadAds;
    FrameLayout adFrameLayout;
    CardView advertize_layout;
    public String showPlateformAd = Constant.ADMOB_AD_KEY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progressview);
        // Only on API 26 exactly is the orientation left unspecified; every other release locks
        // portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activity = this;
        loadAds = LoadAds.getInstance(this);
        showPlateformAd = Preference.getShowPlateformAd(this);
        txt_progress = findViewById(R.id.txt_progress);

        sprogressbar = findViewById(R.id.sprogressbar);
        sprogressbar.setCenterline(true);
        // Sized from MyApplication.width and height rather than from the layout.
        sprogressbar.getLayoutParams().width = MyApplication.width;
        sprogressbar.getLayoutParams().height = MyApplication.height;

        adFrameLayout = findViewById(R.id.fram);
        advertize_layout = findViewById(R.id.advertize_layout);


        // The native ad source follows the saved platform key; an unknown key loads no ad into the
        // container.
        if (showPlateformAd.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {
            loadAds.loadNativeAd(adFrameLayout, advertize_layout);
        } else if (showPlateformAd.equalsIgnoreCase(Constant.FACEBOOK_AD_KEY)) {
            loadAds.loadfacebookNativeAd(adFrameLayout, advertize_layout);
        } else if (showPlateformAd.equalsIgnoreCase(Constant.APP_NEXT_AD_KEY)) {
            loadAds.loadAppNextNativeAd(adFrameLayout, advertize_layout);
        }
        // Registered once, as it is unregistered once in onDestroy.
        ContextCompat.registerReceiver(this, VideoCompletedBroadcast, new IntentFilter("VideoCompleted"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void setPercentage(int count) {
        // Does nothing until onCreate has set the progress view; txt_progress is assigned just
        // before it, so it is set too. The bar takes any count but the text only up to 100; for
        // example, 100 shows 100% while 101 leaves the text as it was.
        if (sprogressbar != null) {
            sprogressbar.setProgress(count);
            if (count < 101)
                txt_progress.setText(count + "%");
        }
    }

    private BroadcastReceiver VideoCompletedBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                // Reads video_path, video_pos (0 when absent) and video_failed (false when
                // absent); a failure only shows a toast and keeps this screen open.
                videopath = intent.getStringExtra("video_path");
                int pos = intent.getIntExtra("video_pos", 0);
                boolean isFailed = intent.getBooleanExtra("video_failed", false);
                if (isFailed) {
                    Toast.makeText(getApplicationContext(), "failure", Toast.LENGTH_SHORT).show();
                } else {
                    Intent in = new Intent(activity, VideoPlayActivity.class);
                    in.putExtra("path", videopath);
                    in.putExtra("pos", pos);
                    activity.startActivity(in);
                }
            }
        }

    };

    public static void videoCompleted(final String path) {
        loadInterstial(path);
    }

    public static void loadInterstial(final String path) {
        // Uses the static activity as context, so this must run while an instance is alive,
        // between its onCreate and onDestroy.
        final InterstitialAd mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(activity.getString(R.string.intersial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The ad is shown as soon as it loads; closing it or a load failure both open
        // VideoPlayActivity with the given path.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                videopath = path;
                Intent in = new Intent(activity, VideoPlayActivity.class);
                in.putExtra("path", videopath);
                in.putExtra("pos", 0);
                activity.startActivity(in);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                videopath = path;
                Intent in = new Intent(activity, VideoPlayActivity.class);
                in.putExtra("path", videopath);
                in.putExtra("pos", 0);
                activity.startActivity(in);
            }
        });
    }

    public static Activity activity;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(VideoCompletedBroadcast);
        // Cleared only while it still points at this instance, so a newer instance that has
        // already taken over keeps its reference.
        if (activity == this) {
            activity = null;
        }
    }
}
