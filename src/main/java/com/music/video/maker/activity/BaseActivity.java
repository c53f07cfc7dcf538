/*
 * Reads ad unit ids from Firebase Remote Config and saves them to preferences for later use.
 * onCreate sets default values and calls loadMyAdIds at once, then again two seconds later.
 * loadMyAdIds picks an ad platform, reads that platform's JSON entry, saves its ids and activates
 * earlier fetched values. It then starts a new fetch whose results a later call can read.
 */
package com.music.video.maker.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.music.video.maker.R;
import com.music.video.maker.utils.Constant;
import com.music.video.maker.utils.LoadAds;
import com.music.video.maker.utils.Preference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    public String unitId;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    String showPlateForm, nativeAd, bannerAd, intersialAd;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings.build());
        // Defaults from XML let getString return usable values before any fetch has finished.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_confing_defaults);
        loadMyAdIds();


        // Reload the ad ids once the remote config fetch has had time to complete.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                loadMyAdIds();

            }
        }, 2000);

    }
    public void loadMyAdIds() {
        showPlateForm = mFirebaseRemoteConfig.getString(Constant.SHOW_PLATEFORM_AD_KEY);
        Log.e("showPlateForm ----->", showPlateForm);
        // When remote config gives no platform name, AdMob is used.
        if (showPlateForm == null || showPlateForm.isEmpty()) {
            showPlateForm = Constant.ADMOB_AD_KEY;
        }
        Preference.setShowPlateformAd(this, showPlateForm);
        // The platform name is also the config key whose value is a JSON object holding the four
        // ad ids.
        String json = mFirebaseRemoteConfig.getString(showPlateForm);
        try {
            JSONObject adIds = new JSONObject(json);
            unitId = adIds.getString(Constant.UNIT_AD_KEY);
            nativeAd = adIds.getString(Constant.NATIVE_AD_KEY);
            bannerAd = adIds.getString(Constant.BANNER_AD_KEY);

            intersialAd = adIds.getString(Constant.INTERSIAL_AD_KEY);

            // These writes only run after all four keys are read, so a missing key stores none of
            // them.
            Preference.setAdMobUnitId(this, unitId);
            Preference.setBannerAdId(this, bannerAd);
            Preference.setIntersialAdId(this, intersialAd);
            Preference.setNativeAdId(this, nativeAd);
            // The Mobile Ads SDK is initialised only when AdMob is the chosen platform.
            if (showPlateForm.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {
                MobileAds.initialize(this, unitId);
            }
            LoadAds.getInstance(BaseActivity.this);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Activation comes after the ids are read, so newly fetched values only show up on the
        // next call, such as the delayed one.
        mFirebaseRemoteConfig.activateFetched();
        // A zero cache expiration requests fresh values on every call.
        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            task.getResult();
                        }
                    }
                });
    }
}
