/*
 * Walks the photo-picking flow: a folder list built from storage, a grid of that folder's
 * pictures, and the set of chosen pictures handed on to the video preview. The pictures are small
 * coloured JPEGs written under external storage. The folder screen is filled by running the
 * image-loading service. Choosing a folder stores its path and picture count in Preference, and
 * the grid screen reads them back from there. The chosen pictures are checked in the MyApplication
 * singleton, in the order they were tapped, and reopening the grid from the preview must show the
 * same choices.
 */
package com.music.video.maker;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.activity.Image_Folder;
import com.music.video.maker.activity.MainActivity;
import com.music.video.maker.activity.PlayEffectVideoActivity;
import com.music.video.maker.service.LoadImageDataService;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.Preference;
import com.music.video.maker.utils.pictureFacer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static com.music.video.maker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    @Test
    public void pickFolderThenPhotos() throws Exception {
        // Two folders with five and two pictures; each row must read as the folder name followed
        // by its count.
        File camera = pictures("DCIM/Camera", 5);
        pictures("Pictures/Holiday", 2);

        // The folder screen may open before the loader is done; it fills when the loader reports.
        Image_Folder folders = Robolectric.buildActivity(Image_Folder.class).setup().get();
        runService(LoadImageDataService.class, new Intent());
        idle(2000);
        RecyclerView list = folders.findViewById(R.id.folder_recyclerview);
        assertEquals(Arrays.asList("Camera 5", "Holiday 2"), Arrays.asList(row(list, 0), row(list, 1)));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The stored path keeps a trailing slash.
        assertEquals(camera.getAbsolutePath() + "/", Preference.getVideoPath(folders));
        assertEquals(5, Preference.getPicCount(folders));
        Intent open = shadowOf(folders).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        MainActivity gallery = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle(2000);
        RecyclerView grid = gallery.findViewById(R.id.all_image_recyclerview);
        assertEquals(5, grid.getAdapter().getItemCount());
        TextView done = gallery.findViewById(R.id.txt_done);

        // A tap toggles selection; the Done label counts what is selected.
        tap(grid, 0);
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.layout_select).getVisibility());
        assertEquals("(1) Done", done.getText().toString());
        tap(grid, 0);
        assertEquals(View.GONE, cell(grid, 0).findViewById(R.id.layout_select).getVisibility());
        tap(grid, 3);
        tap(grid, 1);
        tap(grid, 4);
        assertEquals("(3) Done", done.getText().toString());
        done.performClick();
        // Three pictures are refused; a fourth tap then lets Done open the preview.
        assertEquals("Please select more than 3 images", ShadowToast.getTextOfLatestToast());

        tap(grid, 2);
        done.performClick();
        assertEquals(PlayEffectVideoActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        for (pictureFacer pic : MyApplication.getInstance().getSelectedImages()) {
            chosen.add(pic.getPicturName());
        }
        // Newest first in the grid, chosen in the order tapped.
        assertEquals(Arrays.asList("p1.jpg", "p3.jpg", "p0.jpg", "p2.jpg"), chosen);

        // Opened again from the photo editor: the same pictures show as chosen, Done goes back.
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_FROM_PREVIEW, true)).setup().get();
        idle(2000);
        RecyclerView grid2 = again.findViewById(R.id.all_image_recyclerview);
        // In the reopened grid, cell 3 (p1, the first one tapped) is marked and cell 0 is not.
        assertEquals(View.VISIBLE, cell(grid2, 3).findViewById(R.id.layout_select).getVisibility());
        assertEquals(View.GONE, cell(grid2, 0).findViewById(R.id.layout_select).getVisibility());
        again.findViewById(R.id.txt_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void folderWithFewerPicturesThanCountedShowsThemNewestFirst() throws Exception {
        File few = pictures("DCIM/Few", 3);
        Preference.setVideoPath(RuntimeEnvironment.getApplication(), few.getAbsolutePath() + "/");
        // The stored count (5) is more than the folder holds (3); the grid shows only the files
        // that exist, and its first cell is the newest, p2.
        Preference.setPicCount(RuntimeEnvironment.getApplication(), 5);
        MainActivity gallery = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        RecyclerView grid = gallery.findViewById(R.id.all_image_recyclerview);
        assertEquals(3, grid.getAdapter().getItemCount());
        tap(grid, 0);
        assertEquals("p2.jpg", MyApplication.getInstance().getSelectedImages().get(0).getPicturName());
    }

    private static File pictures(String folder, int count) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        for (int i = 0; i < count; i++) {
            // Each file gets a distinct opaque colour: p0 0xFF335577, p1 0xFF66AAEE.
            jpeg(new File(dir, "p" + i + ".jpg"), 64, 48, 0xFF000000 | ((i + 1) * 0x335577), 90);
        }
        return dir;
    }

    private static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Folder name and count joined by one space, e.g. "Camera 5".
        return ((TextView) row.findViewById(R.id.txt_folder_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.txt_folder_count)).getText();
    }

    private static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView grid, int position) {
        cell(grid, position).performClick();
        // Selection updates are awaited after every tap before the cell or label is read.
        idle(2000);
    }
}
