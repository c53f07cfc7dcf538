/*
 * Plays one saved video whose file path and title arrive as intent extras, and offers sharing and
 * a way back to the splash screen. onCreate reads the "pos" extra first. It then calls init, which
 * binds the views and starts playback, and then click, which attaches the button handlers. Every
 * handler can therefore rely on path and pos already being set. The same pos value drives both the
 * down arrow and onBackPressed: 0 and 1 set Utills.home and restart SplashActivity, while 2 uses
 * the default back navigation. shareVideo builds its send intent from the same path, optionally
 * limited to one installed app.
 */
package com.music.video.maker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.music.video.maker.R;
import com.music.video.maker.custommediacontroller.PlayerControlView;
import com.music.video.maker.utils.LoadAds;
import com.music.video.maker.utils.Utills;

import java.io.File;

public class VideoPlayActivity extends AppCompatActivity {
    private VideoView videoview;
    private ImageView down_arrow,next_play,Previous_play;
    private LinearLayout layout_facebook,layout_whatsapp,layout_share,layout_home;
    /**
     * pos comes from the "pos" extra with a default of 0; only 0, 1 and 2 lead to any exit action.
     */
    private int pos,index;
    private TextView video_title;
    private File file;
    private String path,title;
    private PlayerControlView playerControlView;
    /**
     * This is the shared ad helper; it is used only by the down-arrow exit when pos is 0 or 1.
     */
    LoadAds loadAds;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // Read before init and click so that the exit handlers see the right mode; a missing extra
        // gives 0.
        pos = getIntent().getIntExtra("pos", 0);
        loadAds=LoadAds.getInstance(this);
        init();
        click();
    }

    private void click() {
        layout_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pins the share to this package name; if the package isn't installed, shareVideo
                // shows a toast and sends nothing.
                shareVideo("com.whatsapp", "Whatsapp");

            }
        });
        layout_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo("com.facebook.katana", "Facebook");

            }
        });
        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty package name skips the package check, so the system chooser lists every
                // app that accepts video.
                shareVideo("", "");

            }
        });
        layout_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utills.home = true;
                Intent intent = new Intent(VideoPlayActivity.this, SplashActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing SplashActivity instance in the task
                // back to the top and closes the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                VideoPlayActivity.this.startActivity(intent);
                finish();
            }
        });
        down_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos 0 and 1 run identical steps, pos 2 uses the default back handling, and any
                // other value makes the arrow do nothing.
                if (pos == 0) {
                    Utills.home = true;
                    Intent intent = new Intent(VideoPlayActivity.this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    VideoPlayActivity.this.startActivity(intent);
                    finish();
                    // Called right after finish() so that the slide-down animation applies to this
                    // exit.
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                    // Unlike onBackPressed, the arrow exit for pos 0 and 1 also requests a
                    // full-screen ad after navigation has started.
                    loadAds.showFullAd(1);
                } else if (pos == 1) {
                    Utills.home = true;
                    Intent intent = new Intent(VideoPlayActivity.this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    VideoPlayActivity.this.startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                    loadAds.showFullAd(1);

                } else if (pos == 2) {
                    // Calls the base back handling directly, which bypasses this class's
                    // onBackPressed override so the pos check doesn't run a second time.
                    VideoPlayActivity.super.onBackPressed();
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);

                }

            }
        });
    }
    /**
     * On Android N and later, file URIs handed to other apps are rejected, so a FileProvider
     * content URI under "<package>.provider" is tried first. If that lookup throws, the method
     * falls back to a plain file URI, as it does on older versions.
     */
    public void shareVideo(String packageName, String appName) {
        File videoFile = new File(path);
        Uri videoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile);
            } catch (Exception e) {
                videoUri = Uri.fromFile(videoFile);
            }
        } else {
            videoUri = Uri.fromFile(videoFile);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        // The check is true only for a non-empty name, so the generic share button skips the
        // install check and the package pin.
        if (!packageName.equalsIgnoreCase("")) {
            if (isPackageInstalled(packageName, this)) {
                shareIntent.setPackage(packageName);
            } else {
                Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The app's store page address is added as text next to the video for every share target.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(shareIntent, "Share Video"));

    }

    /**
     * Asks the package manager for the package; NameNotFoundException is the only result treated
     * as "not installed".
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    private void init() {
        path = getIntent().getStringExtra("path");
        title = getIntent().getStringExtra("title");
        videoview = findViewById(R.id.VideoView);
        down_arrow = findViewById(R.id.down_arrow);
        video_title = findViewById(R.id.video_title);
        video_title.setText(title);
        layout_facebook = findViewById(R.id.layout_facebook);
        layout_whatsapp = findViewById(R.id.layout_whatsapp);
        layout_share = findViewById(R.id.layout_share);
        layout_home = findViewById(R.id.layout_home);

        playerControlView=findViewById(R.id.player_control_view);
        playerControlView.setOnVisibilityChangedListener(new PlayerControlView.OnVisibilityChangedListener() {
            @Override
            public void onHidden(PlayerControlView view) {

            }

            @Override
            public void onShown(PlayerControlView view) {

            }
        });
        playerControlView.setAlwaysShow(true);
        playerControlView.setNextListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

            }
        });

        playerControlView.setPrevListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

            }
        });
        // Connects the VideoView to the custom control view through the controller wrapper that
        // the control view exposes.
        videoview.setMediaController(playerControlView.getMediaControllerWrapper());
        Log.d("TAG", "init: "+path);
        videoview.setVideoPath(path);

        videoview.requestFocus();
        // VideoView holds a start() request until the media is prepared, so calling it right after
        // setVideoPath is allowed.
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The controls are shown only once the media has been prepared.
                playerControlView.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Uses the same pos rules as the down arrow but requests no full-screen ad; for any pos
        // other than 0, 1 or 2 the back key does nothing.
        if (pos == 0) {
            Utills.home = true;
            Intent intent = new Intent(VideoPlayActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            VideoPlayActivity.this.startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        } else if (pos == 1) {
            Utills.home = true;
            Intent intent = new Intent(VideoPlayActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            VideoPlayActivity.this.startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);

        } else if (pos == 2) {
            VideoPlayActivity.super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);

        }
    }
}
