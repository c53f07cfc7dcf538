/*
 * Tests the app's entry screens: the splash with its three buttons, the permission screen in front
 * of them, the return home with its rate dialog, and the full-screen ad with its skip count. Each
 * test builds activities with Robolectric and clicks views or calls back and lifecycle methods. It
 * then checks which activity or service was started, and with what extras, flags or stored
 * preferences. Granted permissions, stored preferences and the latest dialog live in the
 * application and in ShadowDialog, so later steps in a test see what earlier steps left.
 */
package com.music.video.maker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.video.maker.activity.FilterActivity;
import com.music.video.maker.activity.FullScreenNativeActivity;
import com.music.video.maker.activity.Image_Folder;
import com.music.video.maker.activity.MainActivity;
import com.music.video.maker.activity.MyWorkActivity;
import com.music.video.maker.activity.Permission_Activity;
import com.music.video.maker.activity.SplashActivity;
import com.music.video.maker.service.LoadImageDataService;
import com.music.video.maker.utils.LoginPreferenceManager;
import com.music.video.maker.utils.Preference;
import com.music.video.maker.utils.Utills;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import static com.music.video.maker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * This is the Robolectric application; its shadow records started activities and services and
     * holds the granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startThenSplashWithoutPermissionAsksForIt() {
        // Nothing may be started before the splash is built.
        assertNull(shadowOf(app).getNextStartedService());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Once the splash is built, Preference must hold these ad settings.
        assertEquals("admob", Preference.getShowPlateformAd(app));
        assertEquals("admob-native-id", Preference.getNativeAdId(app));
        assertEquals("admob-banner-id", Preference.getBannerAdId(app));
        assertEquals("admob-interstitial-id", Preference.getIntersialAdId(app));
        assertEquals("admob-app-id", Preference.getAdMobUnitId(app));

        int[] buttons = {R.id.img_slideshow, R.id.image_editor, R.id.image_mywork};
        // Without permissions, each button sends the user to the permission screen with its array
        // index as pos: 0 for the slideshow, 1 for the editor, 2 for my work.
        for (int pos = 0; pos < 3; pos++) {
            splash.findViewById(buttons[pos]).performClick();
            // The check lets 600 ms of looper time pass before it reads the started activity.
            idle(600);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(Permission_Activity.class.getName(), next.getComponent().getClassName());
            assertEquals(pos, next.getIntExtra("pos", -1));
        }
    }

    @Test
    public void permissionAllowGoesOnByPos() {
        // The array is indexed by pos, and the entry for pos 1 is null because this loop skips it.
        Class<?>[] next = {Image_Folder.class, null, MyWorkActivity.class};
        // pos 1, the video picker, goes on in FilterTest
        for (int pos = 0; pos < 3; pos += 2) {
            ActivityController<Permission_Activity> controller = Robolectric.buildActivity(Permission_Activity.class,
                    new Intent(app, Permission_Activity.class).putExtra("pos", pos)).setup();
            Permission_Activity screen = controller.get();
            // Held already, WRITE alone leaves the splash asking again: Allow must still ask.
            shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            screen.findViewById(R.id.tvAllow).performClick();
            // The system grants exactly what is asked for.
            String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
            shadowOf(app).grantPermissions(asked);
            // The call passes request code 101 with two granted results, one for each permission
            // the screen is expected to ask for.
            screen.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // Allow must start the image-loading service and the screen for this pos, and close
            // the permission screen.
            assertEquals(LoadImageDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertEquals(next[pos].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
        // Allowed once, the splash goes on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both permissions are now granted, so my work opens directly, without the permission
        // screen.
        splash.findViewById(R.id.image_mywork).performClick();
        idle(600);
        assertEquals(MyWorkActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromFoldersAndFilterGoesToANewSplash() {
        // The filter screen is given a video path extra to build with.
        Activity[] screens = {Robolectric.buildActivity(Image_Folder.class).setup().get(),
                Robolectric.buildActivity(FilterActivity.class, new Intent().putExtra("VideoPath", "clip.mp4")).setup().get()};
        for (Activity screen : screens) {
            screen.onBackPressed();
            Intent home = shadowOf(screen).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
            // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag, so the splash
            // clears the screens above it.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void returningHomeShowsRateDialogUntilRated() {
        // Up from the permission screen: the splash shows the dialog; Later closes it.
        Permission_Activity screen = Robolectric.buildActivity(Permission_Activity.class).setup().get();
        // android.R.id.home is the action bar's Up button.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // The dialog appears on the splash, so it is read after splashFrom builds that screen.
        Dialog dialog = splashFrom(screen);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_later).performClick();
        assertFalse(dialog.isShowing());
        // Later stores no rating, so the next return home shows the dialog again.
        assertFalse(LoginPreferenceManager.GetbooleanData(app, Utills.IsRateGive));

        // Back: shown again; Rate stores the flag and opens the store page.
        screen = Robolectric.buildActivity(Permission_Activity.class).setup().get();
        screen.onBackPressed();
        dialog = splashFrom(screen);
        dialog.findViewById(R.id.btn_rate).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(LoginPreferenceManager.GetbooleanData(app, Utills.IsRateGive));
        Intent store = shadowOf(app).getNextStartedActivity();
        // The store page address is built from the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        // Rated: never again.
        ShadowDialog.reset();
        screen = Robolectric.buildActivity(Permission_Activity.class).setup().get();
        screen.onBackPressed();
        assertNull(splashFrom(screen));
    }

    @Test
    public void withPermissionSlideshowShowsAdThenSkips() throws Exception {
        // With both storage permissions granted, the slideshow button skips the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.img_slideshow).performClick();
        idle(600);
        // Most recent first: the ad opens on top of the folder screen.
        assertEquals(FullScreenNativeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Image_Folder.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash closes after starting both activities.
        assertTrue(splash.isFinishing());

        // The ad screen is built on its own, and its native content must fill the headline,
        // advertiser, icon and banner.
        FullScreenNativeActivity ad = Robolectric.buildActivity(FullScreenNativeActivity.class).setup().get();
        assertEquals("Test ad", ((TextView) ad.findViewById(R.id.headerTextView)).getText().toString());
        assertFalse(((TextView) ad.findViewById(R.id.ad_advertiser)).getText().toString().isEmpty());
        assertNotNull(((ImageView) ad.findViewById(R.id.appIconImageView)).getDrawable());
        assertNotNull(((ImageView) ad.findViewById(R.id.bannerImageView)).getDrawable());
        TextView skip = ad.findViewById(R.id.skipTextView);
        Thread.sleep(500);
        idle(0);
        // After 0.5 s of the count, the label shows 1 to 4 seconds left and the button is
        // disabled.
        assertTrue(skip.getText().toString().matches("Skip [1-4]s"));
        assertFalse(skip.isEnabled());
        ad.onBackPressed();
        // Back is ignored while the count runs.
        assertFalse(ad.isFinishing());
        // At most 40 rounds of a 100 ms real sleep run here, about 4 s in all, with the looper run
        // each time, until the count ends.
        for (int i = 0; i < 40 && !skip.isEnabled(); i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertEquals("Skip ads >>", skip.getText().toString());
        skip.performClick();
        assertTrue(ad.isFinishing());

        // The ad fails (no native id): the gallery opens instead.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The id is cleared after the splash is built but before the click, and the expected
        // gallery screen shows it is read at click time.
        Preference.setNativeAdId(app, "");
        splash.findViewById(R.id.img_slideshow).performClick();
        idle(600);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // My work opens its screen.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.image_mywork).performClick();
        idle(600);
        assertEquals(MyWorkActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adSkipComesBackWhenTheMainThreadIsLateAtZero() throws Exception {
        // A static flag is set for this test only, and cleared after the ticks run so it does not
        // carry into later tests.
        Utills.music = true;
        FullScreenNativeActivity ad = Robolectric.buildActivity(FullScreenNativeActivity.class).setup().get();
        // The 3 s count runs past zero before the main thread gets to any of its ticks.
        Thread.sleep(3500);
        // idle(0) runs every tick that has piled up, all at once and past zero; the final state
        // must still be the enabled Skip label.
        idle(0);
        Utills.music = false;
        TextView skip = ad.findViewById(R.id.skipTextView);
        assertEquals("Skip ads >>", skip.getText().toString());
        assertTrue(skip.isEnabled());
    }

    @Test
    public void lowMemoryLeavesTheProcessRunning() {
        // onLowMemory must not kill the app's own process.
        app.onLowMemory();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /**
     * Checks that the screen started the splash and is closing, builds that splash from the same
     * intent, and returns the latest dialog. The result is null if no dialog was shown since the
     * last reset.
     */
    private Dialog splashFrom(Permission_Activity screen) {
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        Robolectric.buildActivity(SplashActivity.class, home).setup();
        return ShadowDialog.getLatestDialog();
    }
}
