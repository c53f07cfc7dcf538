// Stand-in for Firebase Remote Config: values come from the defaults XML (a <defaultsMap> of
// <entry><key/><value/></entry>) read for real; there is no config server, so a fetch fails.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * The settings are ignored, and the returned task is already complete.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public void setDefaults(int resourceId) {
        XmlResourceParser parser = applicationContext().getResources().getXml(resourceId);
        try {
            String tag = null, key = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /**
     * This always gives false, because no fetch succeeds. The real call reports whether fetched
     * values were activated.
     */
    public boolean activateFetched() {
        return false;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new IOException("no remote config server"));
    }

    // Firebase finds the app by itself; so does this stand-in.
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
