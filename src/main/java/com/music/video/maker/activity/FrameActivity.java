/*
 * Shows a three-column grid of frames and returns the chosen position to the calling activity. The
 * grid's adapter is given this activity, so it can reach the public setPosition and getFrame
 * members. Done sends back the last stored position as the "pos" extra with RESULT_OK. Close and
 * back return RESULT_CANCELED with no extra. A banner from one ad platform, picked by a stored
 * preference, is loaded at the same time.
 */
package com.music.video.maker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.music.video.maker.R;
import com.music.video.maker.adapter.FrameAdapter;
import com.music.video.maker.utils.Constant;
import com.music.video.maker.utils.LoadAds;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.Preference;

public class FrameActivity extends AppCompatActivity {

    private RecyclerView recyclerview_effect;
    private ImageView image_close;
    private TextView txt_title;
    private ImageView image_done;

    /**
     * Starts at 0, so pressing done before any setPosition call returns position 0.
     */
    private int position = 0;
    private FrameAdapter frameAdapter;
    private MyApplication application;
    FrameLayout ad_view_container;
    LinearLayout banner_container;
    BannerView app_next_banner;
    LoadAds loadAds;
    /**
     * Read once in onCreate and compared case-insensitively against three platform keys; a value
     * matching none of them loads no banner.
     */
    String showPlateForm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_effect);

        // Both values must be set before init(), because init() calls loadBanner(), which reads
        // them.
        showPlateForm = Preference.getShowPlateformAd(FrameActivity.this);
        loadAds = LoadAds.getInstance(this);

        init();
        click();
    }

    private void click() {
        image_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Sends the last value passed to setPosition, or 0 if it was never called.
                intent.putExtra("pos", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void init() {
        application = MyApplication.getInstance();

        image_close = findViewById(R.id.image_close);
        image_done = findViewById(R.id.image_done);
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText("Frame");

        recyclerview_effect = findViewById(R.id.recyclerview_effect);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerview_effect.setLayoutManager(layoutManager);

        // The adapter is attached 10 ms later through a main-thread Handler, so the grid is empty
        // until then and frameAdapter stays null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                frameAdapter = new FrameAdapter(FrameActivity.this);
                recyclerview_effect.setAdapter(frameAdapter);
            }
        }, 10);

        loadBanner();
    }

    public void loadBanner() {
        // Only the matching platform's container is looked up; the other two container fields stay
        // null.
        if (showPlateForm.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {
            ad_view_container = findViewById(R.id.ad_view_container);
            loadAds.loadAdaptiveBanner(FrameActivity.this, ad_view_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.FACEBOOK_AD_KEY)) {
            banner_container = findViewById(R.id.banner_container);
            loadAds.loadFacebookBannerAd(banner_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.APP_NEXT_AD_KEY)) {
            app_next_banner = findViewById(R.id.app_next_banner);
            // Hidden until onAdLoaded shows it; on error it is hidden again, so a failed load
            // leaves no empty space.
            app_next_banner.setVisibility(View.GONE);
            loadAds.loadAppNextBannerAd(app_next_banner);
            app_next_banner.setBannerListener(new BannerListener() {
                @Override
                public void onError(AppnextError e) {
                    super.onError(e);
                    Log.e("Error ----->", e.getErrorMessage());
                    app_next_banner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(String bannerID) {
                    super.onAdLoaded(bannerID);
                    app_next_banner.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Public so that code holding this activity can record the current selection, which the done
     * button then returns.
     */
    public void setPosition(int pos) {
        position = pos;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity. The close
        // button also ends here, so closing never returns a "pos" extra.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        // Replaces the default exit animation with a downward slide, applied after the activity
        // starts finishing.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);

    }

    /**
     * Reads the frame from the shared application object, which init() sets, so this works only
     * after onCreate has run.
     */
    public Drawable getFrame() {
        return application.getFrame();
    }

}
