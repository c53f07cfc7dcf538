/*
 * Tests the frame drawing for the "Shine" theme and the preview screen that plays those frames.
 * Setup writes four one-colour JPEGs of different sizes, selects them in MyApplication and finds
 * the frame directory. Each test then either runs ImageCreatorService on the test thread through
 * TestSupport.runService or drives PlayEffectVideoActivity, whose start queues that service.
 * Frames are checked by file count, by the paths the service records in videoImages, and by
 * sampled pixel colours. MyApplication.isBreak is shared static state that stops the drawing:
 * tests set it, and setup clears it.
 */
package com.music.video.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.activity.ImageEditActivity;
import com.music.video.maker.activity.PlayEffectVideoActivity;
import com.music.video.maker.activity.SubtitleActivity;
import com.music.video.maker.service.ImageCreatorService;
import com.music.video.maker.utils.FileUtils;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.THEMES;
import com.music.video.maker.utils.pictureFacer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import static com.music.video.maker.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * The order sets the picture order, and so the colour each frame should show: four pictures
     * give three pairs (red-green, green-blue, blue-yellow) of 30 frames each, 90 in all.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private MyApplication application;
    /**
     * The directory the service writes img0001.jpg to img0090.jpg into, for this theme and index
     * 0.
     */
    private File frames;

    @Before
    public void pickFourPictures() throws Exception {
        application = MyApplication.getInstance();
        // This flag is static, so a stop left set by an earlier test would otherwise end the
        // drawing before any frame.
        MyApplication.isBreak = false;
        ArrayList<pictureFacer> picked = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Picture i is (400 + 200i) by (900 - 150i), so the sizes are 400x900, 600x750, 800x600
        // and 1000x450: tall, wide and near-square inputs all meet the crop.
        for (int i = 0; i < COLOURS.length; i++) {
            // Sizes and shapes differ; each is cropped to the video's square.
            picked.add(picked(jpeg(new File(dir, "photo" + i + ".jpg"), 400 + 200 * i, 900 - 150 * i, COLOURS[i], 95)));
        }
        application.setSelectedImages(picked);
        application.setCurrentTheme("Shine");
        // This is read after the theme is set, and frame() and centre() build their paths under
        // it.
        frames = FileUtils.getImageDirectory("Shine", 0);
    }

    @Test
    public void serviceWritesTheShineTransitionFrames() throws Exception {
        Intent intent = new Intent().putExtra("selected_theme", "Shine");
        // This runs onHandleIntent synchronously, so all the frames exist when it returns.
        runService(ImageCreatorService.class, intent);

        assertTrue(ImageCreatorService.isImageComplate);
        assertEquals(90, application.videoImages.size());
        assertEquals(90, frames.list().length);
        for (int i = 1; i <= 90; i++) {
            File frame = frame(i);
            // Entries are in frame order: entry i - 1 is the file for frame i.
            assertEquals(frame.getAbsolutePath(), application.videoImages.get(i - 1).getPicturePath());
            // The first three bytes must be the JPEG start marker FF D8 FF, so each file is a real
            // JPEG and not some other format under a .jpg name.
            byte[] head = new byte[3];
            try (FileInputStream in = new FileInputStream(frame)) {
                in.read(head);
            }
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}, head);
        }
        Bitmap first = BitmapFactory.decodeFile(frame(1).getAbsolutePath());
        // Every picture comes out at the video size, whatever its own shape.
        assertEquals(MyApplication.VIDEO_WIDTH, first.getWidth());
        assertEquals(MyApplication.VIDEO_HEIGHT, first.getHeight());
        // Each pair runs from its first picture to the next; the last frame is the last picture.
        assertColour(Color.RED, centre(1), 12);
        assertColour(Color.GREEN, centre(30), 12);
        assertColour(Color.GREEN, centre(31), 12);
        assertColour(Color.BLUE, centre(61), 12);
        assertColour(Color.YELLOW, centre(90), 12);
        // Half way from red to green, under the white shine: 15/29 red, 14/29 green, 160/255 white.
        assertColour(Color.rgb(209, 206, 160), centre(15), 12);
        // Edges are the pictures' own colour too: the crop fills the whole square.
        assertColour(Color.BLUE, BitmapFactory.decodeFile(frame(61).getAbsolutePath()).getPixel(2, 2), 12);

        // A stop request (back, a new edit) ends the work before the next frame.
        MyApplication.isBreak = true;
        // The list is cleared so that the count below reflects only this second run.
        application.videoImages.clear();
        runService(ImageCreatorService.class, intent);
        // The flag is reset at once, so nothing after this run sees the stop.
        MyApplication.isBreak = false;
        assertFalse(ImageCreatorService.isImageComplate);
        assertEquals(0, application.videoImages.size());
        // Zero files means the earlier 90 were removed as well, not just that no new ones were
        // added.
        assertEquals(0, frames.list().length);
    }

    @Test
    public void previewPlaysPausesSeeksAndGoesBack() throws Exception {
        // setup() takes the activity through resume. Its start queues ImageCreatorService, which
        // Robolectric records but does not run.
        PlayEffectVideoActivity preview = Robolectric.buildActivity(PlayEffectVideoActivity.class).setup().get();
        Intent started = shadowOf(preview).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), started.getComponent().getClassName());
        assertEquals("Shine", started.getStringExtra("selected_theme"));
        SeekBar seekBar = preview.findViewById(R.id.sbPlayTime);
        TextView time = preview.findViewById(R.id.tvTime);
        ImageView picture = preview.findViewById(R.id.previewImageView1);
        // The bar has one step per frame.
        assertEquals(90, seekBar.getMax());
        assertEquals("00:06", ((TextView) preview.findViewById(R.id.tvEndTime)).getText().toString());

        // The test plays the system's part: frames are drawn here on the test thread, and the
        // preview sees them through the shared videoImages.
        runService(ImageCreatorService.class, started);
        idle(100);
        // Frame loads finish off the main thread, so this polls until the first one is shown. It
        // is frame 1, pure red.
        waitFor(0, () -> picture.getDrawable() != null);
        assertColour(Color.RED, centre(picture.getDrawable()), 12);
        for (int i = 0; i < 40; i++) {
            idle(100);
        }
        assertTrue(seekBar.getProgress() > 30);
        assertEquals("00:02", time.getText().toString());
        // Secondary progress marks the frames that are ready, and all 90 were drawn before
        // playback began.
        assertEquals(90, seekBar.getSecondaryProgress());
        // A red channel below 200 shows that a frame past the pure-red start is now displayed.
        waitFor(0, () -> Color.red(centre(picture.getDrawable())) < 200);

        preview.findViewById(R.id.ivPlayPause).performClick();
        idle(100);
        // Pause takes effect within one step; after that the progress must hold still for 2 s of
        // looper time.
        int paused = seekBar.getProgress();
        idle(2000);
        assertEquals(paused, seekBar.getProgress());
        // Loads already under way still land.
        Thread.sleep(1000);
        // idle(0) delivers those late results now, so they cannot replace the frame chosen by the
        // drag below.
        idle(0);

        // A drag on the bar shows the frame at that point and keeps it while paused.
        int x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 3 / 4;
        tap(seekBar, x, seekBar.getHeight() / 2f);
        int at = seekBar.getProgress();
        assertTrue(at > 60 && at < 75);
        // Progress counts from 0 and frame files from 1, so progress at shows frame at + 1.
        waitFor(0, () -> centre(picture.getDrawable()) == centre(at + 1));
        idle(2000);
        assertEquals(at, seekBar.getProgress());
        assertEquals(centre(at + 1), centre(picture.getDrawable()));

        // The second click resumes playback, and 500 ms is enough for it to move on.
        preview.findViewById(R.id.ivPlayPause).performClick();
        idle(500);
        assertTrue(seekBar.getProgress() > at);

        // Back while an edit has the frames drawn anew: the drawing stops early.
        int before = application.videoImages.size();
        // A second service object runs on its own thread, so the back press can land while it is
        // still drawing.
        ImageCreatorService again = Robolectric.buildService(ImageCreatorService.class, started).create().get();
        Thread service = new Thread(() -> handle(again, started));
        service.start();
        // The loop waits for at least three new frames, or stops waiting if the thread ends first.
        while (application.videoImages.size() < before + 3 && service.isAlive()) {
            Thread.sleep(10);
        }
        preview.findViewById(R.id.image_back).performClick();
        // join() waits until the service sees isBreak and returns.
        service.join();
        assertTrue(MyApplication.isBreak);
        assertTrue(preview.isFinishing());
        assertFalse(ImageCreatorService.isImageComplate);
        // At least the three frames seen, but fewer than all 90: the stop cut the run short. The
        // old files are gone, as in the first test.
        assertTrue(frames.list().length >= 3 && frames.list().length < 90);
    }

    @Test
    public void playAgainKeepsOneFrameEvery100Ms() {
        PlayEffectVideoActivity preview = openPreview(0);
        runService(ImageCreatorService.class, new Intent().putExtra("selected_theme", "Shine"));
        // Back from the speed screen with Done, twice: each plays on.
        for (int i = 0; i < 2; i++) {
            // Each click starts the speed screen, and receiveResult hands back Done as if that
            // screen had closed.
            preview.findViewById(R.id.layout_speed).performClick();
            shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivity(), Activity.RESULT_OK, null);
        }
        SeekBar seekBar = preview.findViewById(R.id.sbPlayTime);
        int at = seekBar.getProgress();
        idle(1000);
        // 10 frames, give or take 1, in 1 s: after two returns, playback still moves one frame per
        // 100 ms and no faster.
        assertEquals(10, seekBar.getProgress() - at, 1);
    }

    @Test
    public void leavingTheEditorByBackDrawsTheFramesAnew() throws Exception {
        PlayEffectVideoActivity preview = Robolectric.buildActivity(PlayEffectVideoActivity.class).setup().get();
        // This drops the queued drawing, so the later getNextStartedService returns the one queued
        // after the editor closes.
        shadowOf(preview).getNextStartedService();
        // Opened before the frames are all drawn, which stops the drawing.
        preview.findViewById(R.id.layout_photo).performClick();
        // The editor is opened for a result; the same intent is later passed back with the
        // editor's result code.
        Intent open = shadowOf(preview).getNextStartedActivityForResult().intent;
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, open).setup().get();
        idle(0);
        RecyclerView grid = editor.findViewById(R.id.rvSelectedImages);
        // This moves the first picture down one place, swapping red and green.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_down).performClick();
        editor.onBackPressed();
        shadowOf(preview).receiveResult(open, shadowOf(editor).getResultCode(), null);

        // This gives the preview time to queue a new drawing before the drawing is run here.
        idle(1000);
        runService(ImageCreatorService.class, shadowOf(preview).getNextStartedService());
        assertTrue(ImageCreatorService.isImageComplate);
        assertEquals(90, frames.list().length);
        // Frame 1 starts the first pair, now green; frame 31 starts the second pair, which now
        // begins with the red picture.
        assertColour(Color.GREEN, centre(1), 12);
        assertColour(Color.RED, centre(31), 12);
    }

    @Test
    public void leavingSubtitlesByBackDrawsTheFramesAnew() {
        PlayEffectVideoActivity preview = Robolectric.buildActivity(PlayEffectVideoActivity.class).setup().get();
        shadowOf(preview).getNextStartedService();
        // Opened before the frames are all drawn, which stops the drawing; Done would wait for them.
        preview.findViewById(R.id.layout_subtitle).performClick();
        // This activity is started without a result request, yet receiveResult still delivers the
        // subtitle screen's code to the preview.
        Intent open = shadowOf(preview).getNextStartedActivity();
        SubtitleActivity subtitles = Robolectric.buildActivity(SubtitleActivity.class, open).setup().get();
        subtitles.findViewById(R.id.image_back).performClick();
        shadowOf(preview).receiveResult(open, shadowOf(subtitles).getResultCode(), null);
        idle(1000);
        // This is the new drawing queued after back, and it must run to completion with all 90
        // frames.
        runService(ImageCreatorService.class, shadowOf(preview).getNextStartedService());
        assertTrue(ImageCreatorService.isImageComplate);
        assertEquals(90, frames.list().length);
    }

    private File frame(int number) {
        // The number is zero-padded to four digits: frame 7 is img0007.jpg.
        return new File(frames, String.format("img%04d.jpg", number));
    }

    private int centre(int number) {
        // This decodes the whole file just to read the single pixel at (750, 750).
        return BitmapFactory.decodeFile(frame(number).getAbsolutePath()).getPixel(750, 750);
    }

    private static int centre(Drawable shown) {
        // Only a BitmapDrawable works here; any other drawable type throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void theStoredThemeIsTheOneTheVideoReadsAfterARestart() {
        // Calling onCreate again plays a restart, and the theme must then come from what
        // setCurrentTheme stored.
        application.setCurrentTheme("Slide");
        application.onCreate();
        assertEquals(THEMES.Slide, application.selectedTheme);
    }
}
