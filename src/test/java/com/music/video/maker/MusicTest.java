/*
 * Drives the music, speed and caption screens of the video preview through Robolectric and checks
 * what each leaves behind. Before each test, three pictures (blue, red, green) are selected and a
 * preview is opened. Child screens are not launched for real: each test takes the intent the
 * preview started, builds that activity from it, and either uses it directly or returns a result
 * to the preview with receiveResult. The results are checked in the shared MyApplication singleton
 * (music path, seconds per picture, selected images), in files under the storage root, and in
 * pixel counts of the captioned copies.
 */
package com.music.video.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.music.video.maker.activity.PlayEffectVideoActivity;
import com.music.video.maker.activity.SpeedActivity;
import com.music.video.maker.activity.SubtitleActivity;
import com.music.video.maker.bottomdialog.BaseBottomDialog;
import com.music.video.maker.host.MediaFiles;
import com.music.video.maker.service.ImageCreatorService;
import com.music.video.maker.utils.FileUtils;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.pictureFacer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import static com.music.video.maker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * The singleton that the screens write their results into (music path, seconds per picture,
     * caption copies); the assertions read them back from here.
     */
    private MyApplication application;
    /**
     * Root of the emulated external storage; the tone files, the trimmed track and the caption
     * copies are all located relative to it.
     */
    private File storage;

    @Before
    public void selectPictures() throws Exception {
        application = MyApplication.getInstance();
        storage = Environment.getExternalStorageDirectory();
        videoMaker();
        // The caption tests depend on this order and count: the first picture is blue and there
        // are exactly three caption rows.
        selectPhotos("DCIM", 300, 200, 90, Color.BLUE, Color.RED, Color.GREEN);
    }

    @Test
    public void pickedTrackIsCutToTheChosenRange() throws Exception {
        // A space in the path stays part of the one argument.
        File track = new File(storage, "Music/my tone.mp3");
        track.getParentFile().mkdirs();
        // ffmpeg's lavfi source writes a ten-second 440 Hz sine, so the trimming sheet should show
        // 00:10 as its end time.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", track.getAbsolutePath());
        PlayEffectVideoActivity preview = openPreview(100);

        preview.findViewById(R.id.layout_music).performClick();
        // The picker intent is only recorded, not run; the next line answers it as if the user had
        // picked the track, giving a media content URI for that file.
        Intent pick = shadowOf(preview).getNextStartedActivity();
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(mediaUri(pick.getData(), track)));
        idle(300);

        BaseBottomDialog dialog = bottomDialog(preview);
        View sheet = dialog.getView();
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("00:10", text(sheet, R.id.txt_end_time));
        CrystalRangeSeekbar range = sheet.findViewById(R.id.rangeSeekbar1);
        int width = range.getWidth();
        float y = range.getHeight() / 2f;
        // The left thumb goes from the bar's start to a quarter of its width, and the right thumb
        // from its end to two thirds; on a ten-second track, the check below only requires the
        // result to fall strictly between 1 s and 9 s.
        drag(range, 0, y, width / 4, y);
        drag(range, width, y, width * 2 / 3, y);
        // Both selected values are boxed Longs in milliseconds.
        long min = (Long) range.getSelectedMinValue(), max = (Long) range.getSelectedMaxValue();
        assertTrue(min > 1000 && max < 9000);
        // Whole-second length from the truncated endpoints, e.g. 2500 and 6500 ms give 6 - 2 = 4;
        // the written file's measured duration must match it within 0.15 s.
        long seconds = max / 1000 - min / 1000;
        // The label is built from the millisecond difference: 2500 to 6500 gives 4000 ms, shown as
        // "00:04".
        assertEquals(String.format("00:%02d", (max - min) / 1000), text(sheet, R.id.txt_selected_time));

        sheet.findViewById(R.id.img_play).performClick();
        // Play is pressed before Done, so writing the cut also happens while a preview of the
        // range has been started.
        sheet.findViewById(R.id.txt_ring_done).performClick();
        idle(100);

        // The trimmed copy is expected at this fixed name, and its path replaces the picked file
        // as the app's music.
        File cut = new File(storage, "VideoMaker/test.mp3");
        assertEquals(cut.getAbsolutePath(), application.getMusicData());
        assertEquals(seconds, MediaFiles.durationSeconds(cut.getAbsolutePath()), 0.15);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Checked as well as the dialog: the fragment must also be removed from the manager, not
        // only hidden.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aThemeChangeReleasesTheMusicPlayersItReplaces() throws Exception {
        File track = new File(storage, "Music/tone.mp3");
        track.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=2", track.getAbsolutePath());
        // The preview starts with a track already set, so a player exists before any theme change.
        application.setMusicData(track.getAbsolutePath());
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded in creation order, so the last entry
        // is the one playing after the second theme change.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PlayEffectVideoActivity preview = openPreview(100);
        // Two theme changes, each answered with RESULT_OK and no data intent.
        for (int i = 0; i < 2; i++) {
            preview.findViewById(R.id.layout_effect).performClick();
            shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivity(), Activity.RESULT_OK, null);
            idle(100);
        }
        // Stops the recording, so players created after this point are not counted.
        ShadowMediaPlayer.setCreateListener(null);
        // All but the one now in use.
        assertTrue(players.size() > 1);
        for (MediaPlayer player : players.subList(0, players.size() - 1)) {
            // END is the state a MediaPlayer enters after release().
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void aTrackWithNoFilePathIsRefused() {
        PlayEffectVideoActivity preview = openPreview(100);
        preview.findViewById(R.id.layout_music).performClick();
        // Its provider gives no cursor, so no file path.
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nowhere/audio/1")));
        idle(300);
        // The pick is refused with a toast, and the preview stays open rather than closing on the
        // bad result.
        assertEquals("failure", ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void speedDoneStoresSecondsAndBackKeepsThem() {
        PlayEffectVideoActivity preview = openPreview(100);

        SpeedActivity speed = openSpeed(preview);
        SeekBar perPhoto = speed.findViewById(R.id.photo_seekbar);
        // The per-picture bar starts at progress 20 before any change.
        assertEquals(20, perPhoto.getProgress());
        perPhoto.setProgress(57);
        assertEquals("5 s", text(speed.getWindow().getDecorView(), R.id.txt_photo));
        // Three pictures: two changes of five seconds.
        assertEquals("00:10", text(speed.getWindow().getDecorView(), R.id.txt_total));
        speed.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(speed).getResultCode());
        assertTrue(speed.isFinishing());
        // Done writes the per-picture seconds to the singleton; the delta of 0 requires exactly 5.
        assertEquals(5f, application.getSecond(), 0);

        // A second opening: moving the bar to 90 and leaving by Back must cancel and leave the
        // stored 5 unchanged.
        speed = openSpeed(preview);
        ((SeekBar) speed.findViewById(R.id.photo_seekbar)).setProgress(90);
        speed.findViewById(R.id.image_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(speed).getResultCode());
        assertEquals(5f, application.getSecond(), 0);
    }

    @Test
    public void speedBarAtItsStartGivesOneSecond() {
        SpeedActivity speed = openSpeed(openPreview(100));
        ((SeekBar) speed.findViewById(R.id.photo_seekbar)).setProgress(5);
        assertEquals("1 s", text(speed.getWindow().getDecorView(), R.id.txt_photo));
        speed.findViewById(R.id.btn_done).performClick();
        assertEquals(1f, application.getSecond(), 0);
    }

    @Test
    public void captionsAreDrawnOntoCopiesOfThePictures() throws Exception {
        PlayEffectVideoActivity preview = openPreview(100);
        preview.findViewById(R.id.layout_subtitle).performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        // Built from the preview's own intent so that any extras it carries reach the caption
        // screen, and made visible so the rows are laid out.
        SubtitleActivity subtitles = Robolectric.buildActivity(SubtitleActivity.class, open).setup().visible().get();
        idle(100);

        RecyclerView rows = subtitles.findViewById(R.id.subtitile_recyclerview);
        caption(rows, 0, "Hello");
        // Only the first picture gets text; the empty rows must produce no copy at all.
        caption(rows, 1, "");
        caption(rows, 2, "");
        RecyclerView fonts = subtitles.findViewById(R.id.font_recyclerview);
        // Chooses the second font, then opens the style options and turns on shadow, then opens
        // position and picks top left.
        fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_font_typeface).performClick();
        subtitles.findViewById(R.id.txt_style).performClick();
        subtitles.findViewById(R.id.img_shadow).performClick();
        subtitles.findViewById(R.id.txt_position).performClick();
        subtitles.findViewById(R.id.image_left_top).performClick();
        subtitles.findViewById(R.id.btn_done).performClick();
        // The captions are drawn on a background thread; its end is posted to the main thread.
        for (int i = 0; i < 600 && !subtitles.isFinishing(); i++) {
            // Each round sleeps 50 ms, then runs the tasks due on the main thread; 600 rounds cap
            // the wait at about 30 s.
            Thread.sleep(50);
            idle(0);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(subtitles).getResultCode());

        pictureFacer captioned = application.getSelectedImages().get(0);
        // The caption is drawn on a copy under the app folder, named after the picture's index.
        assertEquals(new File(storage, "VideoMaker/textimages/photo0.jpg").getAbsolutePath(), captioned.getDuplicatePath());
        // A picture whose caption is empty keeps an empty copy path.
        assertEquals("", application.getSelectedImages().get(1).getDuplicatePath());
        Bitmap copy = BitmapFactory.decodeFile(captioned.getDuplicatePath());
        // The copy is scaled to the video width, whatever the 300-pixel source was.
        assertEquals(MyApplication.VIDEO_WIDTH, copy.getWidth());
        // White letters in a red glow on the blue picture, all in the top left corner.
        Bitmap corner = Bitmap.createBitmap(copy, 0, 0, copy.getWidth() / 3, copy.getHeight() / 10);
        assertTrue(count(corner, c -> Color.red(c) > 200 && Color.green(c) > 200) > 500);
        assertTrue(count(corner, c -> Color.red(c) > 40 && Color.green(c) < 60) > 500);
        // The blue picture has no red, so every pixel with red above 40 comes from the caption;
        // equal counts in the corner and in the whole copy mean none of them falls outside the
        // top-left third-by-tenth.
        assertEquals(count(corner, c -> Color.red(c) > 40), count(copy, c -> Color.red(c) > 40));

        shadowOf(preview).receiveResult(open, Activity.RESULT_OK, null);
        // After the caption result, the preview is expected to start the frame-making service
        // within this wait.
        idle(1100);
        assertEquals(ImageCreatorService.class.getName(),
                shadowOf(preview).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void captionsAreWrittenWhenTheAppFolderIsGone() throws Exception {
        PlayEffectVideoActivity preview = openPreview(100);
        // The app folder is deleted after the preview opened, so captioning must create the
        // folders it writes into.
        FileUtils.deleteFile(new File(storage, "VideoMaker"));
        assertEquals(MyApplication.VIDEO_WIDTH, captioned(preview, "Hello").getWidth());
    }

    @Test
    public void gradientColoursCaptionsWithoutDescenders() throws Exception {
        selectPhotos("DCIM", 300, 200, 90, Color.GRAY, Color.RED, Color.GREEN);
        Bitmap copy = captioned(openPreview(100), "HI", R.id.txt_style, R.id.img_gradient);
        // Grey picture, plain text white: strong colours come from the gradient alone.
        float[] hsv = new float[3];
        // One hsv array is reused across pixels; a pixel counts when both saturation and value are
        // above 0.5, which neither grey nor white reaches.
        assertTrue(count(copy, c -> {
            Color.colorToHSV(c, hsv);
            return hsv[1] > 0.5f && hsv[2] > 0.5f;
        }) > 100);
    }

    @Test
    public void bottomCentreCaptionsAreCentred() throws Exception {
        Bitmap copy = captioned(openPreview(100), "Hi");
        // White letters on the blue picture.
        int w = copy.getWidth(), left = w, right = 0;
        int[] pixels = new int[w * copy.getHeight()];
        copy.getPixels(pixels, 0, w, 0, 0, w, copy.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // On the blue picture, red above 200 marks letter pixels only; index i lies at column
            // i % w.
            if (Color.red(pixels[i]) > 200) {
                left = Math.min(left, i % w);
                right = Math.max(right, i % w);
            }
        }
        // The letters' midpoint must sit within 8 px of the centre; e.g. letters spanning columns
        // 300 to 420 give 360, which passes when w is 720.
        assertEquals(w / 2, (left + right) / 2, 8);
    }

    /** Captions the first picture only, presses the buttons and Done; returns the captioned copy. */
    private Bitmap captioned(PlayEffectVideoActivity preview, String text, int... buttons) throws Exception {
        preview.findViewById(R.id.layout_subtitle).performClick();
        SubtitleActivity subtitles = Robolectric.buildActivity(SubtitleActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().visible().get();
        idle(100);
        RecyclerView rows = subtitles.findViewById(R.id.subtitile_recyclerview);
        // Three rows, one for each picture selected before the test; every row but the first is
        // cleared.
        for (int i = 0; i < 3; i++) caption(rows, i, i == 0 ? text : "");
        // Pressed in the order given, so a style panel can be opened before one of its options.
        for (int button : buttons) subtitles.findViewById(button).performClick();
        subtitles.findViewById(R.id.btn_done).performClick();
        for (int i = 0; i < 600 && !subtitles.isFinishing(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        // The copy of the first picture; decodeFile returns null if that path holds no image.
        return BitmapFactory.decodeFile(application.getSelectedImages().get(0).getDuplicatePath());
    }

    private SpeedActivity openSpeed(PlayEffectVideoActivity preview) {
        preview.findViewById(R.id.layout_speed).performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        // Set up but not made visible, unlike the caption screen; its bar and labels are read
        // directly.
        return Robolectric.buildActivity(SpeedActivity.class, open).setup().get();
    }

    private static BaseBottomDialog bottomDialog(PlayEffectVideoActivity preview) {
        for (Fragment fragment : preview.getSupportFragmentManager().getFragments()) {
            // The first fragment of that type is taken.
            if (fragment instanceof BaseBottomDialog) return (BaseBottomDialog) fragment;
        }
        throw new AssertionError("no bottom dialog");
    }

    private static void caption(RecyclerView rows, int position, String text) {
        TextView field = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.edt_subtitle);
        field.setText(text);
    }

    private static int count(Bitmap bitmap, IntPredicate colour) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Scans every pixel row by row; the predicate receives the packed ARGB int.
                if (colour.test(bitmap.getPixel(x, y))) count++;
            }
        }
        return count;
    }

    private static String text(View root, int id) {
        // The id must name a TextView under root, otherwise the cast or a null lookup throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
