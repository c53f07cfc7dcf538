/*
 * Shows a three-column grid of device images found under the saved video folder path and lets the
 * user pick them before moving on to effect playback. onCreate reads the ad platform preference.
 * init then queries MediaStore for the images, removes leftover output, fetches the effect list
 * once per process and loads a banner. The grid itself is built by setImage after a 1.5-second
 * delay. Selection state lives in the shared MyApplication object, so the Done label, onResume and
 * the Done button all read its selected-image count. When started with EXTRA_FROM_PREVIEW, the
 * screen returns a result to its caller instead of launching PlayEffectVideoActivity.
 */
package com.music.video.maker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.music.video.maker.R;
import com.music.video.maker.adapter.GalleryDataAdapter;
import com.music.video.maker.service.LoadImageDataService;
import com.music.video.maker.utils.Constant;
import com.music.video.maker.utils.Effect;
import com.music.video.maker.utils.FileUtils;
import com.music.video.maker.utils.LoadAds;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.Preference;
import com.music.video.maker.utils.pictureFacer;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Its presence, not its value, marks a launch from the preview screen; init tests it with
     * hasExtra.
     */
    public static final String EXTRA_FROM_PREVIEW = "extra_from_preview";
    /**
     * Effect list shared by every instance; AsynchronouseData fills it, and once it is non-empty
     * init stops fetching again.
     */
    public static ArrayList<Effect> effects = new ArrayList<Effect>();
    /**
     * Effect identifiers; onSuccess replaces this array with the effect_number of each entry in
     * effects, so the eight defaults hold only until a fetch succeeds.
     */
    public static String[] name = {"effect1",
            "effect2", "effect3", "effect4", "effect5", "effect6", "effect7", "effect8"};
     LinearLayout banner_container;
    /**
     * Ad platform key read from Preference in onCreate; loadBanner compares it with the Constant
     * keys, ignoring case.
     */
    String showPlateForm;
    public boolean isFromPreview = false;
    private GalleryDataAdapter galleryDataAdapter;
    private ImageView image_back;
    private RecyclerView all_image_recyclerview;
    public MyApplication application;
    private TextView txt_done;
    private ProgressBar progressbar;
    /**
     * Images shown in the grid, in reversed query order once getAllImagesByFolder has run.
     */
    ArrayList<pictureFacer> allpictures;
    private String folderPath;
    /**
     * Upper bound on how many MediaStore rows getAllImagesByFolder reads.
     */
    private int no_pic;
    LoadAds loadAds;
    private Gson gson = new Gson();
    BannerView app_next_banner;
    FrameLayout ad_view_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showPlateForm = Preference.getShowPlateformAd(this);
        loadAds = LoadAds.getInstance(this);
        init();
        click();
    }

    private void click() {
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "onClick: " + isFromPreview);
                // Opened normally, back behaves as the system back; opened from preview, the
                // caller receives RESULT_CANCELED.
                if (!isFromPreview) {
                    MainActivity.super.onBackPressed();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs at least four selected images; with exactly three, only the toast is
                // shown.
                if (application.getSelectedImages().size() > 3) {
                    new PlayEffectVideoActivity();
                    // From preview the caller receives only RESULT_OK, since the selection is kept
                    // in the application object; otherwise PlayEffectVideoActivity opens with a
                    // slide-up transition.
                    if (isFromPreview) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Intent intent = new Intent(MainActivity.this, PlayEffectVideoActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please select more than 3 images", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void init() {
        allpictures = new ArrayList<pictureFacer>();
        folderPath = Preference.getVideoPath(this);
        no_pic = Preference.getPicCount(this);
        application = MyApplication.getInstance();
        image_back = findViewById(R.id.image_back);
        txt_done = findViewById(R.id.txt_done);
        all_image_recyclerview = findViewById(R.id.all_image_recyclerview);
        // Must be set before the next check, which decides whether the application's arrays are
        // reset.
        isFromPreview = (getIntent().hasExtra(EXTRA_FROM_PREVIEW));
        // Only a normal launch calls initializeArray; a launch from preview leaves the
        // application's arrays as they were.
        if (!isFromPreview) {
            application.initializeArray();
        }
        // allpictures was just assigned a new empty list, so this query runs on every init.
        if (allpictures.isEmpty())
            allpictures = getAllImagesByFolder(folderPath);
        progressbar = findViewById(R.id.progressbar);
        progressbar.setVisibility(View.VISIBLE);

        // The grid is attached 1.5 seconds later on the main thread while the progress bar shows;
        // setImage hides the bar.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setImage();
            }
        }, 1500);
        txt_done.setText("(" + application.getSelectedImages().size() + ") Done");

        // The effect list is static, so it is fetched only while it is still empty.
        if (effects.size() == 0) {
            getRelatedItem();
        }
        // Removes FileUtils.frameFile if a previous run left it behind.
        if (FileUtils.frameFile.exists()) {
            FileUtils.frameFile.delete();
        }

        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/VideoMaker/textimages");
        if (dir.exists())
            dir.delete();

        // Asks the media scanner to rescan the external storage root, using the scan-file action
        // on KitKat and later and the media-mounted broadcast before that; a RuntimeException from
        // either is ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                sendBroadcast(scanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } catch (RuntimeException e) {
        }
        loadBanner();
    }

    /**
     * Matches images whose MediaStore DATA path contains the given path anywhere, because the LIKE
     * pattern wraps it in percent signs.
     */
    public ArrayList<pictureFacer> getAllImagesByFolder(String path) {
        Log.d("Data", "getAllImagesByFolder: =======>" + path);

        ArrayList<pictureFacer> images = new ArrayList<>();
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
        Cursor cursor = getContentResolver().query(imagesUri, projection, MediaStore.Images.Media.DATA + " like ? ", new String[]{"%" + path + "%"}, null);
        try {
            // The do-while reads the current row before checking the limit, so one row is always
            // taken when any match. moveToNext then advances the position; with no_pic 3, rows 0,
            // 1 and 2 are read and the loop stops at position 3.
            if (cursor.moveToFirst()) do {
                pictureFacer pic = new pictureFacer();
                pic.setPicturName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                pic.setPicturePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                pic.setPictureSize(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
                images.add(pic);
                cursor.moveToNext();

            } while (!cursor.isAfterLast() && cursor.getPosition() < no_pic);
            // reverse the query order
            ArrayList<pictureFacer> reSelection = new ArrayList<>();
            // Walks from the last index down to 0, so rows A, B, C come out as C, B, A.
            for (int i = images.size() - 1; i > -1; i--) {
                reSelection.add(images.get(i));
            }
            images = reSelection;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return images;
    }

    /**
     * Picks one banner source from showPlateForm; a key matching none of the three Constant values
     * loads no banner.
     */
    public void loadBanner() {
        if (showPlateForm.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {
            ad_view_container = findViewById(R.id.ad_view_container);
            loadAds.loadAdaptiveBanner(MainActivity.this, ad_view_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.FACEBOOK_AD_KEY)) {
            banner_container = findViewById(R.id.banner_container);
            loadAds.loadFacebookBannerAd(banner_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.APP_NEXT_AD_KEY)) {
            app_next_banner = findViewById(R.id.app_next_banner);
            // The AppNext banner stays hidden until onAdLoaded and is hidden again on error, so a
            // failed load leaves no empty slot on screen.
            app_next_banner.setVisibility(View.GONE);
            loadAds.loadAppNextBannerAd(app_next_banner);

            app_next_banner.setBannerListener(new BannerListener() {
                @Override
                public void onError(AppnextError error) {
                    super.onError(error);
                    Log.e("Error ----->", error.getErrorMessage());
                    app_next_banner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(String bannerID) {
                    super.onAdLoaded(bannerID);
                    app_next_banner.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Lets other code update the Done label with a new count in the same format init uses; for
     * example, 5 gives (5) Done.
     */
    public void setSelectedData(int size) {
        txt_done.setText("(" + size + ") Done");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There is an adapter to refresh only after setImage has run; the grid and the Done count
        // are redrawn from the shared selection, and any error while reading it is ignored.
        if (galleryDataAdapter != null) {
            galleryDataAdapter.notifyDataSetChanged();
            try {
                txt_done.setText("(" + application.getSelectedImages().size() + ") Done");
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posts to Constant.EFFECTS_URL with a 60 000 ms timeout; the answer arrives in
     * AsynchronouseData.
     */
    public void getRelatedItem() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.post(Constant.EFFECTS_URL, new AsynchronouseData());
    }

    /**
     * Runs from the delayed handler in init and binds allpictures, as it is at that moment, to a
     * new adapter on a three-column grid.
     */
    public void setImage() {
        progressbar.setVisibility(View.GONE);
        Log.d("TAG", "onPostExecute: " + LoadImageDataService.images.size());
        galleryDataAdapter = new GalleryDataAdapter(this, allpictures);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3);
        all_image_recyclerview.setLayoutManager(mGridLayoutManager);
        all_image_recyclerview.setAdapter(galleryDataAdapter);
    }

    /**
     * Turns the server's JSON array of effects into Effect objects in the static effects list,
     * then rebuilds name from that list.
     */
    class AsynchronouseData extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Decoded with the platform default charset.
            String response = new String(responseBody);
            JSONArray effectArray;
            try {
                effectArray = new JSONArray(response);

                for (int j = 0; j < effectArray.length(); j++) {
                    JSONObject effectJson = effectArray.getJSONObject(j);
                    Effect effect = new Effect();
                    effect.setEffect_img(effectJson.getString("effect_img"));
                    effect.setEffect_number(effectJson.getString("effect_number"));
                    effect.setEffect_name(effectJson.getString("effect_name"));
                    Log.e("TAG", "categoryitemdata1 :" + effectJson.getString("effect_img") + " " + effectJson.getString("effect_number") + " " + effectJson.getString("effect_name"));
                    effects.add(effect);
                }
                // Stored before the placeholder below is inserted, so the video data holds only
                // the server entries.
                Preference.setVideoData(getApplicationContext(), gson.toJson(effects));
                // Placeholder with effect_number 0 at index 0; with three server effects, effects
                // grows to size 4 and name becomes 0 followed by the three server numbers.
                Effect effect = new Effect();
                effect.setEffect_number("0");
                effects.add(0, effect);

            } catch (JSONException e) {
                // A parse error leaves the entries added so far in effects, without the
                // placeholder; the steps below still save and index them.
                e.printStackTrace();
            }
            // Saved after the insertion, so the image data includes the placeholder.
            Preference.setImageData(getApplicationContext(),gson.toJson(effects));
            name = new String[effects.size()];
            for (int j = 0; j < effects.size(); j++) {
                name[j] = effects.get(j).getEffect_number();
                Log.d("TAG", "onSuccess: " + name[j]);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed request only logs, so effects stays empty and the next init fetches again.
            Log.d("TAG", "onFailure: " + error);
        }
    }
}
