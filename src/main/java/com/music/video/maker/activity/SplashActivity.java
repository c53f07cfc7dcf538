/*
 * Shows a home screen with three animated buttons (slideshow, video editor, saved work) and sends
 * the user onward once the buttons have slid away. Each tap first checks storage read permission.
 * Without it, Permission_Activity opens with a "pos" extra naming the tapped button. With it, the
 * slideshow path loads a full-screen native ad, the editor path opens the system video picker, and
 * the saved-work path opens MyWorkActivity. The three ad loaders store their ad in static fields
 * on FullScreenNativeActivity, and their success callbacks read those fields before opening
 * Image_Folder with the ad screen on top. A canceled picker makes the buttons visible again.
 */
package com.music.video.maker.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.appnext.core.AppnextError;
import com.appnext.nativeads.NativeAdRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.music.video.maker.R;
import com.music.video.maker.utils.Constant;
import com.music.video.maker.utils.LoadAds;
import com.music.video.maker.utils.Preference;
import com.music.video.maker.utils.RateMeDialogue;
import com.music.video.maker.utils.Utills;
import com.yalantis.ucrop.util.FileUtils;

public class SplashActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the video picker's reply.
     */
    private static final int SELECT_VIDEO = 1001;  // For ActivityResult
    /**
     * File path resolved from the picked video's URI; null when the URI cannot be mapped to a
     * path.
     */
    private String mSelectedVideoPath = "";
    private ImageView image_editor, image_mywork;
    private ImageView img_slideshow;
    /**
     * Ad network key read from preferences in initAds and compared case-insensitively against the
     * three Constant keys.
     */
    String showPlateform;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the splash layout is drawn without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // init must run before click, because click attaches listeners to the views that init
        // looks up.
        init();
        click();
    }

    private void click() {
        // Both permission branches play the same exit animation on all three buttons; only the
        // delayed action differs.
        img_slideshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // Clears the shared music flag before the slideshow flow starts.
                    Utills.music = false;
                    slideUp(img_slideshow);
                    slideDown(image_mywork);
                    slideLeft(image_editor);

                    // The 600 ms delay is longer than the 500 ms slide animations, so the buttons
                    // are already gone when the ad request starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initAds();
                        }
                    }, 600);


                } else {

                    Utills.music = false;
                    slideUp(img_slideshow);
                    slideDown(image_mywork);
                    slideLeft(image_editor);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(SplashActivity.this, Permission_Activity.class);
                            // pos 0 tells the permission screen that the slideshow button was
                            // tapped; the editor uses 1 and saved work uses 2.
                            intent.putExtra("pos", 0);
                            startActivity(intent);
                        }
                    }, 600);
                }
            }
        });

        image_editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    slideUp(img_slideshow);
                    slideDown(image_mywork);
                    slideLeft(image_editor);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // ACTION_PICK with a video MIME type lets the user choose a video,
                                // and the reply arrives in onActivityResult under SELECT_VIDEO. If
                                // no app handles the intent, only a toast is shown.
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                intent.setType("video/*");
                                startActivityForResult(intent, SELECT_VIDEO);

                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 600);

                } else {

                    slideUp(img_slideshow);
                    slideDown(image_mywork);
                    slideLeft(image_editor);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(SplashActivity.this, Permission_Activity.class);
                            intent.putExtra("pos", 1);
                            startActivity(intent);
                        }
                    }, 600);
                }
            }
        });

        image_mywork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    slideUp(img_slideshow);
                    slideDown(image_mywork);
                    slideLeft(image_editor);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With permission granted, saved work opens directly and no ad is
                            // loaded.
                            Intent intent = new Intent(SplashActivity.this, MyWorkActivity.class);
                            startActivity(intent);
                        }
                    }, 600);

                } else {

                    slideUp(img_slideshow);
                    slideDown(image_mywork);
                    slideLeft(image_editor);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(SplashActivity.this, Permission_Activity.class);
                            intent.putExtra("pos", 2);
                            startActivity(intent);
                        }
                    }, 600);
                }
            }
        });
    }

    private void init() {
        img_slideshow = findViewById(R.id.img_slideshow);
        image_editor = findViewById(R.id.image_editor);
        image_mywork = findViewById(R.id.image_mywork);
        new LoadAds(SplashActivity.this);
        LoadAds.getInstance(SplashActivity.this);
    }


    /**
     * Picks the ad network from the stored preference and starts loading its native ad. Each
     * loader's callbacks later leave this screen on success or failure. If the stored key matches
     * none of the three constants, no ad is requested and no navigation happens.
     */
    public void initAds() {
        showPlateform = Preference.getShowPlateformAd(this);

        if (showPlateform.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {
            loadAdMobNativeAd();
        } else if (showPlateform.equalsIgnoreCase(Constant.FACEBOOK_AD_KEY)) {
            loadFacebookNativeAd();
        } else if (showPlateform.equalsIgnoreCase(Constant.APP_NEXT_AD_KEY)) {
            loadAppNextNativeAd();
        }
    }

    public void loadAdMobNativeAd() {
        // The native ad unit id comes from preferences, so all three networks read the same stored
        // id.
        AdLoader.Builder builder = new AdLoader.Builder(this, Preference.getNativeAdId(this));
        // The unified-ad callback stores the loaded ad in FullScreenNativeActivity's static field.
        // The general onAdLoaded callback below then reads that field to decide where to go.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAppInstallAd) {
                FullScreenNativeActivity.nativeAppInstallAd = nativeAppInstallAd;
            }
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (FullScreenNativeActivity.nativeAppInstallAd != null) {
                    // Image_Folder starts first and FullScreenNativeActivity second, so the ad
                    // screen sits on top with Image_Folder beneath it. finish then removes the
                    // splash from the back stack.
                    startActivity(new Intent(SplashActivity.this, Image_Folder.class));
                    startActivity(new Intent(SplashActivity.this, FullScreenNativeActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load opens MainActivity instead of the ad screen, with the error code
                // logged.
                Log.e("======", "onAdFailedToLoad: " + errorCode);
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    public void loadFacebookNativeAd() {
        // The ad object is stored in the static field before loading, so FullScreenNativeActivity
        // can render the same instance once the load succeeds.
        FullScreenNativeActivity.facebookNativeAd = new NativeAd(this, Preference.getNativeAdId(this));
        FullScreenNativeActivity.facebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError e) {
                Log.e("======", "onAdFailedToLoad: " + e.getErrorMessage());
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // Same navigation as the AdMob path. An exception thrown while starting the
                    // activities is printed and not rethrown.
                    if (FullScreenNativeActivity.facebookNativeAd != null) {
                        startActivity(new Intent(SplashActivity.this, Image_Folder.class));
                        startActivity(new Intent(SplashActivity.this, FullScreenNativeActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }

            // Click, impression and media-download callbacks need no action here.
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
        FullScreenNativeActivity.facebookNativeAd.loadAd();
    }

    public void loadAppNextNativeAd() {
        // The AppNext ad is also kept in a static field on FullScreenNativeActivity, so the ad
        // screen can read it after this activity finishes.
        FullScreenNativeActivity.appNextNativeAd = new com.appnext.nativeads.NativeAd(this, Preference.getNativeAdId(this));
        FullScreenNativeActivity.appNextNativeAd.setAdListener(new com.appnext.nativeads.NativeAdListener() {

            @Override
            public void onAdLoaded(com.appnext.nativeads.NativeAd ad) {
                super.onAdLoaded(ad);
                try {
                    if (FullScreenNativeActivity.appNextNativeAd != null) {
                        startActivity(new Intent(SplashActivity.this, Image_Folder.class));
                        startActivity(new Intent(SplashActivity.this, FullScreenNativeActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }

            @Override
            public void onAdClicked(com.appnext.nativeads.NativeAd ad) {
                super.onAdClicked(ad);
            }

            @Override
            public void onError(com.appnext.nativeads.NativeAd ad, AppnextError adError) {
                // An AppNext load error falls back to MainActivity, as with the other two
                // networks.
                super.onError(ad, adError);
                Log.e("======", "onAdFailedToLoad: " + adError.getErrorMessage());
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void adImpression(com.appnext.nativeads.NativeAd ad) {
                super.adImpression(ad);
            }
        });

        // Caching is limited to static assets and any creative type is accepted; video creatives
        // are restricted to short length and low quality.
        FullScreenNativeActivity.appNextNativeAd.loadAd(new NativeAdRequest()
                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                .setCreativeType(NativeAdRequest.CreativeType.ALL)
                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
    }

    /**
     * Moves img_slideshow up by its own height over 500 ms and sets it GONE when the animation
     * ends, so it stops taking layout space. It is made VISIBLE first so the animation is drawn
     * even if the button was hidden.
     */
    public void slideUp(View view) {
        img_slideshow.setVisibility(View.VISIBLE);
        // getHeight returns 0 before layout. In that case the button does not move but is still
        // hidden at the end.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -img_slideshow.getHeight());
        animate.setDuration(500);
        img_slideshow.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img_slideshow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared home flag is set, it is cleared before the rate dialog is shown. The
        // dialog therefore appears once each time the flag is raised, not on every resume.
        if (Utills.home) {
            Utills.home = false;

            RateMeDialogue rateMeDialogue = new RateMeDialogue(SplashActivity.this);
            rateMeDialogue.showDialogue();
        }
    }

    /**
     * Slides the view left by its full width over 500 ms, then sets it GONE. For a 300 px wide
     * view, the end offset is -300 px.
     */
    public void slideLeft(final View view) {
        TranslateAnimation animate = new TranslateAnimation(0, -view.getWidth(), 0, 0);
        animate.setDuration(500);
        view.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Slides the view down by its own height over 500 ms, then sets it GONE. For a 120 px tall
     * view, the end offset is +120 px.
     */
    public void slideDown(final View view) {

        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        view.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as backing out of the picker, restores the three buttons that
        // the slide animations set to GONE, so the home screen is usable again. An OK result with
        // another request code is ignored.
        if (resultCode == RESULT_OK) {

            if (requestCode == SELECT_VIDEO) {
                // A reply without a URI closes this screen.
                if (data == null || data.getData() == null) {
                    Log.e("TAG", "selected video path = null!");
                    finish();
                } else {
                    // Resolves the content URI to a file path, which FilterActivity receives under
                    // the "VideoPath" key.
                    mSelectedVideoPath = FileUtils.getPath(SplashActivity.this, data.getData());
                    try {
                        if (mSelectedVideoPath != null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("VideoPath", mSelectedVideoPath);
                            Intent intent = new Intent(this, FilterActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else {
                            Log.e("TAG", "selected video path = null!");
                            finish();
                        }
                    } catch (Exception ex) {
                        // An exception while starting FilterActivity is only logged, and the
                        // splash stays open.
                        Log.e("TAG", ex.getMessage());
                    }
                }
            }
        } else {
            img_slideshow.setVisibility(View.VISIBLE);
            image_editor.setVisibility(View.VISIBLE);
            image_mywork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves a content URI by querying it and reading the MediaStore DATA column of the first
     * row. Returns null when the cursor is null or empty, or when any step throws, for example
     * when the DATA column is absent.
     */
    @SuppressWarnings("deprecation")
    private String getPath(Uri uri) {
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, null, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            } else {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
