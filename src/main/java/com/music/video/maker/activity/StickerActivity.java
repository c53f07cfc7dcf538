/*
 * Lets the user pick a sticker from a four-column grid and returns its index to the caller as the
 * "pos" extra with RESULT_OK. The adapter is given this activity, and setPosition ends the screen
 * at once with the chosen index. The done button returns the current position, which is 0 unless
 * it has been set. Backing out returns RESULT_CANCELED with a slide-down transition. A banner from
 * the network stored in preferences loads into that network's own container during init.
 */
package com.music.video.maker.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.music.video.maker.adapter.StickerAdapter;
import com.music.video.maker.utils.Constant;
import com.music.video.maker.utils.LoadAds;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.Preference;

public class StickerActivity extends AppCompatActivity {
    private ImageView image_close1;
    private ImageView image_done1;
    private TextView txt_title1;
    private RecyclerView recyclerview_effect1;
    private StickerAdapter stickerAdapter;

    /**
     * Index sent back as "pos"; it starts at 0, so done without a choice returns 0.
     */
    private int position = 0;
    private MyApplication application;


    LoadAds loadAds;
    String showPlateForm;
    FrameLayout ad_view_container;
    LinearLayout banner_container;
    BannerView app_next_banner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        // The platform key and LoadAds must be ready before init, because init calls loadBanner,
        // which uses both.
        showPlateForm = Preference.getShowPlateformAd(this);
        loadAds = LoadAds.getInstance(StickerActivity.this);
        init();
        click();
    }

    /**
     * Only the container for the selected network is looked up and filled. A key that matches none
     * of the three constants loads no banner.
     */
    public void loadBanner(){
        if (showPlateForm.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {
            ad_view_container=findViewById(R.id.ad_view_container);
            loadAds.loadAdaptiveBanner(this,ad_view_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.FACEBOOK_AD_KEY)) {
            banner_container = findViewById(R.id.banner_container);
            loadAds.loadFacebookBannerAd(banner_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.APP_NEXT_AD_KEY)) {
            app_next_banner = findViewById(R.id.app_next_banner);
            // The AppNext banner stays hidden until its listener reports a load and is hidden
            // again on error, so no empty banner area is shown.
            app_next_banner.setVisibility(View.GONE);
            loadAds.loadAppNextBannerAd(app_next_banner);
            app_next_banner.setBannerListener(new BannerListener() {
                @Override
                public void onError(AppnextError appnextError) {
                    super.onError(appnextError);
                    Log.e("Error ----->", appnextError.getErrorMessage());
                    app_next_banner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(String placementID) {
                    super.onAdLoaded(placementID);
                    app_next_banner.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void click() {
        image_done1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns whatever position is stored, which is 0 unless setPosition has run.
                intent.putExtra("pos", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        image_close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void init() {

        application = MyApplication.getInstance();

        txt_title1 = findViewById(R.id.txt_title1);
        txt_title1.setText("Sticker");

        image_close1 = findViewById(R.id.image_close1);
        image_done1 = findViewById(R.id.image_done1);

        recyclerview_effect1 = findViewById(R.id.recyclerview_effect1);
        // Four columns per row; the adapter supplies the sticker cells.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerview_effect1.setLayoutManager(layoutManager);
        stickerAdapter = new StickerAdapter(this);
        recyclerview_effect1.setAdapter(stickerAdapter);


        loadBanner();
    }

    /**
     * Stores the chosen index, sets it as the "pos" result with RESULT_OK, and finishes
     * immediately, so one tap both selects and closes.
     */
    public void setPosition(int position) {
        this.position = position;
        Intent intent = new Intent();
        intent.putExtra("pos", this.position);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity. The transition is
        // overridden afterward so the screen leaves with the slide-down animation instead of the
        // default.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Returns the frame held by the application instance.
     */
    public Drawable getFrame() {
        return application.getFrame();
    }
}
