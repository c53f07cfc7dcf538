/*
 * Robolectric tests that run the video-making flow with ffmpeg and ffprobe, from the preview and
 * CreateVideoService under the progress screen to the player, its share and home buttons, and the
 * My Work list that plays, shares and deletes videos. Before each test four coloured pictures are
 * selected under the theme Shine. Static app state (effects, the GIF flag, music and the frame
 * file) is reset before and after each test, because it lives on from one test to the next.
 * makeVideo is the common path: it writes frames, starts the service under a ProgressShowActivity
 * and polls until the player is started, returning that intent. Frames of the results are pulled
 * out with ffmpeg and checked by the colour of chosen pixels.
 */
package com.music.video.maker;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.activity.MainActivity;
import com.music.video.maker.activity.MyWorkActivity;
import com.music.video.maker.activity.PlayEffectVideoActivity;
import com.music.video.maker.activity.ProgressShowActivity;
import com.music.video.maker.activity.SplashActivity;
import com.music.video.maker.activity.VideoPlayActivity;
import com.music.video.maker.custommediacontroller.PlayerControlView;
import com.music.video.maker.host.MediaFiles;
import com.music.video.maker.service.CreateVideoService;
import com.music.video.maker.service.ImageCreatorService;
import com.music.video.maker.utils.Effect;
import com.music.video.maker.utils.FileUtils;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.Utills;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import static com.music.video.maker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * One colour per picture, so four pictures are selected; red comes first, and the first frame
     * of a video made from these pictures is checked for red.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * Shared by every test and set afresh in pickFourPictures; ext is the external storage root
     * under which the VideoMaker folder, the music file and first.png are placed.
     */
    private MyApplication application;
    private File ext;

    @Before
    public void pickFourPictures() throws Exception {
        application = MyApplication.getInstance();
        ext = Environment.getExternalStorageDirectory();
        // Both storage permissions are granted before any activity is built, since every test
        // reads pictures from and writes videos to external storage.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // set by the preview once its picture is laid out
        MyApplication.width = 300;
        MyApplication.height = 300;
        selectPhotos("DCIM", 600, 600, 95, COLOURS);
        // The theme name also names the frame folder: FileUtils.getImageDirectory("Shine", 0) is
        // where makeVideo writes its frames and where the first test checks that they were
        // cleared.
        application.setCurrentTheme("Shine");
        // made when the app first uses FileUtils, whose paths stay those of the first test's storage
        videoMaker();
        // FileProvider too keeps the roots it first read
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a static map, so it is read with a null receiver; clearing it makes the next
        // FileProvider use read its roots again, against this test's storage.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    @After
    public void clearExtras() {
        // These are static fields, so leftovers from a test that failed midway would otherwise
        // reach the next one; deleting a frame file that does not exist just returns false.
        MainActivity.effects.clear();
        FileUtils.gifFile = false;
        MyApplication.getInstance().setMusicData(null);
        FileUtils.frameFile.delete();
    }

    /**
     * The full path from the preview's Done button through the video service and progress screen
     * to the player and its play, share and home buttons.
     */
    @Test
    public void doneMakesTheVideoThePlayerPlaysAndSharesIt() throws Exception {
        ActivityController<PlayEffectVideoActivity> previewController = Robolectric.buildActivity(PlayEffectVideoActivity.class).setup();
        PlayEffectVideoActivity preview = previewController.get();
        // Runs the service the preview started when it opened, before Done is tapped; Done is then
        // expected to start CreateVideoService.
        runService(ImageCreatorService.class, shadowOf(preview).getNextStartedService());
        preview.findViewById(R.id.txt_done).performClick();
        Intent service = null;
        // Polls at most 200 times, 100 ms of looper time each, until the preview starts a service;
        // if none comes, service stays null and the next assertion fails with a
        // NullPointerException.
        for (int i = 0; i < 200 && service == null; i++) {
            idle(100);
            service = shadowOf(preview).getNextStartedService();
        }
        assertEquals(CreateVideoService.class.getName(), service.getComponent().getClassName());
        Intent progress = shadowOf(preview).getNextStartedActivity();
        assertEquals(ProgressShowActivity.class.getName(), progress.getComponent().getClassName());
        previewController.pause().stop();

        // The preview's own intents are passed on, so the progress screen and service get whatever
        // extras the preview put on them.
        Intent play = makeVideo(progress, service);
        String path = play.getStringExtra("path");
        assertEquals(0, play.getIntExtra("pos", -1));
        // The name must be video_, four digits, three word characters, five two-digit groups and
        // .mp4, and the file must sit directly in VideoMaker under external storage.
        assertTrue(path, new File(path).getName().matches("video_\\d{4}_\\w{3}_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        assertEquals(new File(ext, "VideoMaker"), new File(path).getParentFile());
        // 4 pictures, 2 s each: 3 transitions of 30 frames at 15 frames a second
        assertEquals(6.0, MediaFiles.durationSeconds(path), 0.2);
        assertColour(Color.RED, firstFrame(path).getPixel(750, 750), 40);
        // The made video must also be entered in the media store; its row is found by a _data
        // column equal to the path.
        try (Cursor row = application.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[]{path}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("video/mp4", row.getString(row.getColumnIndexOrThrow("mime_type")));
            assertEquals("Movie maker", row.getString(row.getColumnIndexOrThrow("artist")));
        }
        // the frames are cleared away
        assertEquals(0, FileUtils.getImageDirectory("Shine", 0).list().length);

        // the player; Robolectric's VideoView knows no media, so the test gives it a length
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        VideoView videoView = player.findViewById(R.id.VideoView);
        assertEquals(path, shadowOf(videoView).getVideoPath());
        shadowOf(videoView).setDuration(6000);
        // on a device VideoView hands its player to the controller once it opens the file
        ((PlayerControlView) player.findViewById(R.id.player_control_view)).getMediaControllerWrapper().setMediaPlayer(videoView);
        // onPrepared is fired by hand with a null player; the activity is expected to start
        // playback and the controller to show the length.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        idle(600);
        View bar = player.findViewById(R.id.player_control_view);
        assertTrue(videoView.isPlaying());
        // texts joins the bar's non-empty texts with spaces, elapsed time first and then total
        // time; the 6000 ms length given above shows as 00:06.
        assertEquals("00:00 00:06", texts(bar));
        SeekBar seekBar = find(bar, SeekBar.class);
        // A tap at the bar's midpoint seeks to about half of the 6000 ms, so 3000 ms with 200 ms
        // allowed either way.
        tap(seekBar, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f);
        idle(600);
        int position = videoView.getCurrentPosition();
        assertEquals(3000, position, 200);
        // The elapsed text shows the whole seconds of the position: 3120 ms, for example, gives
        // 00:03.
        assertEquals(String.format("00:%02d 00:06", position / 1000), texts(bar));
        ArrayList<View> buttons = new ArrayList<>();
        // The play/pause button is found by its content description "Play"; tapping it while the
        // video plays pauses it.
        bar.findViewsWithText(buttons, "Play", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        assertFalse(videoView.isPlaying());

        // With no package named com.whatsapp installed, the WhatsApp button only shows a toast and
        // starts nothing.
        player.findViewById(R.id.layout_whatsapp).performClick();
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getNextStartedActivity());

        // Once a package by that name is installed, the same button starts an activity whose
        // wrapped intent is aimed at that package.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(application.getPackageManager()).installPackage(whatsapp);
        player.findViewById(R.id.layout_whatsapp).performClick();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());

        // The plain share button wraps an ACTION_SEND with no target package in a chooser; its
        // stream is a content URI from the app's FileProvider authority, with a path ending in the
        // video's folder and name.
        player.findViewById(R.id.layout_share).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.music.video.maker.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/VideoMaker/" + new File(path).getName()));

        // Home starts the splash, finishes the player and leaves Utills.home set.
        player.findViewById(R.id.layout_home).performClick();
        Intent home = shadowOf(player).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(player.isFinishing());
        assertTrue(Utills.home);
    }

    /**
     * The same video is made three times, with an overlay frame, then a GIF effect, then music; a
     * last run has no frames at all.
     */
    @Test
    public void aFrameAGifAndMusicGoIntoTheVideo() throws Exception {
        // the frame: a cyan border on a clear picture
        Bitmap frame = Bitmap.createBitmap(1500, 1500, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.CYAN);
        paint.setStyle(Paint.Style.STROKE);
        // A 200 px stroke is centred on the bitmap's edges, so 100 px of cyan lies inside each
        // side: x = 30 is in the border, while the centre, x = 750, is clear and shows the red
        // frames beneath.
        paint.setStrokeWidth(200);
        new Canvas(frame).drawRect(0, 0, 1500, 1500, paint);
        // The folder of frameFile may not exist yet, and FileOutputStream does not create folders.
        FileUtils.frameFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(FileUtils.frameFile)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String video = makeVideo();
        assertEquals(6.0, MediaFiles.durationSeconds(video), 0.2);
        Bitmap first = firstFrame(video);
        assertColour(Color.CYAN, first.getPixel(30, 750), 40);
        assertColour(Color.RED, first.getPixel(750, 750), 40);
        // The frame file is gone once the video is made, so a later video does not get the overlay
        // again.
        assertFalse(FileUtils.frameFile.exists());

        // the GIF effect: frames whose left half is magenta, stretched over the video
        Effect effect = new Effect();
        effect.setEffect_number("7");
        effect.setEffect_name("half");
        MainActivity.effects.add(effect);
        application.setGif(7);
        File gifDir = new File(ext, "VideoMaker/7/half");
        gifDir.mkdirs();
        for (int i = 0; i < 3; i++) {
            Bitmap gif = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            // Each 100x100 frame is magenta in columns 0 to 49 and transparent to the right;
            // stretched to the 1500 px video, x = 300 falls in the magenta half and x = 1300 in
            // the clear half, where the red shows through.
            new Canvas(gif).drawRect(0, 0, 50, 100, magenta());
            try (FileOutputStream out = new FileOutputStream(new File(gifDir, String.format("half_%03d.png", i)))) {
                gif.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        FileUtils.gifFile = true;
        video = makeVideo();
        assertEquals(6.0, MediaFiles.durationSeconds(video), 0.2);
        first = firstFrame(video);
        assertColour(Color.MAGENTA, first.getPixel(300, 750), 40);
        assertColour(Color.RED, first.getPixel(1300, 750), 40);
        // The GIF flag is cleared once it has been used.
        assertFalse(FileUtils.gifFile);

        // music longer than the pictures is cut to them
        File music = new File(ext, "Music/tone.m4a");
        music.getParentFile().mkdirs();
        // A 10 s, 440 Hz tone encoded as AAC, longer than the 6 s of pictures.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", "-c:a", "aac", music.getAbsolutePath());
        application.setMusicData(music.getAbsolutePath());
        video = makeVideo();
        assertEquals(6.0, MediaFiles.durationSeconds(video), 0.2);
        // ffprobe lists one codec type per stream, so the video must have exactly one video stream
        // and one audio stream, in that order; the music setting is cleared afterwards.
        assertEquals("video\naudio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video));
        assertNull(application.getMusicData());

        // no frames (the pictures were not drawn): ffmpeg fails and the progress screen says so
        ProgressShowActivity progress = Robolectric.buildActivity(ProgressShowActivity.class).setup().get();
        // Started with an empty intent while the frame folder is empty, since each video above
        // cleared it; no player may follow.
        Robolectric.buildService(CreateVideoService.class, new Intent()).create().startCommand(0, 1);
        // Up to 300 rounds of 100 ms looper time plus 20 ms real time, so work that does not run
        // on the looper also gets time to finish.
        for (int i = 0; i < 300 && !"failure".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(100);
            Thread.sleep(20);
        }
        assertEquals("failure", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(progress).getNextStartedActivity());
    }

    /**
     * My Work with no videos, then with two videos made by ffmpeg next to a file that is not a
     * video.
     */
    @Test
    public void myWorkListsPlaysSharesAndDeletes() throws Exception {
        MyWorkActivity empty = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_no_video).getVisibility());

        File dir = new File(ext, "VideoMaker");
        dir.mkdirs();
        String[] names = {"video_a.mp4", "video_b.mp4"};
        for (int i = 0; i < names.length; i++) {
            String path = new File(dir, names[i]).getAbsolutePath();
            // Lengths of 3 s and 3 + 62 = 65 s, shown as 00:03 and 01:05; notes.txt is not an mp4
            // and must not be listed, so two rows are expected.
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=" + (3 + 62 * i) + ":size=160x120:rate=10",
                    "-pix_fmt", "yuv420p", path);
        }
        new File(dir, "notes.txt").createNewFile();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.image_mywork).performClick();
        // The looper is advanced 700 ms before the started activity is read; that intent is then
        // used to build My Work.
        idle(700);
        Intent open = shadowOf(splash).getNextStartedActivity();
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class, open).setup().get();
        assertEquals(View.GONE, myWork.findViewById(R.id.txt_no_video).getVisibility());
        RecyclerView list = myWork.findViewById(R.id.video_list_recyclerview);
        // Rows exist only after the list has been measured and laid out.
        layout(list);
        assertEquals(2, list.getChildCount());
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        // Sorted because the list's order is not asserted; each row reads name, length and size,
        // for example video_a.mp4 00:03 0.05 MB.
        rows.sort(null);
        assertTrue(rows.get(0), rows.get(0).matches("video_a\\.mp4 00:03 0\\.\\d\\d MB"));
        assertTrue(rows.get(1), rows.get(1).matches("video_b\\.mp4 01:05 0\\.\\d\\d MB"));

        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.txt_title)).getText().toString();
        row.findViewById(R.id.video_click).performClick();
        Intent play = shadowOf(myWork).getNextStartedActivity();
        // The player is opened with pos 2 and the row's title, which it shows.
        assertEquals(2, play.getIntExtra("pos", -1));
        assertEquals(name, play.getStringExtra("title"));
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        assertEquals(name, ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        // The down arrow only finishes the player and starts nothing.
        player.findViewById(R.id.down_arrow).performClick();
        assertTrue(player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivity());

        row.findViewById(R.id.option_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the share item; the wrapped intent
        // streams a content URI that ends in the row's file name.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_share));
        Intent send = shadowOf(myWork).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("/" + name));

        row.findViewById(R.id.option_menu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        // The negative button must keep the file.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(new File(dir, name).exists());
        row.findViewById(R.id.option_menu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the positive button the file is deleted and a toast confirms it; after a new layout
        // one row is left, and it is not the deleted one.
        idle(100);
        assertEquals("Delete sucessfully", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, name).exists());
        layout(list);
        assertEquals(1, list.getChildCount());
        assertFalse(texts(list.getChildAt(0)).contains(name));
    }

    /**
     * Pausing and resuming the progress screen must not make one VideoCompleted broadcast start
     * the player twice: exactly one activity is started, and the second read gives null.
     */
    @Test
    public void progressOpensThePlayerOnceThoughPausedAndResumed() {
        ActivityController<ProgressShowActivity> controller = Robolectric.buildActivity(ProgressShowActivity.class).setup();
        controller.pause().resume();
        application.sendBroadcast(new Intent("VideoCompleted").putExtra("video_path", "video.mp4"));
        idle(0);
        Intent play = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /**
     * Four files: even numbers are 3 s videos, odd numbers are empty files for which the shadow
     * retriever throws. All four must still be listed, the unreadable ones with no length and 0.00
     * MB, as in video_1.mp4 0.00 MB.
     */
    @Test
    public void myWorkListsEveryVideoThoughSomeCannotBeRead() throws Exception {
        File dir = videoMaker();
        for (int i = 0; i < 4; i++) {
            File video = new File(dir, "video_" + i + ".mp4");
            if (i % 2 == 0) {
                run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=10",
                        "-pix_fmt", "yuv420p", video.getPath());
            } else {
                // Cut short: a device's retriever throws on it. In the folder's order one comes before a good one.
                video.createNewFile();
                ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getPath()), new RuntimeException("setDataSource failed"));
            }
        }
        RecyclerView list = Robolectric.buildActivity(MyWorkActivity.class).setup().get().findViewById(R.id.video_list_recyclerview);
        layout(list);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        rows.sort(null);
        assertEquals(4, rows.size());
        for (int i = 0; i < 4; i++) {
            assertTrue(rows.get(i), rows.get(i).matches("video_" + i + "\\.mp4 " + (i % 2 == 0 ? "00:03 0\\.\\d\\d" : "0\\.00") + " MB"));
        }
    }

    /**
     * Writes the frames (the pictures' colour), then runs the video service under the progress screen until it opens the
     * player; returns the video's path.
     */
    private String makeVideo() throws Exception {
        // Stands in for the drawn pictures: 90 red 1500x1500 JPEGs, img0001.jpg onwards, in the
        // Shine frame folder; at 15 frames a second that gives the 6 s the tests expect.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=red:size=1500x1500", "-frames:v", "90",
                new File(FileUtils.getImageDirectory("Shine", 0), "img%04d.jpg").getPath());
        // With empty intents the progress screen and the service run without any extras.
        Intent play = makeVideo(new Intent(), new Intent());
        assertEquals(0, play.getIntExtra("pos", -1));
        return play.getStringExtra("path");
    }

    /**
     * Builds the progress screen first, so it is there to receive the service's progress, then
     * starts the service.
     */
    private Intent makeVideo(Intent progressIntent, Intent serviceIntent) throws Exception {
        ActivityController<ProgressShowActivity> controller = Robolectric.buildActivity(ProgressShowActivity.class, progressIntent).setup();
        ProgressShowActivity progress = controller.get();
        TextView percent = progress.findViewById(R.id.txt_progress);
        Robolectric.buildService(CreateVideoService.class, serviceIntent).create().startCommand(0, 1);
        // After 5 s of looper time the screen must show a percentage such as 42%.
        idle(5000);
        assertTrue(percent.getText().toString().matches("\\d+%"));
        // Polls up to 600 rounds of 500 ms looper time plus 20 ms real time. The first activity
        // started must be the player, with the text at 100% and the progress screen finishing. The
        // controller is destroyed before returning, so this screen does not stay alive into the
        // next call.
        for (int i = 0; i < 600; i++) {
            idle(500);
            Intent next = shadowOf(progress).getNextStartedActivity();
            if (next != null) {
                assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
                assertEquals("100%", percent.getText().toString());
                assertTrue(progress.isFinishing());
                controller.pause().stop().destroy();
                return next;
            }
            Thread.sleep(20);
        }
        fail("no video");
        return null;
    }

    /**
     * Writes the video's first frame to first.png under external storage and decodes it; -y
     * overwrites the file a previous call left.
     */
    private Bitmap firstFrame(String video) throws Exception {
        File png = new File(ext, "first.png");
        run("ffmpeg", "-v", "error", "-y", "-i", video, "-frames:v", "1", png.getAbsolutePath());
        return BitmapFactory.decodeFile(png.getAbsolutePath());
    }

    private static Paint magenta() {
        Paint paint = new Paint();
        paint.setColor(Color.MAGENTA);
        return paint;
    }

    /** The texts of a view's TextViews, in order, space-separated. */
    private static String texts(View view) {
        // A TextView gives its own text; a ViewGroup gives its children's non-empty texts, depth
        // first, joined by single spaces; any other view gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                out.append(out.length() > 0 ? " " : "").append(text);
            }
        }
        return out.toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first: returns the view itself if it has the type, otherwise the first descendant
        // that has it, otherwise null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void layout(View view) {
        // Measured at exactly 480 by 800 and laid out at the origin so that a RecyclerView creates
        // its rows; calling it again after a change refreshes them.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
