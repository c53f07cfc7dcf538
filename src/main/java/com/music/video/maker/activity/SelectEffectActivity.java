/*
 * Shows a grid of effect themes to pick from, fetching the effect list once from a remote JSON
 * endpoint into the static gifArray and then saving each effect's GIF to external storage in the
 * background. onCreate reads the ad platform preference, then init builds the theme list from
 * THEMES values, sets up the GIF loader, and, when a network exists, either starts the fetch or
 * reuses gifArray; loadBanner then shows a banner for the chosen platform. setPosition records the
 * index that Done reads: Done stores that theme on the application and returns RESULT_OK, while
 * close or back restores the current theme and returns RESULT_CANCELED.
 */
package com.music.video.maker.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.arvin.gifloader.cache.DoubleCache;
import com.arvin.gifloader.cache.MemoryCache;
import com.arvin.gifloader.config.GifLoaderConfig;
import com.arvin.gifloader.core.GifLoader;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.music.video.maker.R;
import com.music.video.maker.adapter.MoviewThemeAdapter;
import com.music.video.maker.utils.Constant;
import com.music.video.maker.utils.Effectpojo;
import com.music.video.maker.utils.FileUtils;
import com.music.video.maker.utils.LoadAds;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.Preference;
import com.music.video.maker.utils.THEMES;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectEffectActivity extends AppCompatActivity {

    FrameLayout ad_view_container;
    LinearLayout banner_container;
    BannerView app_next_banner;
    private TextView  txt_title;
    private ArrayList<THEMES> list;
    private ImageView image_close, image_done;
    /**
     * Index into list that Done reads; it starts at 0, so pressing Done without a tap picks the
     * first THEMES value.
     */
    private int position = 0;
    private MyApplication application = MyApplication.getInstance();
    private RecyclerView recyclerview_effect;
    private MoviewThemeAdapter themeAdapter;
    LoadAds loadAds;
    String showPlateForm;
    private ProgressBar progressbar;
    private TextView no_internet;
    /**
     * Static, so it outlives this activity within the process. Once a fetch starts it is non-null,
     * and later openings reuse whatever it holds; a failed fetch sets it back to null.
     */
    public static ArrayList<Effectpojo> gifArray;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_effect);
        // Must be read before init runs, because loadBanner at the end of init calls
        // equalsIgnoreCase on it.
        showPlateForm = Preference.getShowPlateformAd(SelectEffectActivity.this);
        loadAds = LoadAds.getInstance(this);
        init();
        click();

    }

    private void click() {
        image_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position must lie within list, whose size is the number of THEMES constants.
                application.selectedTheme = list.get(position);
                setResult(RESULT_OK);
                finish();
            }
        });

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs the directory deletion on a new plain thread so the file work stays off the UI thread.
     */
    private void deleteThemeDir(final String path) {
        new Thread() {
            public void run() {
                FileUtils.deleteThemeDir(path);
            }
        }.start();
    }

    private void init() {


        // A copy of every THEMES constant in declaration order; position indexes into it.
        list = new ArrayList<>(Arrays.asList(THEMES.values()));

        image_close = findViewById(R.id.image_close);
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText("Effects");
        image_done = findViewById(R.id.image_done);
        recyclerview_effect = findViewById(R.id.recyclerview_effect);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3);
        recyclerview_effect.setLayoutManager(mGridLayoutManager);

        no_internet = findViewById(R.id.no_internet);
        final GifLoaderConfig config = new GifLoaderConfig();
        // A double cache built on a memory cache and this context, with 18 loader threads; the
        // GifLoader singleton is initialised before any adapter is set below.
        config.setCache(new DoubleCache(SelectEffectActivity.this, new MemoryCache())).setThreadCount(18);
        GifLoader.getInstance().init(config);
        progressbar = findViewById(R.id.progressbar);
        // When offline, no fetch runs and no adapter is set, so only the no_internet message
        // shows.
        if (isNetworkConnected()) {

            // Null means no fetch has started yet or the last one failed. Once non-null it is
            // reused, even while a fetch is still filling it.
            if (gifArray == null) {
                getselectEffect();
            } else {
                themeAdapter = new MoviewThemeAdapter(SelectEffectActivity.this, SelectEffectActivity.this);
                recyclerview_effect.setAdapter(themeAdapter);
            }

            no_internet.setVisibility(View.GONE);
        } else {
            no_internet.setVisibility(View.VISIBLE);
        }
        // The banner is loaded whether or not a network exists.
        loadBanner();
    }

    public void loadBanner() {
        // Each branch looks up only its own container; a value matching none of the three
        // platforms shows no banner.
        if (showPlateForm.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {
            ad_view_container = findViewById(R.id.ad_view_container);
            loadAds.loadAdaptiveBanner(SelectEffectActivity.this, ad_view_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.FACEBOOK_AD_KEY)) {
            banner_container = findViewById(R.id.banner_container);
            loadAds.loadFacebookBannerAd(banner_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.APP_NEXT_AD_KEY)) {
            app_next_banner = findViewById(R.id.app_next_banner);
            // Kept hidden until onAdLoaded shows it; onError hides it again.
            app_next_banner.setVisibility(View.GONE);
            loadAds.loadAppNextBannerAd(app_next_banner);
            app_next_banner.setBannerListener(new BannerListener() {
                @Override
                public void onError(AppnextError appnextError) {
                    super.onError(appnextError);
                    Log.e("Error ----->", appnextError.getErrorMessage());
                    app_next_banner.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(String s) {
                    super.onAdLoaded(s);
                    app_next_banner.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Counts as connected whenever an active network exists, without checking that network's
     * connection state.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Stores the grid index that the Done button later reads from list.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onBackPressed() {
        // The close button also ends up here, so both paths cancel in the same way.
        setResult(RESULT_CANCELED);
        // A tapped cell already set selectedTheme; without Done the theme in use stays.
        application.selectedTheme = THEMES.valueOf(application.getCurrentTheme());
        super.onBackPressed();
        // Applies a slide-down transition to the closing activity.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Shows the spinner and makes gifArray a non-null empty list before posting, so any later
     * opening reuses it instead of fetching again; the reply is handled by AsynchronouseData.
     */
    public void getselectEffect() {
        progressbar.setVisibility(View.VISIBLE);
        gifArray = new ArrayList<>();
        AsyncHttpClient client = new AsyncHttpClient();

        // The timeout is in milliseconds, so 60000 is one minute.
        client.setTimeout(60000);

        client.post(Constant.THEMES_URL, new AsynchronouseData());
    }

    /**
     * Receives the reply to the effects POST and fills gifArray from it. Both outcomes end by
     * setting a new adapter, so the grid is filled even when nothing was parsed.
     */
    class AsynchronouseData extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Decodes the body with the platform's default charset.
            String response = new String(responseBody);
            try {
                // Hidden before parsing, so the spinner goes away even if the JSON is malformed.
                progressbar.setVisibility(View.GONE);
                JSONObject jsonObject = new JSONObject(response);
                // Only a "stat" of "ok", in any case, fills the list; otherwise gifArray stays
                // empty and the adapter is still set.
                if (jsonObject.getString("stat").equalsIgnoreCase("ok")) {
                    // Each entry in photoset.photo must have title, id, url_o and url_m; a missing
                    // key throws, which ends the loop but keeps the effects already added.
                    JSONArray jsonArray = jsonObject.getJSONObject("photoset").getJSONArray("photo");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonOBJ = jsonArray.getJSONObject(i);
                        Effectpojo effect = new Effectpojo();
                        String name = jsonOBJ.getString("title");
                        // Example: "effect1" becomes "effect01". A title of this length without a
                        // non-digit followed by a digit stays as it is.
                        if (name.length() == 7) {
                            // Insert a zero between the letters and the digits of the title
                            String[] split = name.split("(?<=\\D)(?=\\d)");
                            if (split.length > 1) {
                                name = split[0] + 0 + split[1];
                            }
                        }
                        effect.setId(jsonOBJ.getString("id"));
                        effect.setName(name);
                        // url_o becomes the GIF address and url_m the preview image address.
                        effect.setGif(jsonOBJ.getString("url_o"));
                        effect.setImage(jsonOBJ.getString("url_m"));
                        gifArray.add(effect);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set after parsing, even if parsing failed, so the adapter sees whatever gifArray
            // holds.
            themeAdapter = new MoviewThemeAdapter(SelectEffectActivity.this, SelectEffectActivity.this);
            recyclerview_effect.setAdapter(themeAdapter);
            // Downloads start only after a successful reply, and only for the effects just parsed.
            DownloadEffectGif downloadEffectGif = new DownloadEffectGif();
            downloadEffectGif.execute();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Back to null, so the next opening fetches again.
            gifArray = null;
            progressbar.setVisibility(View.GONE);
            // The adapter is still set on failure, so the grid is built even though no fetch data
            // arrived.
            themeAdapter = new MoviewThemeAdapter(SelectEffectActivity.this, SelectEffectActivity.this);
            recyclerview_effect.setAdapter(themeAdapter);

        }
    }

    /**
     * In the background, walks gifArray, makes sure the download folder and its .nomedia file
     * exist, and starts a download for each effect whose GIF is not yet on disk. Every download
     * listener only logs, so no caller learns when a file is ready.
     */
    public class DownloadEffectGif extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            for (int i = 0; i < gifArray.size(); i++) {
                // The same folder path is built on every pass.
                String full_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/DownloadEffectGif/";
                File dir = new File(full_path);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // A .nomedia file tells Android's media scanner to skip this folder.
                File nomedia = new File(full_path + ".nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Files are named by effect id, for example id 123 gives 123.gif, and an existing
                // file is skipped, so a later run downloads only the missing ones.
                File file = new File(full_path + gifArray.get(i).getId() + ".gif");
                if (!file.exists()) {
                    PRDownloader.download(gifArray.get(i).getGif(), full_path, gifArray.get(i).getId() + ".gif")
                            .build()
                            .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                @Override
                                public void onStartOrResume() {
                                }
                            })
                            .setOnPauseListener(new OnPauseListener() {
                                @Override
                                public void onPause() {
                                }
                            })
                            .setOnCancelListener(new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            })
                            .setOnProgressListener(new OnProgressListener() {
                                @Override
                                public void onProgress(com.downloader.Progress progress) {
                                    // Integer arithmetic in whole percent: 250 of 1000 bytes gives
                                    // 25.
                                    long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                    Log.d("TAG", "onDownloadComplete2: " + progressPercent);
                                }
                            })
                            .start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    Log.d("TAG", "onDownloadComplete111222: don");
                                }

                                @Override
                                public void onError(com.downloader.Error error) {
                                    Log.d("TAG", "onDownloadComplete222: " + error.isConnectionError() + "  " + error.isServerError());
                                }
                            });
                }
            }

            // No result is needed, and there is no onPostExecute.
            return null;
        }
    }
}
