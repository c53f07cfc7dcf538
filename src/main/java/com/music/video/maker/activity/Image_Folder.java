/*
 * Groups the pictures in LoadImageDataService.images by their parent folder. Each folder is listed
 * with its first picture, its name and how many pictures it holds. setFolders runs once in
 * onCreate and again on every "ImagesLoaded" broadcast, rebuilding the list from the whole static
 * list each time. Tapping a folder stores its path and count through Preference and starts
 * MainActivity. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.music.video.maker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.R;
import com.music.video.maker.adapter.PictureFolderAdapter;
import com.music.video.maker.interfaces.itemClickListener;
import com.music.video.maker.service.LoadImageDataService;
import com.music.video.maker.utils.PicHolder;
import com.music.video.maker.utils.Preference;
import com.music.video.maker.utils.pictureFacer;

import java.io.File;
import java.util.ArrayList;

/**
 * Folders holding the pictures LoadImageDataService loaded. Tapping one opens its pictures in
 * MainActivity.
 */
public class Image_Folder extends AppCompatActivity implements itemClickListener {

    private RecyclerView folder_recyclerview;

    // The service may still be loading when this screen opens; it says when it is done.
    private BroadcastReceiver imagesLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setFolders();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_folder);
        folder_recyclerview = findViewById(R.id.folder_recyclerview);
        folder_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // Registered before the first setFolders, so a load that finishes in between still
        // triggers a rebuild; the not-exported flag keeps out broadcasts from other apps.
        ContextCompat.registerReceiver(this, imagesLoaded, new IntentFilter("ImagesLoaded"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        setFolders();
    }

    private void setFolders() {
        ArrayList<PictureFolderAdapter.Folder> folders = new ArrayList<>();
        // Folders appear in the order their first picture appears in the list, and that picture
        // becomes the thumbnail.
        for (pictureFacer pic : LoadImageDataService.images) {
            File dir = new File(pic.getPicturePath()).getParentFile();
            // With the separator at the end, MainActivity's "like" query keeps out folders whose
            // names only start with this one.
            String path = dir.getAbsolutePath() + "/";
            PictureFolderAdapter.Folder folder = null;
            for (PictureFolderAdapter.Folder f : folders) {
                // A linear search over the folders found so far; paths are unique in the list, so
                // at most one entry matches.
                if (f.path.equals(path)) folder = f;
            }
            if (folder == null) {
                folder = new PictureFolderAdapter.Folder();
                folder.path = path;
                folder.name = dir.getName();
                folder.firstPic = pic.getPicturePath();
                folders.add(folder);
            }
            // Counted for new and existing folders alike, so a new folder starts at 1: three
            // pictures in /a and one in /b give a:3 and b:1.
            folder.count++;
        }
        // A fresh adapter on every call replaces the earlier list rather than adding to it.
        folder_recyclerview.setAdapter(new PictureFolderAdapter(this, folders, this));
    }

    @Override
    public void onPicClicked(String folderPath, String pictureCount, int position) {
        Preference.setVideoPath(this, folderPath);
        // The adapter sends the count as text, so it is parsed back to a number here.
        Preference.setPicCount(this, Integer.parseInt(pictureCount));
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Empty here; only folder taps are handled on this screen.
     */
    @Override
    public void onPicClicked(PicHolder holder, int data, ArrayList<pictureFacer> pictureFacer) {
    }

    @Override
    public void onBackPressed() {
        // Back to the splash as My Work goes: a new one, with the buttons the tap here slid out.
        Intent in = new Intent(this, SplashActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(imagesLoaded);
    }
}
