/*
 * Covers the GIF overlay effects and the transition themes, end to end through Robolectric
 * activities. Before each test, four square photos are selected, Shine is the current theme, no
 * GIF is chosen, and the static effect lists are emptied. MainActivity.effects and
 * SelectEffectActivity.gifArray are static and would otherwise carry results from one test into
 * the next. After each test, the static gifFile flag and the GIF choice are reset. The tests cover
 * a GIF download and playback, a failed download, a theme pick that redraws the frames, cancelling
 * a pick, fetching again after a failure, and working without a network.
 */
package com.music.video.maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.activity.GifSelectActivity;
import com.music.video.maker.activity.MainActivity;
import com.music.video.maker.activity.PlayEffectVideoActivity;
import com.music.video.maker.activity.SelectEffectActivity;
import com.music.video.maker.service.ImageCreatorService;
import com.music.video.maker.utils.Effect;
import com.music.video.maker.utils.FileUtils;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.THEMES;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.music.video.maker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GIF effects and the themes, fetched from the stub server that HostApplication starts.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    private MyApplication application;
    private File videoMaker;

    @Before
    public void pickPictures() throws Exception {
        application = MyApplication.getInstance();
        MyApplication.isBreak = false;
        videoMaker = videoMaker();
        selectPhotos("", 300, 300, 90, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        application.setCurrentTheme("Shine");
        application.selectedTheme = THEMES.Shine;
        application.setGif(0);
        // Static lists; emptying them makes the next screen fetch again.
        MainActivity.effects.clear();
        SelectEffectActivity.gifArray = null;
    }

    @After
    public void dropEffect() {
        // A static flag that the GIF test turns on; it is cleared so later tests start without an
        // overlay.
        FileUtils.gifFile = false;
        application.setGif(0);
    }

    @Test
    public void gifEffectDownloadsUnpacksAndPlaysOnThePreview() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Opening MainActivity fetches the effect list in the background. Entry "0" comes first,
        // followed by bubble and square.
        waitFor(10, () -> MainActivity.effects.size() == 3);
        assertEquals("0", MainActivity.effects.get(0).getEffect_number());
        assertEquals("bubble", MainActivity.effects.get(1).getEffect_name());
        assertEquals("square", MainActivity.effects.get(2).getEffect_name());

        PlayEffectVideoActivity preview = Robolectric.buildActivity(PlayEffectVideoActivity.class).setup().get();
        preview.findViewById(R.id.layout_gif).performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        GifSelectActivity gifs = Robolectric.buildActivity(GifSelectActivity.class, open).setup().get();
        RecyclerView grid = gifs.findViewById(R.id.recyclerview_effect);
        idle(100);
        assertEquals(3, grid.getChildCount());
        View bubble = grid.findViewHolderForAdapterPosition(1).itemView;
        View download = bubble.findViewById(R.id.ivDownload);
        // Bubble has not been downloaded yet, so its cell offers the download icon.
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        // Frames are unpacked into a folder named 1, then the effect's name, under the app folder.
        File frames = new File(videoMaker, "1/bubble");
        // Waits until the last frame exists and the progress dialog has been shown and closed
        // again.
        waitFor(10, () -> new File(frames, "bubble_003.png").exists() && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressbar)).getProgress());
        // Four files are expected, bubble_000 to bubble_003.
        assertEquals(4, frames.list().length);
        idle(100);
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, cell.findViewById(R.id.ivDownload).getVisibility());
        // After the download, the cell is rebound: the icon is gone and the effect is ticked.
        assertTrue(((CheckBox) cell.findViewById(R.id.cbSelect)).isChecked());

        gifs.findViewById(R.id.image_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gifs).getResultCode());
        Intent result = shadowOf(gifs).getResultIntent();
        // pos carries the chosen cell, which is position 1.
        assertEquals(1, result.getIntExtra("pos", 0));
        // The result is delivered to the preview by hand, and the preview shows the overlay.
        shadowOf(preview).receiveResult(open, Activity.RESULT_OK, result);
        ImageView overlay = preview.findViewById(R.id.ivGif);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(FileUtils.gifFile);
        // The bubble rises a step every 100 ms, frame by frame.
        for (int i = 0; i < 5; i++) {
            // The first check does not wait, so frame 0 must already be shown.
            idle(i == 0 ? 0 : 100);
            Bitmap shown = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
            // i % 4 wraps the sequence, so the fifth check, i = 4, expects bubble_000 again.
            Bitmap expected = BitmapFactory.decodeFile(new File(frames, "bubble_00" + i % 4 + ".png").getPath());
            assertTrue(shown.sameAs(expected));
        }
    }

    @Test
    public void aFailedGifDownloadCanBeTriedAgain() throws Exception {
        // "None" first, then a tenth effect, which the server does not have.
        for (String number : new String[]{"0", "10"}) {
            Effect effect = new Effect();
            effect.setEffect_number(number);
            MainActivity.effects.add(effect);
        }
        GifSelectActivity gifs = Robolectric.buildActivity(GifSelectActivity.class).setup().get();
        RecyclerView grid = gifs.findViewById(R.id.recyclerview_effect);
        idle(100);
        // Position 1 is effect "10", after "None".
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivDownload).performClick();
        waitFor(10, () -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        // Rebinding the cell after the error brings the download icon back, so the download can be
        // started again.
        grid.getAdapter().notifyDataSetChanged();
        idle(100);
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, cell.findViewById(R.id.ivDownload).getVisibility());
    }

    @Test
    public void themePickIsStoredAndItsGifsCached() throws Exception {
        PlayEffectVideoActivity preview = Robolectric.buildActivity(PlayEffectVideoActivity.class).setup().get();
        preview.findViewById(R.id.layout_effect).performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        SelectEffectActivity themes = Robolectric.buildActivity(SelectEffectActivity.class, open).setup().get();
        RecyclerView grid = themes.findViewById(R.id.recyclerview_effect);
        File cache = new File(videoMaker, "DownloadEffectGif");
        // Waits for one cell per theme and for the last theme's GIF, named after the enum
        // constant, in the DownloadEffectGif cache.
        waitFor(10, () -> grid.getChildCount() == THEMES.values().length
                && new File(cache, THEMES.values()[THEMES.values().length - 1] + ".gif").exists());
        for (THEMES theme : THEMES.values()) {
            assertTrue(BitmapFactory.decodeFile(new File(cache, theme + ".gif").getPath()).getWidth() > 0);
        }
        View slide = grid.findViewHolderForAdapterPosition(1).itemView;
        // The Slide thumbnail must be loaded before it is tapped.
        waitFor(10, () -> ((ImageView) slide.findViewById(R.id.ivThumb)).getDrawable() != null);

        slide.findViewById(R.id.ivThumb).performClick();
        idle(100);
        // Only one theme is ticked at a time: Slide is ticked and Shine, at position 0, is
        // cleared.
        assertTrue(((CheckBox) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbSelect)).isChecked());
        assertFalse(((CheckBox) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbSelect)).isChecked());
        themes.findViewById(R.id.image_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertEquals(THEMES.Slide, application.selectedTheme);

        shadowOf(preview).receiveResult(open, Activity.RESULT_OK, null);
        Intent draw = null;
        // Drains every service started so far and keeps the last one, which is the draw request
        // sent after the theme changed.
        for (Intent next; (next = shadowOf(application).getNextStartedService()) != null; ) {
            draw = next;
        }
        assertEquals(ImageCreatorService.class.getName(), draw.getComponent().getClassName());
        assertEquals("Slide", draw.getStringExtra("selected_theme"));
        runService(ImageCreatorService.class, draw);
        // Half way from red to green, Slide shows both side by side; Shine would show one washed-out mix.
        Bitmap half = BitmapFactory.decodeFile(new File(FileUtils.getImageDirectory("Slide", 0), "img0015.jpg").getPath());
        // At progress 0.5 on width W, Slide draws the red picture at -W/2, so the point at W/4
        // shows red. The green picture starts at W/2, so the point at 3W/4 shows green. The last
        // argument is the allowed colour difference.
        assertColour(Color.RED, half.getPixel(half.getWidth() / 4, 10), 12);
        assertColour(Color.GREEN, half.getPixel(half.getWidth() * 3 / 4, 10), 12);
    }

    @Test
    public void closingTheEffectScreenKeepsTheThemeInUse() throws Exception {
        application.setCurrentTheme("Slide");
        application.selectedTheme = THEMES.Slide;
        SelectEffectActivity themes = Robolectric.buildActivity(SelectEffectActivity.class).setup().get();
        RecyclerView grid = themes.findViewById(R.id.recyclerview_effect);
        waitFor(10, () -> grid.getChildCount() == THEMES.values().length && SelectEffectActivity.gifArray.size() > 0);
        // The theme's ordinal is used as its adapter position, which relies on the grid listing
        // the themes in enum order.
        grid.findViewHolderForAdapterPosition(THEMES.Circle.ordinal()).itemView.findViewById(R.id.ivThumb).performClick();
        // A tap changes selectedTheme at once, before the screen is closed.
        assertEquals(THEMES.Circle, application.selectedTheme);

        themes.findViewById(R.id.image_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(themes).getResultCode());
        // The video reads the frames of selectedTheme, which the preview drew for the theme in use.
        assertEquals(THEMES.Slide, application.selectedTheme);
    }

    @Test
    public void themesAreFetchedAgainAfterAFailedFetch() throws Exception {
        // The property makes the theme fetch fail. The spinner is hidden once the fetch ends. The
        // property is cleared in finally so that the next screen and later tests fetch normally.
        System.setProperty("effects.down", "true");
        try {
            View spinner = Robolectric.buildActivity(SelectEffectActivity.class).setup().get().findViewById(R.id.progressbar);
            waitFor(10, () -> spinner.getVisibility() == View.GONE);
        } finally {
            System.clearProperty("effects.down");
        }
        Robolectric.buildActivity(SelectEffectActivity.class).setup();
        // A new screen fetches again and fills gifArray with one entry per theme.
        waitFor(10, () -> SelectEffectActivity.gifArray != null && SelectEffectActivity.gifArray.size() == THEMES.values().length);
    }

    @Test
    public void withoutNetworkNothingIsFetched() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SelectEffectActivity themes = Robolectric.buildActivity(SelectEffectActivity.class).setup().get();
        assertEquals(View.VISIBLE, themes.findViewById(R.id.no_internet).getVisibility());
        // No fetch is started, so gifArray stays null.
        assertNull(SelectEffectActivity.gifArray);

        PlayEffectVideoActivity preview = Robolectric.buildActivity(PlayEffectVideoActivity.class).setup().get();
        preview.findViewById(R.id.layout_gif).performClick();
        // GIF 1 is chosen while offline. The preview shows a toast and creates no frame folder.
        application.setGif(1);
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("pos", 1));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(videoMaker, "1").exists());
    }
}
