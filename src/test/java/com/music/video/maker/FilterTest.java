/*
 * Exercises the video editor and the GIF test screen, running the ffmpeg and ffprobe tools of the
 * host machine to make and inspect media. Before each test, a 2-second 320 by 240 clip with a sine
 * tone is recorded into Movies. The first test goes from the splash, through the video picker and
 * a grey filter, to the player. The second reaches the picker through the permission screen. The
 * third writes GIFs with the test screen and with GifMaker. After each test, the files written
 * under the literal device path are removed, along with any parent folders that were created for
 * them.
 */
package com.music.video.maker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.music.video.maker.activity.FilterActivity;
import com.music.video.maker.activity.Permission_Activity;
import com.music.video.maker.activity.SplashActivity;
import com.music.video.maker.activity.VideoPlayActivity;
import com.music.video.maker.activity.testActivity;
import com.music.video.maker.gifmkae.BitmapUtils;
import com.music.video.maker.gifmkae.GifMaker;
import com.music.video.maker.host.MediaFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.music.video.maker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video editor (a picked video, filtered) and the GIF test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    // the GIF test screen names this device path literally
    private static final File DEVICE_ROOT = new File("/storage/emulated/0");
    /**
     * Read when the instance is built, before a test creates /storage. JUnit builds a fresh
     * instance for every test, so cleanup removes only the folders that this test made.
     */
    private final boolean hadStorage = new File("/storage").exists();
    private File clip;

    @Before
    public void recordAClip() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Movies");
        dir.mkdirs();
        clip = new File(dir, "my clip.mp4");
        // testsrc draws coloured bars, so the source clip is strongly saturated; the check of
        // saturation above 50 relies on this.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=15",
                "-f", "lavfi", "-i", "sine=duration=2", "-pix_fmt", "yuv420p", "-shortest", clip.getAbsolutePath());
    }

    @After
    public void removeDeviceFiles() {
        // listFiles gives null when the folder is missing, which the loop condition allows for.
        File[] frames = new File(DEVICE_ROOT, "bubbles").listFiles();
        for (int i = 0; frames != null && i < frames.length; i++) {
            frames[i].delete();
        }
        new File(DEVICE_ROOT, "bubbles").delete();
        new File(DEVICE_ROOT, "birthday.gif").delete();
        if (!hadStorage) {
            // Deletes /storage/emulated/0, then /storage/emulated, then /storage, stopping at the
            // root. File.delete fails on a folder that is not empty, so a folder that still holds
            // files stays.
            for (File f = DEVICE_ROOT; !f.getPath().equals("/"); f = f.getParentFile()) {
                f.delete();
            }
        }
    }

    @Test
    public void splashEditorPicksAVideoAndAFilterMakesAGreyCopy() throws Exception {
        // With read access already granted, the editor button goes straight to the video picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.image_editor).performClick();
        // Lets delayed main-thread work from the tap run.
        idle(700);
        Intent pick = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadowOf(splash).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip)));
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), open.getStringExtra("VideoPath"));

        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open).setup().get();
        VideoView videoView = filter.findViewById(R.id.filter_videoview);
        assertEquals(clip.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
        ViewGroup filters = filter.findViewById(R.id.layout_filters);
        assertEquals("Gray", ((Button) filters.getChildAt(0)).getText().toString());
        filters.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, filter.findViewById(R.id.txt_wait).getVisibility());
        Intent play = null;
        // Polls for up to 600 rounds of sleeping and idling while the filter runs, taking the
        // first activity it starts.
        for (int i = 0; i < 600 && play == null; i++) {
            Thread.sleep(50);
            idle(50);
            play = shadowOf(filter).getNextStartedActivity();
        }
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("pos", -1));
        assertTrue(filter.isFinishing());
        File out = new File(play.getStringExtra("path"));
        // The filtered copy is written straight into the VideoMaker folder.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoMaker"), out.getParentFile());
        // The length must be within 0.2 s of the 2-second source.
        assertEquals(2.0, MediaFiles.durationSeconds(out.getPath()), 0.2);
        assertTrue(saturation(clip) > 50);
        // A grey copy has a mean saturation of about 0, within 1.
        assertEquals(0, saturation(out), 1);

        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        assertEquals(out.getPath(), shadowOf((VideoView) player.findViewById(R.id.VideoView)).getVideoPath());
        player.findViewById(R.id.down_arrow).performClick();
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), back.getComponent().getClassName());
        // Masking checks that this flag is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void withoutPermissionThePermissionScreenPicksTheVideo() throws Exception {
        // the splash's editor button without permission opens this screen with pos 1
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), Permission_Activity.class).putExtra("pos", 1);

        // a picker that comes back empty-handed closes the screen
        Permission_Activity screen = allowAndPick(ask, null);
        // When the picker returns no data, the screen closes and starts nothing.
        assertTrue(screen.isFinishing());
        assertNull(nextStarted(screen));

        screen = allowAndPick(ask, mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip));
        Intent open = nextStarted(screen);
        assertEquals(FilterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), open.getStringExtra("VideoPath"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gifTestScreenAndGifMakerWriteGifs() throws Exception {
        File bubbles = new File(DEVICE_ROOT, "bubbles");
        bubbles.mkdirs();
        for (int i = 0; i < 4; i++) {
            try (InputStream in = getClass().getResourceAsStream("/effects/bubble/bubble_00" + i + ".png")) {
                Files.copy(in, new File(bubbles, "bubbles_00" + i + ".png").toPath());
            }
        }
        Robolectric.buildActivity(testActivity.class).setup();
        File gif = new File(DEVICE_ROOT, "birthday.gif");
        // Building testActivity writes birthday.gif from the four copied frames, so ffprobe must
        // report the gif codec and 4 frames.
        assertEquals("gif,4", run("ffprobe", "-v", "error", "-count_frames", "-show_entries",
                "stream=codec_name,nb_read_frames", "-of", "csv=p=0", gif.getPath()));

        // sampled down by two twice: 160 px frames fit 64 px bounds as 40 px
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            bitmaps.add(BitmapUtils.decodeFile(new File(bubbles, "bubbles_00" + i + ".png").getPath(), 64, 64));
        }
        // All three frames decode at this width.
        assertEquals(40, bitmaps.get(0).getWidth());
        File made = new File(Environment.getExternalStorageDirectory(), "made.gif");
        final CountDownLatch done = new CountDownLatch(1);
        // The listener is called when the GIF has been written; the latch waits up to 60 s for it.
        new GifMaker(100, Executors.newSingleThreadExecutor()).makeGifInThread(bitmaps, made.getPath(), new GifMaker.OnGifMakerListener() {
            @Override
            public void onMakeGifSucceed(String outPath) {
                done.countDown();
            }
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // The written GIF is 40 px wide and holds 3 frames, one per bitmap.
        assertEquals("40,3", run("ffprobe", "-v", "error", "-count_frames", "-show_entries",
                "stream=width,nb_read_frames", "-of", "csv=p=0", made.getPath()));
    }

    /** Builds the permission screen, allows storage and answers the video picker with data. */
    private static Permission_Activity allowAndPick(Intent ask, Uri data) {
        Permission_Activity screen = Robolectric.buildActivity(Permission_Activity.class, ask).setup().get();
        // Allow asks for the permission. The grant and its result are then supplied by the test,
        // since no system dialog answers here.
        screen.findViewById(R.id.tvAllow).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = nextStarted(screen);
        // The picker is aimed at the external video collection.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, data == null ? null : new Intent().setData(data));
        return screen;
    }

    /** The next activity started, past the system's permission dialog. */
    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Robolectric records a permission request as a started intent with this action, so it is
        // skipped to reach the real next activity.
        boolean dialog = next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction());
        return dialog ? shadowOf(activity).getNextStartedActivity() : next;
    }

    /** The mean saturation of a video's first frame (0 for grey). */
    private static double saturation(File video) throws Exception {
        String out = run("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1", "-vf",
                "signalstats,metadata=print:key=lavfi.signalstats.SATAVG:file=-", "-f", "null", "-");
        // Takes the text after the 7 characters of "SATAVG=" up to the next whitespace. For
        // example, "lavfi.signalstats.SATAVG=0.5" followed by a newline yields 0.5.
        return Double.parseDouble(out.substring(out.indexOf("SATAVG=") + 7).split("\\s")[0]);
    }
}
