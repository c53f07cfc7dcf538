/*
 * Backs the effect-picker grid with the shared static list MainActivity.effects, where row 0 is a
 * fixed "none" tile and every other row shows a Glide thumbnail plus a download overlay while that
 * effect's zip is absent from external storage. Tapping a thumbnail stores the choice in both the
 * activity and MyApplication, then rebinds every row so the checkboxes follow the selection.
 * Tapping the overlay stores the same choice and then calls unzipFile, which reads the effect
 * number back from application.getGif(); so setGif must come first. unzipFile builds a progress
 * dialog, downloads <number>.zip with PRDownloader into that effect's folder, unzips it there and
 * rebinds the grid. build() must run before the download starts, because the download listeners
 * read the dialog fields it fills.
 */
package com.music.video.maker.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.bumptech.glide.Glide;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.music.video.maker.R;
import com.music.video.maker.activity.GifSelectActivity;
import com.music.video.maker.activity.MainActivity;
import com.music.video.maker.utils.ConnectionDetector;
import com.music.video.maker.utils.Constant;
import com.music.video.maker.utils.Decompress;
import com.music.video.maker.utils.Effect;
import com.music.video.maker.utils.LoadAds;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.Preference;

import java.io.File;
import java.io.IOException;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.Holder> {
    int lastPos = 0;
    /**
     * Read once in the constructor. loadBanner compares it without regard to case to pick which of
     * three banner containers gets an ad.
     */
    String showPlateForm;
    LoadAds loadAds;
    LinearLayout banner_container;
    FrameLayout ad_view_container;
    BannerView app_next_banner;
    private LayoutInflater inflater;
    private MyApplication application;
    /**
     * This field and the next three are replaced on every build() call. The download listeners
     * read them when a callback fires, so they always act on the most recently built dialog.
     */
    private View dialogView;
    private TextView downloadtext;
    private ProgressBar progressBar;
    private AlertDialog alertDialog;
    GifSelectActivity activity;

    public GifAdapter(GifSelectActivity activity) {
        this.activity = activity;
        this.application = MyApplication.getInstance();
        inflater = LayoutInflater.from(this.activity);
        showPlateForm = Preference.getShowPlateformAd(this.activity);
        loadAds = LoadAds.getInstance(this.activity);
    }

    /**
     * The count comes straight from the static shared list and the adapter keeps no copy, so any
     * change to MainActivity.effects needs a notify call to show up.
     */
    public int getItemCount() {
        return MainActivity.effects.size();
    }

    public Effect getItem(int i) {
        return MainActivity.effects.get(i);
    }

    public void onBindViewHolder(final Holder holder, final int pos) {
        final Effect effect = getItem(pos);
        Log.d("TAG", "onBindViewHolder: " + effect.getEffect_img());
        // Position 0 is the "none" entry: white background, a fixed drawable and never a download
        // overlay.
        if (pos == 0) {
            holder.ivDownload.setVisibility(View.GONE);
            holder.ivThumb.setBackgroundColor(Color.WHITE);
            holder.ivThumb.setImageResource(R.drawable.none);

        } else {
            Glide.with(activity)
                    .load(effect.getEffect_img())
                    .into(holder.ivThumb);
            holder.ivThumb.setBackgroundColor(Color.BLACK);
            // Same folder layout that unzipFile writes. For example, effect number "5" gives
            // <external>/VideoMaker/5/, and the zip checked below is
            // <external>/VideoMaker/5/5.zip.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/" + effect.getEffect_number() + "/";

            // Show the download button until the effect's zip is stored locally
            File file = new File(path + effect.getEffect_number() + ".zip");
            if (!file.exists()) {
                holder.ivDownload.setVisibility(View.VISIBLE);
            } else {
                holder.ivDownload.setVisibility(View.GONE);
            }
        }
        // The checkbox is set only when the effect number, parsed as an int, equals the activity's
        // current gif. Integer.parseInt throws NumberFormatException for a non-numeric number, and
        // this runs for row 0 as well.
        holder.cbSelect.setChecked(Integer.parseInt(effect.getEffect_number()) == activity.getGif());

        // notifyDataSetChanged rebinds all rows, so each checkbox is checked again against the new
        // selection.
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.setPosition(pos);
                application.setGif(Integer.parseInt(effect.getEffect_number()));
                notifyDataSetChanged();
            }
        });


        // setGif has to run before unzipFile, since unzipFile builds every path and the URL from
        // application.getGif().
        holder.ivDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.setPosition(pos);
                application.setGif(Integer.parseInt(effect.getEffect_number()));
                unzipFile();
            }
        });
    }

    /**
     * Does nothing without a connection. It makes the effect folder and a .nomedia marker, asks
     * for a media scan, and downloads and unzips the zip only if it is not already stored. mkdir
     * creates only the last directory, so <external>/VideoMaker must already exist for the folder
     * to be made.
     */
    public void unzipFile() {
        if (new ConnectionDetector(activity).isConnectingToInternet()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/" + application.getGif() + "/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdir();

            }
            // Keep the effect files out of the media gallery
            File nomedia = new File(path + ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Requests a media scan of the external storage root: the scan-file action on KitKat
            // and later, and the media-mounted broadcast before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                activity.sendBroadcast(intent);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            dir.listFiles();
            final File zipfile = new File(path + application.getGif() + ".zip");
            Log.d("TAG", "unzipFile: " + application.getGif() + "   " + zipfile.getAbsolutePath());
            // When the zip already exists, nothing is downloaded or unzipped and no dialog
            // appears.
            if (!zipfile.exists()) {
                // Creates the dialog and its progress views before the request starts, so the
                // start and progress callbacks find non-null fields.
                build();
                // The URL and file name both come from the effect number. For example, gif 5
                // fetches BASE_URL + "5.zip" and saves it as <external>/VideoMaker/5/5.zip.
                PRDownloader.download(Constant.BASE_URL + application.getGif() + ".zip", path, application.getGif() + ".zip")
                        .build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                                // The dialog is shown both on the first start and on each resume.
                                if (alertDialog != null) {
                                    alertDialog.show();
                                }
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
                            public void onProgress(Progress progress) {
                                // Download progress in percent
                                long progressPercent = progress.currentBytes * 100 / progress.totalBytes;
                                if (progressBar != null) {
                                    progressBar.setMax(100);
                                    progressBar.setProgress((int) progressPercent);
                                }
                                if (downloadtext != null) {
                                    downloadtext.setText(progressPercent + "");
                                }
                                Log.d("TAG", "onDownloadComplete2: " + progressPercent);

                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }
                                // Extracts into the same effect folder and leaves the zip in
                                // place, so later binds find the file and hide that row's download
                                // overlay.
                                new Decompress(zipfile.getAbsolutePath(), path).unzip();

                                if (MainActivity.effects != null) {
                                    Effect effect = new Effect();
                                    effect.setEffect_number(String.valueOf(application.getGif()));

                                    if (MainActivity.effects.contains(effect)) {
                                        MainActivity.effects.get(MainActivity.effects.indexOf(effect)).getEffect_name();
                                    }
                                }
                                // Rebinding is what makes the download overlay vanish for the
                                // finished effect.
                                notifyDataSetChanged();
                                Log.d("TAG", "onDownloadComplete111222: " + zipfile.getParent());
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // On failure the dialog is closed and a short "Error" toast is
                                // shown. The connection or server flags are only logged.
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }
                                Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                                Log.d("TAG", "onDownloadComplete222: " + error.isConnectionError() + "  " + error.isServerError());

                            }
                        });
            } else {
                if (MainActivity.effects != null) {
                    Effect effect = new Effect();
                    effect.setEffect_number(String.valueOf(application.getGif()));

                    if (MainActivity.effects.contains(effect)) {
                        MainActivity.effects.get(MainActivity.effects.indexOf(effect)).getEffect_name();
                    }
                }
            }

        }
    }

    /**
     * Inflates the download dialog, keeps its progress views and ad containers in fields, and
     * creates the dialog without showing it. loadBanner runs after the containers are looked up,
     * because it loads into them.
     */
    private void build() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        dialogView = inflater.inflate(R.layout.dialog, null);
        downloadtext = dialogView.findViewById(R.id.downloadtext);
        progressBar = dialogView.findViewById(R.id.progressbar);
        TextView dowTxt = dialogView.findViewById(R.id.dowtxt);
        ad_view_container = dialogView.findViewById(R.id.ad_view_container);
        banner_container = dialogView.findViewById(R.id.banner_container);
        app_next_banner = dialogView.findViewById(R.id.app_next_banner);
        alertDialog = dialogBuilder.setView(dialogView).create();
        loadBanner();
        // A transparent window background means only the inflated layout's own drawing shows.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Loads a banner into exactly one container chosen by showPlateForm. A value that matches none
     * of the three keys loads no banner.
     */
    public void loadBanner() {
        if (showPlateForm.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {
            loadAds.loadAdaptiveBanner(activity, ad_view_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.FACEBOOK_AD_KEY)) {
            loadAds.loadFacebookBannerAd(banner_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.APP_NEXT_AD_KEY)) {
            // This banner stays hidden until its listener reports a loaded ad, and it is hidden
            // again on error.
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
                public void onAdLoaded(String placementID) {
                    super.onAdLoaded(placementID);
                    app_next_banner.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Every row uses the same item layout. The viewType argument is not used.
     */
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_gif, viewGroup, false));
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView ivThumb;
        private CheckBox cbSelect;
        private FrameLayout ivDownload;

        public Holder(View view) {
            super(view);
            cbSelect = view.findViewById(R.id.cbSelect);
            ivThumb = view.findViewById(R.id.ivThumb);
            ivThumb.setScaleType(ImageView.ScaleType.FIT_XY);
            ivThumb.setBackgroundColor(Color.BLACK);
            ivDownload = view.findViewById(R.id.ivDownload);

            // Square cells, three per screen width
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Square cells sized to a third of the screen width. For example, a 1080-pixel-wide
            // screen gives 360-pixel cells, and the download overlay below gets the same size.
            ivThumb.getLayoutParams().height = metrics.widthPixels / 3;
            ivThumb.getLayoutParams().width = metrics.widthPixels / 3;
            ivThumb.invalidate();

            ivDownload.getLayoutParams().height = metrics.widthPixels / 3;
            ivDownload.getLayoutParams().width = metrics.widthPixels / 3;
            ivDownload.invalidate();


        }
    }
}
