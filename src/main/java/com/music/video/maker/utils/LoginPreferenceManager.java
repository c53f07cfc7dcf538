package com.music.video.maker.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags kept in their own preferences file.
 */
public class LoginPreferenceManager {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("LoginPreference", Context.MODE_PRIVATE);
    }

    public static void SavebooleanData(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Returns false when nothing was saved under the key.
     */
    public static boolean GetbooleanData(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }
}
