/*
 * Shows one image from the "path" extra and lets the user crop it with uCrop or preview it
 * rotated. A crop writes a file into a crop folder on external storage and shows it. It also marks
 * the shared application as cropped and replaces the matching entry in the application's selected
 * images with the cropped path. Rotation only changes the preview; no file is written. Done and
 * back return OK or cancelled with no data, so callers read the outcome from the shared
 * application state.
 */
package com.music.video.maker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.music.video.maker.R;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.pictureFacer;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class ImageCropActivity extends AppCompatActivity {


    private Button img_crop;
    private ImageView original_img;
    private ImageView image_back;
    private TextView txt_done;
    private ImageView img_rotate;
    private MyApplication application;
    private String path;
    /**
     * Stays -1 when MediaStore has no row for the path. Otherwise the stored orientation becomes
     * the starting angle.
     */
    int orientation = -1;
    /**
     * Preview rotation state. Only 0, 90, 180, 270 and 360 match a branch of the rotate handler.
     */
    int angle = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        init();
        click();
    }

    private void click() {
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back still returns cancelled after a crop, but the change made to the selected
                // images in onActivityResult has already happened and remains.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        img_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File sourceFile = new File(path);
                // The folder is created before the output file is named inside it.
                new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/crop").mkdir();
                // The output keeps the source file name, so two sources with the same name crop to
                // the same output file.
                File croppedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/crop", sourceFile.getName());
                Log.d("TAG", "onClick: " + sourceFile.getAbsolutePath() + "   " + croppedFile.getAbsolutePath());
                // The result comes back to onActivityResult under UCrop.REQUEST_CROP.
                UCrop.of(Uri.fromFile(sourceFile), Uri.fromFile(croppedFile)).start(ImageCropActivity.this);
            }
        });


        img_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "onClick: " + orientation);
                // Each click decodes the file at path again, so the rotation applied is the whole
                // target angle, not a step added to the last preview. A crop shown in the view is
                // also replaced by the rotated source.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                final Matrix matrix = new Matrix();
                // Tracing from angle 0, clicks show 90, 180, 270, then 360 and 0, both upright,
                // then 90 again. Starting from a stored orientation of 90, the first click shows
                // 180. Any other angle matches no branch, and the click changes nothing.
                if (angle == 0) {
                    matrix.postRotate(90);
                    final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    original_img.setImageBitmap(rotatedBitmap);
                    angle = 90;
                } else if (angle == 90) {
                    matrix.postRotate(180);
                    final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    original_img.setImageBitmap(rotatedBitmap);
                    angle = 180;
                } else if (angle == 180) {
                    matrix.postRotate(270);
                    final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    original_img.setImageBitmap(rotatedBitmap);
                    angle = 270;
                } else if (angle == 270) {
                    matrix.postRotate(360);
                    final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    original_img.setImageBitmap(rotatedBitmap);
                    angle = 360;
                } else if (angle == 360) {
                    matrix.postRotate(0);
                    final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
                    original_img.setImageBitmap(rotatedBitmap);
                    angle = 0;
                }
            }
        });
    }

    private void init() {
        application = MyApplication.getInstance();
        // Must be non-null. It is used as the query argument, decoded for rotation and wrapped in
        // a File for cropping.
        path = getIntent().getStringExtra("path");

        String[] projection = {MediaStore.Images.Media.ORIENTATION};
        // If the query returns null or no row, orientation stays -1 and angle stays 0.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                orientation = cursor.getInt(cursor.getColumnIndex(projection[0]));
            }
            cursor.close();
        }
        if (orientation != -1) {
            // The orientation, in degrees, becomes the angle, so rotation continues from how the
            // image is stored.
            angle = orientation;
        }
        image_back = findViewById(R.id.image_back);
        original_img = findViewById(R.id.original_img);
        img_crop = findViewById(R.id.img_crop);
        img_rotate = findViewById(R.id.img_rotate);
        txt_done = findViewById(R.id.txt_done);
        // Glide loads the preview asynchronously, so the view may still be empty right after init
        // returns.
        Glide.with(this).load(path).into(original_img);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the crop request enters here, whether or not it succeeded. Exceptions in
        // the block are swallowed, and one thrown after the crop flag is set leaves it true.
        if (requestCode == UCrop.REQUEST_CROP) {
            try {
                final Uri resultUri = UCrop.getOutput(data);
                final File croppedFile = new File(resultUri.getPath());
                application.crop = true;
                Glide.with(this).load(croppedFile.getAbsolutePath()).into(original_img);
                Log.d("TAG", "onActivityResult: " + croppedFile.getAbsolutePath());
                pictureFacer source = new pictureFacer();
                source.setPicturePath(path);
                // The lookup relies on pictureFacer equality using a new object with only the path
                // set. Only the first match, found by indexOf, is replaced: it keeps its list
                // position and its old duplicate path but gets the cropped path.
                if (application.getSelectedImages().contains(source)) {
                    int pos = application.getSelectedImages().indexOf(source);
                    pictureFacer facer = new pictureFacer();
                    facer.setPicturePath(croppedFile.getAbsolutePath());
                    facer.setDuplicatePath(application.getSelectedImages().get(pos).getDuplicatePath());
                    application.getSelectedImages().set(pos, facer);
                }
                // Let the media scanner pick up the cropped file
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(resultUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    // Before KitKat, the media-mounted broadcast with the result Uri is sent
                    // instead.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, resultUri));
                }
            } catch (Exception e) {

            }
        }
    }
}
