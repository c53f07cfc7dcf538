/*
 * Lets the user choose how many seconds each photo is shown, from 1 to 10, and previews the total
 * length that follows. init reads the stored seconds and the number of selected images from
 * MyApplication to set both bars and both labels; moving the photo bar updates seconds, the total
 * label and the display-only total bar. Done writes seconds back through setSecond and returns
 * RESULT_OK, while back returns RESULT_CANCELED and saves nothing.
 */
package com.music.video.maker.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.music.video.maker.R;
import com.music.video.maker.utils.AdManager;
import com.music.video.maker.utils.MyApplication;

public class SpeedActivity extends AppCompatActivity {

    private ImageView image_back, btn_done;
    private TextView txt_total, txt_photo;
    private SeekBar total_seekbar,photo_seekbar;
    /**
     * Seconds per photo; the default of 2 is replaced in init by the stored value.
     */
    private int seconds=2;
    private MyApplication application;

    /**
     * Container that the native ad is loaded into.
     */
    private RelativeLayout native_layout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        init();
        click();
    }

    private void click() {



        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              setResult(RESULT_CANCELED);
              finish();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only Done stores the choice; leaving through back keeps the old value.
                application.setSecond(seconds);
                setResult(RESULT_OK);
                finish();
            }
        });
        // The total seekbar is display-only
        total_seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        photo_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // The bar runs 0–100, so integer division gives whole seconds 1–10, below 10
               // counting as 1. For example, 47 gives 4.
               seconds=Math.max(1, progress/10);
                // The total uses one fewer than the image count: 3 s with 5 images gives 12.
                int total= seconds*(application.getSelectedImages().size()-1);
                // Minutes and seconds, each two digits: 75 gives "01:15".
                txt_total.setText(String.format("%02d:%02d", (total / 60), (total % 60)));
                txt_photo.setText(seconds+" s");
                // Max is count × 10, so the bar fills seconds/10 of its length.
                total_seekbar.setProgress(seconds*application.getSelectedImages().size());
                Log.d("TAG", "onProgressChanged: "+seconds+"   "+total_seekbar.getProgress()+"    "+total_seekbar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void init() {
        application=MyApplication.getInstance();
        image_back = findViewById(R.id.image_back);
        btn_done = findViewById(R.id.btn_done);
        txt_total = findViewById(R.id.txt_total);
        txt_photo = findViewById(R.id.txt_photo);
        total_seekbar = findViewById(R.id.total_seekbar);
        photo_seekbar = findViewById(R.id.photo_seekbar);
        native_layout = findViewById(R.id.native_layout);

        // Cast to int, dropping any fraction of the stored value.
        seconds= (int) application.getSecond();

        // Max is the image count × 10, so a full bar matches 10 s per photo.
        total_seekbar.setMax(application.getSelectedImages().size()*10);
        // For example, 5 images at 2 s give progress 10 out of 50, a fifth of the bar.
        total_seekbar.setProgress((int) (application.getSelectedImages().size()*application.getSecond()));
        // Ten progress steps per second, so 2 s puts the bar at 20.
        photo_seekbar.setProgress((int) application.getSecond()*10);

        // Labels are set here directly because the change listener is attached only later, in
        // click, after init has run.
        int total= seconds*(application.getSelectedImages().size()-1);
        txt_total.setText(String.format("%02d:%02d", (total / 60), (total % 60)));
        txt_photo.setText(seconds+" s");
        photo_seekbar.setMax(100);
        // Loads a native ad into native_layout.
        AdManager.NativeAdCustom(this,native_layout);
    }
}
