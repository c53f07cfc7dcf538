/*
 * Lets the user pick a GIF from a three-column grid and returns the choice to the caller as an
 * activity result. The adapter is given this activity: setPosition records the picked index, which
 * the done button returns under "pos", and getGif reads the current GIF from the shared
 * application object. Closing or pressing back returns a cancelled result with a slide-down
 * transition.
 */
package com.music.video.maker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.R;
import com.music.video.maker.adapter.GifAdapter;
import com.music.video.maker.utils.LoadAds;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.Preference;

public class GifSelectActivity extends AppCompatActivity {

    private TextView txt_title;
    private ImageView image_done, image_close;
    private RecyclerView recyclerview_effect;


    /**
     * Stays 0 unless setPosition is called, so pressing done without a pick returns index 0.
     */
    private int position = 0;
    private MyApplication application;
    RelativeLayout adLayout;
    LoadAds loadAds;
    String showPlateForm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_effect);
        showPlateForm = Preference.getShowPlateformAd(this);
        loadAds=LoadAds.getInstance(this);
        init();
        click();
    }

    private void click() {
        image_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns RESULT_OK with the index under "pos", without the slide-down animation
                // that back uses.
                Intent intent = new Intent();
                intent.putExtra("pos", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed, so close and back give the same cancelled result
                // and animation.
                onBackPressed();
            }
        });
    }


    private void init() {
        application = MyApplication.getInstance();
        adLayout = findViewById(R.id.adLayout);
        // The ad container is always hidden on this screen.
        adLayout.setVisibility(View.GONE);
        image_close = findViewById(R.id.image_close);

        txt_title = findViewById(R.id.txt_title);
        txt_title.setText("Gif");

        image_done = findViewById(R.id.image_done);
        recyclerview_effect = findViewById(R.id.recyclerview_effect);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerview_effect.setLayoutManager(manager);
        // The adapter receives this activity, which gives it access to setPosition and getGif.
        GifAdapter adapter = new GifAdapter(this);
        recyclerview_effect.setAdapter(adapter);

    }

    public void setPosition(int pos) {
        position = pos;
    }

    @Override
    public void onBackPressed() {
        // Set before super, because super finishes the activity and the result must already be in
        // place.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        // Called after the finish so that the slide-down animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    public int getGif() {
        // Read from the application singleton, so it reflects state shared across screens rather
        // than this screen's position field.
        return application.getGif();
    }
}
