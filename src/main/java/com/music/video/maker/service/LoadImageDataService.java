/*
 * Builds a fresh list of pictureFacer entries on the IntentService worker thread from the
 * MediaStore's external images, taking each image's path, display name and size. The list is
 * published through the static images field, and then "ImagesLoaded" is broadcast for anyone
 * waiting to read it.
 */
package com.music.video.maker.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.music.video.maker.utils.pictureFacer;

import java.util.ArrayList;

/**
 * Loads every picture the MediaStore lists into images, then sends "ImagesLoaded".
 */
public class LoadImageDataService extends IntentService {

    public static ArrayList<pictureFacer> images = new ArrayList<>();

    public LoadImageDataService() {
        super("LoadImageDataService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<pictureFacer> list = new ArrayList<>();
        // The projection order fixes the column indexes read below: 0 is the file path, 1 the
        // display name and 2 the size.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pictureFacer pic = new pictureFacer();
                pic.setPicturePath(cursor.getString(0));
                pic.setPicturName(cursor.getString(1));
                pic.setPictureSize(cursor.getString(2));
                list.add(pic);
            }
            cursor.close();
        }
        // Replaced whole, so screens reading the old list never see it change under them.
        images = list;
        // Sent even when the query returned a null cursor, in which case images is an empty list.
        sendBroadcast(new Intent("ImagesLoaded"));
    }
}
