/*
 * Plays the video named by the "VideoPath" extra on a looping VideoView and builds one button for
 * each FILTERS row. A tap pauses playback, shows the wait text and starts a background thread.
 * That thread runs ffmpeg with the row's -vf expression and writes an H.264/AAC mp4 into the app
 * folder on external storage. On success the UI thread opens VideoPlayActivity with the new file
 * and finishes this screen. On failure it hides the wait text and shows a toast, so another filter
 * can be tried.
 */
package com.music.video.maker.activity;

import Jni.FFmpegCmd;
import VideoHandle.OnEditorListener;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.music.video.maker.R;
import com.music.video.maker.service.CreateVideoService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plays the video from the "VideoPath" extra and offers colour filters. A chosen filter writes a
 * filtered copy into VideoMaker/ and opens it on the player screen (pos 1).
 */
public class FilterActivity extends AppCompatActivity {

    // name shown on the button, ffmpeg video filter
    private static final String[][] FILTERS = {
            {"Gray", "hue=s=0"},
            {"Sepia", "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131"},
            {"Invert", "negate"}
    };
    private VideoView videoView;
    private TextView txt_wait;
    /**
     * Both the source played here and the -i input of every filter run.
     */
    private String videoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        videoPath = getIntent().getStringExtra("VideoPath");
        videoView = findViewById(R.id.filter_videoview);
        txt_wait = findViewById(R.id.txt_wait);
        LinearLayout layout_filters = findViewById(R.id.layout_filters);
        // The loop variable is final, so each listener captures its own row and passes that row's
        // filter expression, not the last one.
        for (final String[] filter : FILTERS) {
            Button button = new Button(this);
            button.setText(filter[0]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyFilter(filter[1]);
                }
            });
            // Zero width with weight 1 splits the row evenly: with the three FILTERS rows each
            // button gets a third of the layout's width.
            layout_filters.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the preview running until a filter is chosen, when applyFilter
                // pauses it.
                mp.setLooping(true);
            }
        });
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        // Back to the splash as My Work goes: a new one, with the buttons the tap here slid out.
        Intent in = new Intent(this, SplashActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }

    private void applyFilter(final String filter) {
        // The wait text stays up until success finishes this activity or failure hides it again.
        txt_wait.setVisibility(View.VISIBLE);
        videoView.pause();
        // The same folder the slideshow service writes into; mkdirs does nothing when it already
        // exists.
        File dir = new File(Environment.getExternalStorageDirectory(), CreateVideoService.foldername);
        dir.mkdirs();
        // Named to the second with an English month abbreviation, and the -y argument lets ffmpeg
        // overwrite a file of the same name.
        final String outPath = new File(dir, "filter_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4").getAbsolutePath();
        // An argument list, so a path with spaces stays one argument
        final String[] cmd = {"ffmpeg", "-y", "-i", videoPath, "-vf", filter, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", outPath};
        // FFmpegCmd runs ffmpeg synchronously, so it gets a thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener is called from inside this synchronous run on the worker thread, so
                // each callback switches to the UI thread before touching views or starting
                // activities.
                FFmpegCmd.exec(cmd, 0, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(FilterActivity.this, VideoPlayActivity.class);
                                intent.putExtra("path", outPath);
                                intent.putExtra("pos", 1);
                                // The filtered copy opens with the path of the new file, not the
                                // source.
                                startActivity(intent);
                                // Finishing here means back from the player does not return to
                                // this filter screen.
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txt_wait.setVisibility(View.GONE);
                                Toast.makeText(FilterActivity.this, "failure", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // Progress is not shown; the wait text covers the whole run.
                    @Override
                    public void onProgress(float progress) {
                    }
                });
            }
        }).start();
    }
}
