/*
 * Lists the .mp4 files in the VideoMaker folder of external storage together with their lengths,
 * and offers a way back to SplashActivity. init sets up a vertical list and calls getAllVideos.
 * getAllVideos scans the folder, reads each video's duration and hands the two parallel lists to
 * MyWorkAdapter. The empty-state text shows whenever no video was found or the folder could not be
 * read.
 */
package com.music.video.maker.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.R;
import com.music.video.maker.adapter.MyWorkAdapter;
import com.music.video.maker.utils.LoadAds;

import java.io.File;
import java.util.ArrayList;

public class MyWorkActivity extends AppCompatActivity {

    private RecyclerView video_list_recyclerview;
    private ImageView image_home;
    /**
     * videoPaths and durations are filled together, so index i in one matches index i in the
     * other.
     */
    private ArrayList<String> videoPaths = new ArrayList<String>();
    private ArrayList<String> durations = new ArrayList<String>();
    private TextView txt_no_video;
    LoadAds loadAds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        loadAds = LoadAds.getInstance(this);
        init();
        click();
    }

    private void click() {
        image_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(MyWorkActivity.this, SplashActivity.class);
                // CLEAR_TOP brings back an existing SplashActivity in the task and drops the
                // screens above it; the home button and a back press both do this.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            }
        });
    }

    private void init() {
        image_home = findViewById(R.id.image_home);
        video_list_recyclerview = findViewById(R.id.video_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        video_list_recyclerview.setLayoutManager(layoutManager);
        txt_no_video = findViewById(R.id.txt_no_video);
        getAllVideos();
    }

    public void getAllVideos() {
        videoPaths = new ArrayList<String>();
        try {
            String filePath;
            String path = Environment.getExternalStorageDirectory() + "/VideoMaker/";
            File folder = new File(path);
            // listFiles gives null when the folder is missing or unreadable; the resulting
            // exception is caught below and shows the empty-state text.
            File[] files = folder.listFiles();
            if (files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    filePath = files[i].getAbsolutePath();
                    // Only names ending in .mp4 count; any other file adds an entry to neither
                    // list.
                    if (filePath.endsWith(".mp4")) {
                        videoPaths.add(files[i].getAbsolutePath());

                        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                        String duration = null;
                        // An unreadable video is listed without a length.
                        try {
                            metaRetriever.setDataSource(files[i].getAbsolutePath());
                            // The duration comes back as a string of milliseconds; for example,
                            // 12500 for a 12.5-second clip.
                            duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        } catch (RuntimeException e) {
                        }
                        // Released whether or not reading succeeded, before the next file is
                        // handled.
                        metaRetriever.release();
                        durations.add(duration);
                    }
                }
            } else {
                txt_no_video.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            txt_no_video.setVisibility(View.VISIBLE);
        }
        // Visibility is decided from the final list, so a folder holding only non-mp4 files also
        // shows the empty-state text.
        if (videoPaths.size() == 0) {
            txt_no_video.setVisibility(View.VISIBLE);
        } else {
            txt_no_video.setVisibility(View.GONE);
        }
        // The adapter is created even for an empty list, so the list view has an adapter after
        // every init.
        MyWorkAdapter adapter = new MyWorkAdapter(this, videoPaths, durations);
        video_list_recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        video_list_recyclerview.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        Intent in = new Intent(MyWorkActivity.this, SplashActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }
}
