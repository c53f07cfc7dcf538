/*
 * Holds app-wide state shared across screens: two image lists, a music path, a frame drawable, a
 * gif id, a seconds value and a theme, all reachable through the static instance set in onCreate.
 * At startup it kills its own process if resources are missing, then loads the saved theme name
 * from the "theme" preferences file into selectedTheme. It starts the image-loading service only
 * when write storage permission is held, then activates the metrics SDK and two ad SDKs. The
 * selected image list is static, so every caller shares one list until initializeArray or
 * setSelectedImages replaces it, while videoImages belongs to the instance.
 */
package com.music.video.maker.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.appnext.base.Appnext;
import com.facebook.ads.AudienceNetworkAds;
import com.music.video.maker.R;
import com.music.video.maker.service.LoadImageDataService;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.ArrayList;

public class MyApplication extends Application {

    /**
     * Assigned first thing in onCreate; getInstance returns null before the application object has
     * been created.
     */
    private static MyApplication instance;

    /**
     * Static, so shared by all code without an instance; both start at 0 until assigned elsewhere.
     */
    public static int width = 0;
    public static int height = 0;

    public String musicPath;
    public THEMES selectedTheme = THEMES.Shine;
    public static boolean isBreak;
    public boolean isEditModeEnable = false;
    public int min_pos = Integer.MAX_VALUE;
    public static int VIDEO_WIDTH = 1500;
    public static int VIDEO_HEIGHT = 1500;
    /**
     * getSecond returns 2 until setSecond replaces it.
     */
    private float second = 2;
    public boolean isFromSdCardAudio = false;


    public ArrayList<pictureFacer> videoImages = new ArrayList<>();
    /**
     * Static, unlike videoImages: every holder of this reference sees the same list, and replacing
     * it through initializeArray or setSelectedImages leaves earlier holders with the old list.
     */
    public static ArrayList<pictureFacer> selectedImages = new ArrayList<>();
    Drawable frame = null;

    public static boolean crop = false;
    int gif;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else, so getInstance works for code run during the rest of
        // startup.
        instance = this;
        checkReplacingState();
        // The preview draws the stored theme's frames, and the video reads selectedTheme's folder.
        selectedTheme = THEMES.valueOf(getCurrentTheme());

        // The image-loading service runs only with write storage permission; without it, startup
        // continues and no service is started.
        if (isStoragePermissionGranted()) {
            try {
                startService(new Intent(this, LoadImageDataService.class));
            } catch (Exception e) {

            }
        }

        // The metrics API key comes from the app_metrica string resource, and activation runs
        // before auto-tracking is enabled on this application.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.app_metrica)).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        AudienceNetworkAds.initialize(this);
        Appnext.init(this);

    }

    /**
     * Returns normally when resources exist; if getResources() is null, it kills its own process
     * by pid, so onCreate goes no further.
     */
    private void checkReplacingState() {
        if (getResources() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Also resets isFromSdCardAudio to false, so a caller that wants the flag true must set it
     * after this call.
     */
    public void setMusicData(String val) {
        isFromSdCardAudio = false;
        musicPath = val;
    }

    public String getMusicData() {
        return musicPath;
    }

    public void setFrame(Drawable drawable) {
        frame = drawable;
    }

    public Drawable getFrame() {
        return frame;
    }

    public void setGif(int val) {
        gif = val;
    }

    public int getGif() {
        return gif;
    }

    public void removeSelectedImage(int position) {
        selectedImages.size();
    }

    public void initializeArray() {
        selectedImages = new ArrayList<>();
    }

    /**
     * Scans every running service the ActivityManager reports, allowing up to Integer.MAX_VALUE
     * entries, and matches by fully qualified class name; returns false if none match.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void initArray() {
        videoImages = new ArrayList<>();
    }

    public ArrayList<pictureFacer> getSelectedImages() {
        return selectedImages;
    }

    public void setSelectedImages(ArrayList<pictureFacer> selectedImages) {
        MyApplication.selectedImages = selectedImages;
    }

    public void setCurrentTheme(String theme) {
        SharedPreferences themePref = getSharedPreferences("theme", MODE_PRIVATE);
        SharedPreferences.Editor themePrefEditor = themePref.edit();
        themePrefEditor.putString("current_theme", theme);
        themePrefEditor.commit();
    }

    /**
     * Falls back to THEMES.Shine's string when nothing is stored; onCreate passes the result to
     * THEMES.valueOf, which throws IllegalArgumentException for any string that is not a constant
     * name.
     */
    public String getCurrentTheme() {
        SharedPreferences themePref = getSharedPreferences("theme", MODE_PRIVATE);
        return themePref.getString("current_theme", THEMES.Shine.toString());
    }

    public boolean isStoragePermissionGranted() {
        // Runtime permissions exist only from API 23 (M); earlier versions grant manifest
        // permissions at install, hence true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ActivityCompat.checkSelfPermission(getApplicationContext(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    public float getSecond() {
        return second;
    }

    public void setSecond(float second) {
        this.second = second;
    }

}
