package com.music.video.maker.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.music.video.maker.utils.FileUtils;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.ScalingUtilities;
import com.music.video.maker.utils.THEMES;
import com.music.video.maker.utils.pictureFacer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Draws the frames of the slideshow: 30 frames of the theme's transition for every two
 * neighbouring pictures, saved as img0001.jpg, img0002.jpg, ... in the theme's folder. Each frame
 * is added to the application's videoImages as soon as it is written, so the preview can show it.
 */
public class ImageCreatorService extends IntentService {

    private static final int FRAMES_PER_PAIR = 30;
    /**
     * Set once every frame is written; the video and the Done button wait for it on other threads.
     */
    public static volatile boolean isImageComplate;

    public ImageCreatorService() {
        super(ImageCreatorService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        isImageComplate = false;
        MyApplication application = MyApplication.getInstance();
        String theme = intent.getStringExtra("selected_theme");
        THEMES themes = THEMES.valueOf(theme);
        // Emptied first: frames left from a longer slideshow would run on after the new ones.
        FileUtils.deleteThemeDir(theme);
        File dir = FileUtils.getImageDirectory(theme, 0);
        ArrayList<pictureFacer> pictures = new ArrayList<>(application.getSelectedImages());

        Bitmap frame = Bitmap.createBitmap(MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Bitmap from = pictures.isEmpty() ? null : loadPicture(pictures.get(0));
        int number = 0;
        for (int i = 1; i < pictures.size(); i++) {
            Bitmap to = loadPicture(pictures.get(i));
            for (int j = 0; j < FRAMES_PER_PAIR; j++) {
                if (MyApplication.isBreak) {
                    return;
                }
                themes.drawFrame(canvas, from, to, j / (FRAMES_PER_PAIR - 1f));
                File file = new File(dir, String.format(Locale.ENGLISH, "img%04d.jpg", ++number));
                try (OutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                pictureFacer item = new pictureFacer();
                item.setPicturName(file.getName());
                item.setPicturePath(file.getAbsolutePath());
                application.videoImages.add(item);
            }
            from.recycle();
            from = to;
        }
        isImageComplate = true;
    }

    /**
     * The edited copy when there is one, else the picture itself, cropped to the video size.
     */
    private Bitmap loadPicture(pictureFacer picture) {
        String path = TextUtils.isEmpty(picture.getDuplicatePath()) ? picture.getPicturePath() : picture.getDuplicatePath();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap scaled = ScalingUtilities.scaleCenterCrop(bitmap, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
        bitmap.recycle();
        return scaled;
    }
}
