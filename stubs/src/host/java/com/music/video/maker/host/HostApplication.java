// Stand-in for the device around the app under Robolectric: before the app's own MyApplication
// starts, the effects and theme-listing stub servers are up (their addresses in the system
// properties Constant reads) and the MediaStore stand-in answers for authority "media".
package com.music.video.maker.host;

import com.music.video.maker.utils.MyApplication;

import org.robolectric.Robolectric;

public class HostApplication extends MyApplication {

    static {
        EffectsServer.start();
        ThemeServer.start();
    }

    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        super.onCreate();
    }
}
