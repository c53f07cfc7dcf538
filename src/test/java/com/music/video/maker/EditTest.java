/*
 * Drives the picture editor in Robolectric over four photos that are picked before each test. The
 * selected-images list held by MyApplication is the shared state that assertNames checks after
 * each action. The first test reorders, removes down to the minimum, adds a picture through the
 * gallery and finishes. The second opens one picture in the crop screen, rotates its preview, and
 * crops it through uCrop. The main looper is idled after every click so that work posted by the
 * screens runs before the asserts.
 */
package com.music.video.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.activity.ImageCropActivity;
import com.music.video.maker.activity.ImageEditActivity;
import com.music.video.maker.activity.MainActivity;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.Preference;
import com.music.video.maker.utils.pictureFacer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static com.music.video.maker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    private MyApplication application;

    @Before
    public void selectPictures() throws Exception {
        application = MyApplication.getInstance();
        // The app folder exists by now: the preview, which opens the editor, made it.
        videoMaker();
        // Four pictures, later expected by name as photo0 to photo3 in this order.
        selectPhotos("DCIM/Camera", 300, 200, 90, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
    }

    @Test
    public void editorReordersRemovesAddsAndReturns() throws Exception {
        ImageEditActivity editor = openEditor();
        RecyclerView grid = editor.findViewById(R.id.rvSelectedImages);

        // Down on the first cell swaps it with the second, giving 1,0,2,3. Up on the last cell
        // then swaps it with the one before, giving 1,0,3,2.
        press(grid, 0, R.id.btn_down);
        press(grid, 3, R.id.btn_up);
        assertNames("photo1.jpg", "photo0.jpg", "photo3.jpg", "photo2.jpg");

        // Position 1 now holds photo0, so removing it leaves three pictures.
        press(grid, 1, R.id.ivRemove);
        assertNames("photo1.jpg", "photo3.jpg", "photo2.jpg");
        assertEquals(3, grid.getChildCount());
        // Another removal would drop below three, so the editor refuses with a toast and the list
        // is unchanged.
        press(grid, 0, R.id.ivRemove);
        assertEquals("Minimum 3 image required", ShadowToast.getTextOfLatestToast());
        assertNames("photo1.jpg", "photo3.jpg", "photo2.jpg");

        // Add: the gallery keeps the selection, a tap there adds a picture, Done comes back.
        File more = new File(Environment.getExternalStorageDirectory(), "Pictures/More/photo4.jpg");
        jpeg(more, 300, 200, Color.MAGENTA, 90);
        // The new picture's folder and a count of one are stored before the gallery is opened from
        // the editor.
        Preference.setVideoPath(editor, more.getParent());
        Preference.setPicCount(editor, 1);
        editor.findViewById(R.id.txt_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        assertTrue(add.intent.hasExtra(MainActivity.EXTRA_FROM_PREVIEW));
        MainActivity gallery = Robolectric.buildActivity(MainActivity.class, add.intent).setup().get();
        // Lets delayed main-thread work in the gallery run before its grid is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // View.NO_ID presses the whole cell rather than a view inside it.
        press(gallery.<RecyclerView>findViewById(R.id.all_image_recyclerview), 0, View.NO_ID);
        gallery.findViewById(R.id.txt_done).performClick();
        // The gallery and the editor are separate activities built by the test, so the gallery's
        // result code is handed to the editor by hand.
        shadowOf(editor).receiveResult(add.intent, shadowOf(gallery).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The added picture is placed after the existing three.
        assertNames("photo1.jpg", "photo3.jpg", "photo2.jpg", "photo4.jpg");
        assertEquals(4, grid.getChildCount());

        editor.findViewById(R.id.txt_done).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void cropReplacesThePictureAndRotateTurnsThePreview() throws Exception {
        ImageEditActivity editor = openEditor();
        press(editor.<RecyclerView>findViewById(R.id.rvSelectedImages), 1, R.id.ivedit);
        ShadowActivity.IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, edit.intent).setup().get();

        ImageView preview = crop.findViewById(R.id.original_img);
        // Polls up to 100 times, 50 ms apart, idling the looper each time so that a picture posted
        // from another thread can reach the preview.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        crop.findViewById(R.id.img_rotate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // A quarter turn swaps the 300 by 200 picture to 200 by 300.
        assertEquals(200, shown.getWidth());
        assertEquals(300, shown.getHeight());

        crop.findViewById(R.id.img_crop).performClick();
        ShadowActivity.IntentForResult ucrop = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, ucrop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, ucrop.intent).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        // uCrop's button is found by its visible text, and the first match is taken.
        cropper.getWindow().getDecorView().findViewsWithText(buttons, "Crop", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // uCrop's result code and data are passed on to the crop screen by hand.
        shadowOf(crop).receiveResult(ucrop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        File cropped = new File(Environment.getExternalStorageDirectory(), "VideoMaker/crop/photo1.jpg");
        // No reordering happened in this test, so index 1 is still photo1. Its path now points at
        // the cropped copy, which keeps the same file name under VideoMaker/crop.
        assertEquals(cropped.getAbsolutePath(), application.getSelectedImages().get(1).getPicturePath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the size, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getAbsolutePath(), bounds);
        assertEquals(200, bounds.outWidth);
        assertEquals(200, bounds.outHeight);

        crop.findViewById(R.id.txt_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    }

    private ImageEditActivity openEditor() {
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent().putExtra("extra_from_preview", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private void press(RecyclerView grid, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
        // cells on screen can be pressed.
        View item = grid.findViewHolderForAdapterPosition(position).itemView;
        (id == View.NO_ID ? item : item.findViewById(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertNames(String... names) {
        ArrayList<String> actual = new ArrayList<>();
        for (pictureFacer picture : application.getSelectedImages()) {
            // Only file names are compared, because the folders depend on the storage root.
            actual.add(new File(picture.getPicturePath()).getName());
        }
        assertEquals(java.util.Arrays.asList(names), actual);
    }
}
