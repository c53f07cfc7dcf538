/*
 * Asks for storage access and, once it is granted, starts LoadImageDataService and goes to the
 * destination chosen by the caller's pos extra. The Allow button triggers the request, and
 * onRequestPermissionsResult acts on the answer. For a video pick, onActivityResult forwards the
 * chosen file to FilterActivity. The toolbar home button and a back press both set Utills.home and
 * return to SplashActivity with CLEAR_TOP.
 */
package com.music.video.maker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.music.video.maker.R;
import com.music.video.maker.service.LoadImageDataService;
import com.music.video.maker.utils.Utills;

import java.util.ArrayList;
import java.util.List;

public class Permission_Activity extends BaseActivity {

    /**
     * Destination after the grant: 0 opens Image_Folder, 1 opens the system video picker and 2
     * opens MyWorkActivity; it is 0 when the extra is absent.
     */
    private int pos;
    private int read_storage;
    private int write_setting;
    Toolbar toolbar;
    /**
     * Request code that onActivityResult matches to recognise the video picker's answer.
     */
    private static final int SELECT_VIDEO = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Status bar colouring needs Lollipop, so older releases keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        pos = getIntent().getIntExtra("pos", 0);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utills.home = true;
            Intent in = new Intent(Permission_Activity.this, SplashActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
        }
        // Returns false for every item, including home after it has navigated.
        return false;
    }

    public void init() {
        setToolBar();
        tvAllow = findViewById(R.id.tvAllow);
        tvAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPermission();
            }
        });

    }

    TextView tvAllow;

    /**
     * Requests read and write storage together, with request code 101, only when read access is
     * denied; if read access is already granted, tapping Allow does nothing more.
     */
    private void initPermission() {
        read_storage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (read_storage == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void Get_CameraAndStorage_Permission() {
        List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write Storage");
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 1);
                }
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 1);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (getApplicationContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only the first result, read storage, is checked; an empty result array from an
            // interrupted request throws, and the catch below swallows it.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The service starts before navigating, whatever pos is.
                Intent intent = new Intent(this, LoadImageDataService.class);
                startService(intent);
                if (pos == 0) {
                    startActivity(new Intent(this, Image_Folder.class));
                    finish();
                } else if (pos == 1) {
                    Intent pickVideo = new Intent(Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    // This screen stays open so the picker's result can come back to
                    // onActivityResult.
                    startActivityForResult(pickVideo, SELECT_VIDEO);
                } else if (pos == 2) {
                    startActivity(new Intent(this, MyWorkActivity.class));
                    finish();
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Like the splash: a picked video goes on to FilterActivity; an OK result without a usable
        // path just closes this screen.
        if (requestCode == SELECT_VIDEO && resultCode == RESULT_OK) {
            // The uCrop FileUtils helper turns the picked content Uri into a file path; a null
            // intent or a null Uri counts as no path.
            String path = data == null || data.getData() == null ? null : com.yalantis.ucrop.util.FileUtils.getPath(this, data.getData());
            if (path != null)
                startActivity(new Intent(this, FilterActivity.class).putExtra("VideoPath", path));
            finish();
        }
    }

    public void setToolBar() {
        setTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public void onBackPressed() {
        Utills.home = true;
        Intent in = new Intent(Permission_Activity.this, SplashActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
        finish();
    }
}
