/*
 * Tests the overlay layer of the video preview: text bubbles, stickers and frames are added,
 * edited, moved, deleted and finally saved as one overlay image. Before each test, four pictures
 * are selected and a preview is opened; each test then works on the view group that holds the
 * overlays. Sticker and frame choices go through their own activities, built from the intents the
 * preview started; their results are handed back to the preview with receiveResult. Every check is
 * made on pixels: shot renders a view to a bitmap, and centre finds the mean position and number
 * of pixels of one exact ARGB colour.
 */
package com.music.video.maker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.activity.FrameActivity;
import com.music.video.maker.activity.PlayEffectVideoActivity;
import com.music.video.maker.activity.ProgressShowActivity;
import com.music.video.maker.activity.StickerActivity;
import com.music.video.maker.adapter.FrameAdapter;
import com.music.video.maker.service.ImageCreatorService;
import com.music.video.maker.sticker.view.BubbleTextView;
import com.music.video.maker.sticker.view.StickerView;
import com.music.video.maker.utils.FileUtils;
import com.music.video.maker.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;

import static com.music.video.maker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class OverlaysTest {
    /**
     * The test treats these as the exact fill colours of the bubble, stickers, frames and edit
     * handles; centre matches with ==, so blended edge pixels are not counted.
     */
    private static final int BUBBLE = 0xFFFFF9C4, RED_STICKER = 0xFFE53935, GREEN_STICKER = 0xFF43A047,
            ORANGE_FRAME = 0xFFFB8C00, PURPLE_FRAME = 0xFF8E24AA, DELETE_HANDLE = 0xFFD32F2F,
            RESIZE_HANDLE = 0xFF1976D2;

    private PlayEffectVideoActivity preview;
    /**
     * The overlay container; child 0 is present before anything is added, so one bubble and one
     * sticker make three children.
     */
    private ViewGroup layer;

    @Before
    public void openPreviewWithFourPictures() throws Exception {
        // FileUtils makes VideoMaker once per process; every test here has fresh storage.
        FileUtils.APP_DIRECTORY.mkdirs();
        // Four pictures, grey, cyan, magenta and yellow; none of them match the exact colours
        // searched for.
        selectPhotos("DCIM", 400, 300, 90, Color.GRAY, Color.CYAN, Color.MAGENTA, Color.YELLOW);
        preview = openPreview(200);
        layer = preview.findViewById(R.id.layout_add_sticker);
    }

    @Test
    public void editedTextStickerAndFrameAreSavedAsTheVideoOverlay() throws Exception {
        preview.findViewById(R.id.layout_text).performClick();
        preview.findViewById(R.id.layout_add_new).performClick();
        idle(100);
        assertTrue(layer.getChildAt(1) instanceof BubbleTextView);
        // Baseline area of an empty bubble; the two-line text must grow it by more than half.
        int plainBubble = count(shot(layer), BUBBLE);
        assertTrue(plainBubble > 1000);

        preview.findViewById(R.id.layout_add_text).performClick();
        ((EditText) preview.findViewById(R.id.edt_text)).setText("Hello\nthere, friends");
        preview.findViewById(R.id.txt_ok).performClick();
        assertTrue(count(shot(layer), BUBBLE) > plainBubble * 3 / 2);

        preview.findViewById(R.id.layout_color).performClick();
        idle(100);
        View picker = preview.findViewById(R.id.color_picker_view);
        // The point lies two thirds across and three fifths down; its colour is read from the
        // picker's own rendering before the tap, so the expected colour needs no hard-coding.
        int x = picker.getWidth() * 2 / 3, y = picker.getHeight() * 3 / 5;
        int picked = shot(picker).getPixel(x, y);
        tap(picker, x, y);
        assertTrue(count(shot(layer), picked) > 50);

        preview.findViewById(R.id.layout_font).performClick();
        idle(100);
        Bitmap before = shot(layer);
        RecyclerView fonts = preview.findViewById(R.id.recyclerview_text_typeface);
        // Exactly two fonts are offered; the second is chosen.
        assertEquals(2, fonts.getAdapter().getItemCount());
        fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_font_typeface).performClick();
        Bitmap centred = shot(layer);
        assertFalse(centred.sameAs(before));

        // Each press steps the alignment right, then left, then centre; the icon shown must match
        // that drawable, and the rendering must change at every step.
        int[] icons = {R.drawable.align_right, R.drawable.align_lrft, R.drawable.align_center};
        Bitmap last = centred;
        for (int icon : icons) {
            preview.findViewById(R.id.layout_alignment).performClick();
            ImageView shown = preview.findViewById(R.id.img_alignment);
            assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap()
                    .sameAs(BitmapFactory.decodeResource(preview.getResources(), icon)));
            Bitmap now = shot(layer);
            assertFalse(now.sameAs(last));
            last = now;
        }
        // Three presses return to the starting alignment, so the image is identical to the one
        // taken after the font change.
        assertTrue(last.sameAs(centred));

        pickSticker(0);
        assertTrue(layer.getChildAt(2) instanceof StickerView);
        assertTrue(count(shot(layer), RED_STICKER) > 1000);

        // Frame 2 is purple; frame 0 clears the frame view; frame 1 is the one left in place and
        // is the orange expected in the saved file.
        pickFrame(2);
        assertSame(FrameAdapter.drawables[2], ((ImageView) preview.findViewById(R.id.ivFrame)).getDrawable());
        assertTrue(count(shot(layer), PURPLE_FRAME) > 1000);
        pickFrame(0);
        assertNull(((ImageView) preview.findViewById(R.id.ivFrame)).getDrawable());
        assertEquals(0, count(shot(layer), PURPLE_FRAME));
        pickFrame(1);

        // The pictures' frames are the preview's job; here they count as made.
        ImageCreatorService.isImageComplate = true;
        preview.findViewById(R.id.txt_done).performClick();
        Bitmap saved;
        // Done writes the overlay to this file; it is read back at full video size, not at screen
        // size.
        try (FileInputStream in = new FileInputStream(FileUtils.frameFile)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(MyApplication.VIDEO_WIDTH, saved.getWidth());
        assertEquals(MyApplication.VIDEO_HEIGHT, saved.getHeight());
        // Orange at the left edge and transparency in the upper middle show a frame border around
        // a clear centre.
        assertEquals(ORANGE_FRAME, saved.getPixel(10, saved.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4));
        assertTrue(count(saved, BUBBLE) > 10000);
        assertTrue(count(saved, picked) > 1000);
        assertTrue(count(saved, RED_STICKER) > 10000);
        // Edit handles appear on screen only; none may reach the saved image.
        assertEquals(0, count(saved, DELETE_HANDLE));
        // Up to 100 rounds of 10 ms sleep plus 10 ms of main-thread time, waiting for the progress
        // screen to be started.
        for (int i = 0; i < 100 && shadowOf(preview).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals(ProgressShowActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overlaysMoveByDragAndGoByTheirDeleteHandle() {
        preview.findViewById(R.id.layout_text).performClick();
        preview.findViewById(R.id.layout_add_new).performClick();
        idle(100);
        pickSticker(1);
        // Touches go in through the window, where the play button lies under the new overlays.
        View root = preview.getWindow().getDecorView();
        int[] at = new int[2];
        layer.getLocationInWindow(at);
        // Mean position of the green sticker's pixels in layer coordinates; adding the layer's
        // window offset turns it into a touch point for the root.
        float[] start = centre(shot(layer), GREEN_STICKER);
        drag(root, at[0] + start[0], at[1] + start[1], at[0] + start[0] - 100, at[1] + start[1] + 60);
        float[] moved = centre(shot(layer), GREEN_STICKER);
        // Moving by (-100, +60) must move the pixels' centre by the same amount, within 2 px.
        assertEquals(start[0] - 100, moved[0], 2);
        assertEquals(start[1] + 60, moved[1], 2);

        // A tap beside the overlays reaches the picture, which ends editing: no handles.
        tap(root, at[0] + 10, at[1] + 10);
        assertEquals(0, count(shot(layer), DELETE_HANDLE));

        // Touching the sticker makes it the one in edit again; its delete handle removes it.
        tap(layer, moved[0], moved[1]);
        float[] handle = centre(shot(layer), DELETE_HANDLE);
        tap(layer, handle[0], handle[1]);
        // Only the base child and the bubble remain.
        assertEquals(2, layer.getChildCount());
        assertEquals(0, count(shot(layer), GREEN_STICKER));

        // The bubble too moves by its middle; then a tap on the play button beside it pauses and plays.
        float[] bubble = centre(shot(layer), BUBBLE);
        drag(root, at[0] + bubble[0], at[1] + bubble[1], at[0] + bubble[0], at[1] + bubble[1] - 150);
        assertEquals(bubble[1] - 150, centre(shot(layer), BUBBLE)[1], 2);
        View play = preview.findViewById(R.id.ivPlayPause);
        // The play button starts hidden; a tap in the middle shows it, and a second tap hides it
        // again after the 600 ms wait.
        assertEquals(View.INVISIBLE, play.getVisibility());
        tap(root, at[0] + layer.getWidth() / 2f, at[1] + layer.getHeight() / 2f);
        assertEquals(View.VISIBLE, play.getVisibility());
        tap(root, at[0] + layer.getWidth() / 2f, at[1] + layer.getHeight() / 2f);
        idle(600);
        assertEquals(View.INVISIBLE, play.getVisibility());
        int size = count(shot(layer), BUBBLE);
        float[] resize = centre(shot(layer), RESIZE_HANDLE);
        // Dragging the resize handle 80 px right and 40 px down must enlarge the bubble's area by
        // more than a quarter.
        drag(layer, resize[0], resize[1], resize[0] + 80, resize[1] + 40);
        assertTrue(count(shot(layer), BUBBLE) > size * 5 / 4);
        handle = centre(shot(layer), DELETE_HANDLE);
        tap(layer, handle[0], handle[1]);
        // Only the base child is left once the bubble is deleted.
        assertEquals(1, layer.getChildCount());
        assertEquals(0, count(shot(layer), BUBBLE));
    }

    private void pickSticker(int index) {
        preview.findViewById(R.id.layout_sticker).performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, open).setup().get();
        idle(100);
        RecyclerView grid = stickers.findViewById(R.id.recyclerview_effect1);
        grid.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.ivThumb1).performClick();
        assertTrue(stickers.isFinishing());
        // A tap on a thumbnail finishes the sticker screen by itself; its code and data go back to
        // the preview unchanged.
        shadowOf(preview).receiveResult(open, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        idle(100);
    }

    private void pickFrame(int index) {
        preview.findViewById(R.id.layout_frame).performClick();
        Intent open = shadowOf(preview).getNextStartedActivity();
        FrameActivity frames = Robolectric.buildActivity(FrameActivity.class, open).setup().get();
        idle(100);
        RecyclerView grid = frames.findViewById(R.id.recyclerview_effect);
        grid.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.ivThumb).performClick();
        // Frames need an explicit Done after the thumbnail tap, unlike stickers.
        frames.findViewById(R.id.image_done).performClick();
        shadowOf(preview).receiveResult(open, shadowOf(frames).getResultCode(), shadowOf(frames).getResultIntent());
        idle(100);
    }

    private static Bitmap shot(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int count(Bitmap bitmap, int colour) {
        // The third slot of centre's result is the pixel count, stored as a float.
        return (int) centre(bitmap, colour)[2];
    }

    /** Where the pixels of exactly that colour are (their mean x and y) and how many. */
    private static float[] centre(Bitmap bitmap, int colour) {
        int w = bitmap.getWidth();
        int[] pixels = new int[w * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, bitmap.getHeight());
        float sx = 0, sy = 0, n = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == colour) {
                sx += i % w;
                // Index i lies at column i % w and row i / w.
                sy += i / w;
                n++;
            }
        }
        // With no match n is 0, so both means are NaN while the count stays 0.
        return new float[]{sx / n, sy / n, n};
    }
}
