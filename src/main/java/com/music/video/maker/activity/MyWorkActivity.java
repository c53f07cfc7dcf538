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
    private ArrayList<String> downloadData = new ArrayList<String>();
    private ArrayList<String> duration = new ArrayList<String>();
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
        downloadData = new ArrayList<String>();
        try {
            String fullfn;
            String path = Environment.getExternalStorageDirectory() + "/VideoMaker/";
            File f = new File(path);
            File[] files = f.listFiles();
            if (files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    fullfn = files[i].getAbsolutePath();
                    if (fullfn.endsWith(".mp4")) {
                        downloadData.add(files[i].getAbsolutePath());

                        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                        String duratio = null;
                        // An unreadable video is listed without a length.
                        try {
                            metaRetriever.setDataSource(files[i].getAbsolutePath());
                            duratio = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        } catch (RuntimeException e) {
                        }
                        metaRetriever.release();
                        duration.add(duratio);
                    }
                }
            } else {
                txt_no_video.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            txt_no_video.setVisibility(View.VISIBLE);
        }
        if (downloadData.size() == 0) {
            txt_no_video.setVisibility(View.VISIBLE);
        } else {
            txt_no_video.setVisibility(View.GONE);
        }
        MyWorkAdapter adapter = new MyWorkAdapter(this, downloadData, duration);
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
