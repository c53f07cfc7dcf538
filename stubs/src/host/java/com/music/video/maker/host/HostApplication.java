// Stand-in for the device around the app under Robolectric: before the app's own MyApplication
// starts, the effects and theme-listing stub server is up (its addresses in the system properties
// Constant reads), the MediaStore stand-in answers for authority "media" and MediaPlayer knows the
// length of real media files.
package com.music.video.maker.host;

import com.music.video.maker.utils.MyApplication;

import org.robolectric.Robolectric;

public class HostApplication extends MyApplication {

    static {
        EffectsServer.start();
    }

    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaFiles.install();
        super.onCreate();
    }
}
