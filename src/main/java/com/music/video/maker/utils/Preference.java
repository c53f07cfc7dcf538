/*
 * Static wrappers that save and read single values in two SharedPreferences stores: the default
 * preferences hold video data, image data, video path, picture count, ad settings and the last
 * interstitial time, and the private "ConnectPreferences" file holds number and rate. Every setter
 * writes with commit(), so the write finishes on the calling thread before returning. Each getter
 * returns a fixed fallback when the key was never written: an empty string, "1", "0" or zero. A
 * value must be read from the same store and key it was written to, because the two stores are
 * separate files.
 */
package com.music.video.maker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preference {

    /**
     * Uses the literal key "video_data" rather than a Constant key; commit's boolean result is
     * discarded here and in every other setter.
     */
    public static void setVideoData(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("video_data", value).commit();
    }

    public static String getVideoData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("video_data", "");
    }

    public static void saveNumber(Context context, String number) {
        // The same private file the getter reads.
        SharedPreferences prefs = context.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constant.SAVE_NUMBER, number);
        editor.commit();
    }

    /**
     * Returns the string "1" until saveNumber has written a value; callers get a string, not a
     * number.
     */
    public static String getNumber(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        return prefs.getString(Constant.SAVE_NUMBER, "1");
    }

    /**
     * Same private file as saveNumber, under the Constant.RATE key.
     */
    public static void saveRate(Context context, String rate) {
        SharedPreferences prefs = context.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constant.RATE, rate);
        editor.commit();
    }

    /**
     * Returns the string "0" when no rate was saved.
     */
    public static String getRate(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("ConnectPreferences", Context.MODE_PRIVATE);
        return prefs.getString(Constant.RATE, "0");
    }

    public static void setImageData(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.IMAGE_DATA, value).commit();
    }

    public static String getImageData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.IMAGE_DATA, "");
    }

    public static void setVideoPath(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.VIDEO_PATH, value).commit();
    }

    public static String getVideoPath(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.VIDEO_PATH, "");
    }

    /**
     * Stored as an int, so it must be read with getPicCount; calling getString on this key would
     * throw a ClassCastException.
     */
    public static void setPicCount(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Constant.PIC_COUNT, value).commit();
    }

    /**
     * Returns 0 when no count was saved.
     */
    public static int getPicCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(Constant.PIC_COUNT, 0);
    }

    /**
     * Free text: whatever string is saved here comes back unchanged, and an empty string means
     * nothing was saved.
     */
    public static void setShowPlateformAd(Context context, String type) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.PREF_SHOW_PLATEFORM_ID, type).commit();
    }

    public static String getShowPlateformAd(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.PREF_SHOW_PLATEFORM_ID, "");
    }

    public static void setNativeAdId(Context context, String id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.PREF_NATIVE_AD_ID, id).commit();
    }

    public static String getNativeAdId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.PREF_NATIVE_AD_ID, "");
    }

    public static void setIntersialAdId(Context context, String id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.PREF_INTERSIAL_AD_ID, id).commit();
    }

    public static String getIntersialAdId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.PREF_INTERSIAL_AD_ID, "");
    }

    public static void setBannerAdId(Context context, String id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.PREF_BANNER_AD_ID, id).commit();
    }

    public static String getBannerAdId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.PREF_BANNER_AD_ID, "");
    }

    public static void setAdMobUnitId(Context context, String id) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constant.PREF_ADMOB_UNIT_ID, id).commit();
    }

    public static String getAdMobUnitId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.PREF_ADMOB_UNIT_ID, "");
    }

    /**
     * Stored as a long; getLastTimeShowInterstitial returns 0 until this is first called.
     */
    public static void setLastTimeShowInterstitial(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(Constant.PREF_LAST_INTERSISIAL_INTERVAL, time).commit();
    }

    public static long getLastTimeShowInterstitial(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(Constant.PREF_LAST_INTERSISIAL_INTERVAL, 0);
    }
}
