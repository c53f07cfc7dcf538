package com.music.video.maker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.R;
import com.music.video.maker.adapter.ImageEditAdapter;
import com.music.video.maker.utils.MyApplication;

/**
 * Grid of the selected pictures: reorder, remove, crop and add more. The edits go straight into
 * the application's selection; leaving, by Done or back, tells the preview to draw its frames again.
 */
public class ImageEditActivity extends AppCompatActivity {

    private ImageView image_back;
    private TextView txt_add;
    private TextView txt_done;
    private RecyclerView rvSelectedImages;
    private ImageEditAdapter imageEditAdapter;
    private MyApplication application;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        init();
        click();
    }

    private void click() {
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity keeps the selection when it comes from the preview.
                Intent intent = new Intent(ImageEditActivity.this, MainActivity.class);
                intent.putExtra(MainActivity.EXTRA_FROM_PREVIEW, true);
                startActivityForResult(intent, 101);
            }
        });
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                application.isEditModeEnable = false;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void init() {
        application = MyApplication.getInstance();
        image_back = findViewById(R.id.image_back);
        txt_add = findViewById(R.id.txt_add);
        txt_done = findViewById(R.id.txt_done);
        rvSelectedImages = findViewById(R.id.rvSelectedImages);
        rvSelectedImages.setLayoutManager(new GridLayoutManager(this, 2));
        imageEditAdapter = new ImageEditAdapter(this);
        rvSelectedImages.setAdapter(imageEditAdapter);
    }

    /** The edits are already in the selection, so leaving any way redraws the preview like Done. */
    @Override
    public void onBackPressed() {
        txt_done.performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the gallery (101) and the crop screen (200) change the selection in place.
        imageEditAdapter.notifyDataSetChanged();
    }
}
