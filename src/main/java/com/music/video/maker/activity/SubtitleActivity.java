/*
 * Burns each selected picture's caption text into a copy of that picture, using a size, font,
 * style and position picked on this screen, and saves the result as a PNG under the
 * VideoMaker/textimages folder on external storage. onCreate reads the ad platform preference,
 * init binds views, adapters and banners, and click wires listeners whose only job is to record
 * choices in the fields txtsize, font, style, gravity and row. Nothing is rendered until the done
 * button starts LongOperation. That task walks the shared application.getSelectedImages() list,
 * draws the text with writeTextOnDrawable, writes it with storeImage, and replaces each rendered
 * entry. The screen then finishes with RESULT_OK.
 */
package com.music.video.maker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.music.video.maker.R;
import com.music.video.maker.adapter.SubtitleAdapter;
import com.music.video.maker.adapter.SubtitleFontAdapter;
import com.music.video.maker.utils.Constant;
import com.music.video.maker.utils.LoadAds;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.Preference;
import com.music.video.maker.utils.ScalingUtilities;
import com.music.video.maker.utils.pictureFacer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class SubtitleActivity extends AppCompatActivity {
    private ImageView image_back;
    private SeekBar seek_text;
    private RecyclerView font_recyclerview;
    private MyApplication application;
    private ImageView btn_done;
    private ImageView img_gradient, img_bold, img_shadow, image_italic;
    /**
     * step, max and min map the seek bar onto a text size: setMax gets (80 - 50) / 1 = 30, so
     * progress 0 to 30 gives txtsize 50 to 80.
     */
    int step = 1;
    int max = 80;
    int min = 50;

    private ImageView img_left_bottom, imag_bottom_center, image_right_bottom, image_left_top, image_top_center, image_top_right, image_center;

    private TextView txt_position, txt_font, txt_style;
    private LinearLayout layout_font, layout_style, layout_position;
    private SubtitleAdapter subtitleAdapter;
    private SubtitleFontAdapter fontAdapter;
    Random random = new Random();

    private LinearLayout progress_layout;
    /**
     * Static, so the selected font index is shared by every instance; it is written together with
     * font in setTextStickerTypeface.
     */
    public static int position = -1;

    /**
     * 0 means plain text, 1 gradient, 2 bold, 3 red shadow and 4 italic, as set by the style
     * buttons and read in writeTextOnDrawable.
     */
    private int style = 0;
    /**
     * Starts at min, which is the size for seek progress 0.
     */
    private int txtsize = 50;
    private RecyclerView subtitile_recyclerview;
    /**
     * gravity picks the column (1 left, 2 centre, 3 right) and row picks the line (1 top, 2
     * middle, 3 bottom); the defaults 2 and 3 mean bottom centre.
     */
    private int gravity = 2;
    private int row = 3;
    /**
     * An empty value means the default typeface; otherwise it is a file name looked up under the
     * assets folder "text/".
     */
    private String font = "";
    /**
     * Compared case-insensitively against the three ad keys; a value matching none of them loads
     * no banner.
     */
    String showPlateForm;
    LoadAds loadAds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subtitle);
        // showPlateForm and loadAds must be set before init, because init calls loadBanner and
        // loadBanner2, which read both.
        showPlateForm = Preference.getShowPlateformAd(this);
        loadAds = LoadAds.getInstance(this);

        // init must run before click, since click sets listeners on the views that init looks up.
        init();
        click();

    }

    /**
     * Loads a banner into the first container set, for whichever of the AdMob, Facebook or AppNext
     * keys matches showPlateForm.
     */
    public void loadBanner() {

        if (showPlateForm.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {
            FrameLayout adContainerView = findViewById(R.id.adView);
            loadAds.loadAdaptiveBanner(this, adContainerView);
        } else if (showPlateForm.equalsIgnoreCase(Constant.FACEBOOK_AD_KEY)) {
            LinearLayout banner_container = findViewById(R.id.banner_container);
            loadAds.loadFacebookBannerAd(banner_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.APP_NEXT_AD_KEY)) {
            BannerView mAdView = findViewById(R.id.app_next_banner);
            // The AppNext banner stays hidden until onAdLoaded shows it, and is hidden again on
            // error, so a failed load leaves no empty space.
            mAdView.setVisibility(View.GONE);
            loadAds.loadAppNextBannerAd(mAdView);
            mAdView.setBannerListener(new BannerListener() {
                @Override
                public void onError(AppnextError appnextError) {
                    super.onError(appnextError);
                    mAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(String bannerPlacementID) {
                    super.onAdLoaded(bannerPlacementID);
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Same platform choice as loadBanner, but for the second set of container ids, so the screen
     * can show two banners.
     */
    public void loadBanner2() {

        if (showPlateForm.equalsIgnoreCase(Constant.ADMOB_AD_KEY)) {
            FrameLayout adContainerView = findViewById(R.id.adView2);
            loadAds.loadAdaptiveBanner(this, adContainerView);
        } else if (showPlateForm.equalsIgnoreCase(Constant.FACEBOOK_AD_KEY)) {
            LinearLayout banner_container = findViewById(R.id.banner_container2);
            loadAds.loadFacebookBannerAd(banner_container);
        } else if (showPlateForm.equalsIgnoreCase(Constant.APP_NEXT_AD_KEY)) {
            BannerView mAdView = findViewById(R.id.app_next_banner2);
            mAdView.setVisibility(View.GONE);
            loadAds.loadAppNextBannerAd(mAdView);
            mAdView.setBannerListener(new BannerListener() {
                @Override
                public void onError(AppnextError appnextError) {
                    super.onError(appnextError);
                    mAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(String bannerPlacementID) {
                    super.onAdLoaded(bannerPlacementID);
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Every listener here only updates fields or visibility; the chosen values are used later,
     * when the done button renders the images.
     */
    private void click() {
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        seek_text.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With step 1 and min 50, a progress of 12 gives txtsize 62.
                txtsize = min + (step * progress);
                Log.d("TAG", "onProgressChanged: " + txtsize + "   " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each tab handler first clears all three underlines with removetab and then marks its
        // own, so exactly one tab looks selected.
        txt_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removetab();
                txt_position.setBackgroundResource(R.drawable.bottom_line);
                layout_position.setVisibility(View.VISIBLE);
                font_recyclerview.setVisibility(View.GONE);
                layout_font.setVisibility(View.GONE);
                layout_style.setVisibility(View.GONE);
            }
        });
        txt_style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removetab();
                txt_style.setBackgroundResource(R.drawable.bottom_line);
                layout_position.setVisibility(View.GONE);
                font_recyclerview.setVisibility(View.GONE);
                layout_font.setVisibility(View.GONE);
                layout_style.setVisibility(View.VISIBLE);
            }
        });
        txt_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removetab();
                txt_font.setBackgroundResource(R.drawable.bottom_line);
                layout_style.setVisibility(View.GONE);
                layout_position.setVisibility(View.GONE);
                layout_font.setVisibility(View.VISIBLE);
                // The font tab is the only one that shows font_recyclerview; the other two tabs
                // hide it.
                font_recyclerview.setVisibility(View.VISIBLE);
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard for the tapped view's window before the long rendering
                // step begins.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Any exception thrown while starting the task is ignored, leaving the screen as
                // it was.
                try {
                    new LongOperation().execute();
                } catch (Exception ex) {
                }


            }
        });
        // The seven position buttons each clear all borders with removeSelectedItem, mark
        // themselves and set a (gravity, row) pair; left bottom is (1, 3).
        img_left_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onClick:left bottm ");
                removeSelectedItem();
                img_left_bottom.setBackgroundResource(R.drawable.selected_border);
                gravity = 1;
                row = 3;

            }
        });
        imag_bottom_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("TAG", "onClick:bottom center ");
                removeSelectedItem();
                imag_bottom_center.setBackgroundResource(R.drawable.selected_border);
                gravity = 2;
                row = 3;

            }
        });
        image_right_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("TAG", "onClick:right bottom");
                removeSelectedItem();
                image_right_bottom.setBackgroundResource(R.drawable.selected_border);
                gravity = 3;
                row = 3;

            }
        });
        // Top buttons use row 1, which draws the baseline one text size below the top edge.
        image_left_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("TAG", "onClick:left top ");
                removeSelectedItem();
                image_left_top.setBackgroundResource(R.drawable.selected_border);
                gravity = 1;
                row = 1;

            }
        });
        image_top_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("TAG", "onClick:top center ");
                removeSelectedItem();
                image_top_center.setBackgroundResource(R.drawable.selected_border);
                gravity = 2;
                row = 1;

            }
        });
        image_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("TAG", "onClick:top right ");
                removeSelectedItem();
                image_top_right.setBackgroundResource(R.drawable.selected_border);
                gravity = 3;
                row = 1;
            }
        });
        // The centre button is the only one that uses row 2, the vertical middle of the canvas.
        image_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onClick:center ");
                removeSelectedItem();
                image_center.setBackgroundResource(R.drawable.selected_border);
                gravity = 2;
                row = 2;
            }
        });

        // Only one style can be active: each handler resets every border with removeStyle first.
        // Gradient, bold and italic use the border2 drawables, while shadow uses border1.
        img_gradient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStyle();
                img_gradient.setBackgroundResource(R.drawable.selected_border2);
                style = 1;
            }
        });
        img_bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStyle();
                img_bold.setBackgroundResource(R.drawable.selected_border2);
                style = 2;
            }
        });
        img_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStyle();
                img_shadow.setBackgroundResource(R.drawable.selected_border1);
                style = 3;
            }
        });

        image_italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStyle();
                image_italic.setBackgroundResource(R.drawable.selected_border2);
                style = 4;
            }
        });
    }

    /**
     * Writes the bitmap under the given name into the same folder that LongOperation creates. It
     * returns false when the file cannot be opened or written, or when compress reports failure.
     * Two source pictures with the same file name map to the same output file, so the later one
     * overwrites the earlier.
     */
    private boolean storeImage(Bitmap image, String imageName) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/textimages",
                imageName);
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            boolean stored = image.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.close();
            return stored;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The caption list is vertical and is built on the application's selected-images list itself,
     * the same list LongOperation reads and updates. The font list is horizontal and previews each
     * font with the sample text "ABC".
     */
    private void init() {
        application = MyApplication.getInstance();

        btn_done = findViewById(R.id.btn_done);

        subtitile_recyclerview = findViewById(R.id.subtitile_recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        subtitile_recyclerview.setLayoutManager(mLayoutManager);
        subtitleAdapter = new SubtitleAdapter(this, application.getSelectedImages());
        subtitile_recyclerview.setAdapter(subtitleAdapter);

        font_recyclerview = findViewById(R.id.font_recyclerview);
        RecyclerView.LayoutManager mLayoutManager2 = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        font_recyclerview.setLayoutManager(mLayoutManager2);

        layout_font = findViewById(R.id.layout_font);
        progress_layout = findViewById(R.id.progress_layout);
        progress_layout.setVisibility(View.GONE);
        seek_text = findViewById(R.id.seek_text);

        image_back = findViewById(R.id.image_back);
        img_gradient = findViewById(R.id.img_gradient);
        img_bold = findViewById(R.id.img_bold);
        img_shadow = findViewById(R.id.img_shadow);
        image_italic = findViewById(R.id.image_italic);
        fontAdapter = new SubtitleFontAdapter(this);
        fontAdapter.setText("ABC");
        font_recyclerview.setAdapter(fontAdapter);
        layout_style = findViewById(R.id.layout_style);
        layout_position = findViewById(R.id.layout_position);
        txt_font = findViewById(R.id.txt_font);
        txt_style = findViewById(R.id.txt_style);
        txt_position = findViewById(R.id.txt_position);
        img_left_bottom = findViewById(R.id.img_left_bottom);
        imag_bottom_center = findViewById(R.id.imag_bottom_center);
        image_right_bottom = findViewById(R.id.image_right_bottom);
        image_left_top = findViewById(R.id.image_left_top);
        image_top_center = findViewById(R.id.image_top_center);
        image_top_right = findViewById(R.id.image_top_right);
        image_center = findViewById(R.id.image_center);

        // Sets the seek range to 30 steps, so the bar's end maps to max.
        seek_text.setMax((max - min) / step);
        loadBanner();
        loadBanner2();

    }

    /**
     * Puts every style button back to its unselected border, matching each button's border1 or
     * border2 kind from the click handlers.
     */
    private void removeStyle() {
        img_gradient.setBackgroundResource(R.drawable.unselected_border2);
        img_bold.setBackgroundResource(R.drawable.unselected_border2);
        img_shadow.setBackgroundResource(R.drawable.unselected_border1);
        image_italic.setBackgroundResource(R.drawable.unselected_border2);
    }

    private void removetab() {
        txt_position.setBackgroundResource(R.drawable.bottom_line_unselected);
        txt_font.setBackgroundResource(R.drawable.bottom_line_unselected);
        txt_style.setBackgroundResource(R.drawable.bottom_line_unselected);

    }

    private void removeSelectedItem() {
        img_left_bottom.setBackgroundResource(R.drawable.unselected_border);
        imag_bottom_center.setBackgroundResource(R.drawable.unselected_border);
        image_right_bottom.setBackgroundResource(R.drawable.unselected_border);
        image_left_top.setBackgroundResource(R.drawable.unselected_border);
        image_top_center.setBackgroundResource(R.drawable.unselected_border);
        image_top_right.setBackgroundResource(R.drawable.unselected_border);
        image_center.setBackgroundResource(R.drawable.unselected_border);
    }


    /**
     * Public entry that stores the font file name for later rendering and its list index in the
     * static position, then refreshes the font adapter so its rows can be redrawn.
     */
    public void setTextStickerTypeface(String font, int position) {
        this.font = font;
        SubtitleActivity.position = position;
        fontAdapter.notifyDataSetChanged();
    }


    /**
     * Draws onto a mutable ARGB_8888 copy, so the input bitmap is left unchanged. The typeface is
     * picked from font and style, the text is measured at txtsize, a gradient or shadow is added
     * for styles 1 and 3, and the text is placed by gravity and row. The copy is returned.
     */
    private Bitmap writeTextOnDrawable(Bitmap bitmap, String text) {
        Bitmap bm = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        if (!font.equalsIgnoreCase("")) {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "text/" + font);
            // Styles 1 and 3 fall through to NORMAL here; their effect is added later through the
            // shader or the shadow layer.
            if (style == 2)
                paint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
            else if (style == 4)
                paint.setTypeface(Typeface.create(typeface, Typeface.ITALIC));
            else
                paint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        } else {
            if (style == 2)
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            else if (style == 4)
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
            else
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        }

        // LEFT alignment makes the x passed to drawText the left edge of the text, which the
        // centre and right formulas below rely on.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(txtsize);
        Rect textRect = new Rect();
        // textRect holds the bounds of the text relative to the drawing origin, and feeds both the
        // gradient ranges and the horizontal offsets.
        paint.getTextBounds(text, 0, text.length(), textRect);
        // Random bounds throw for empty text bounds; the gradient is then skipped
        try {
            // The centre x falls in [0, right), the centre y in [0, height), and the radius in 1
            // to right. For right 120 and height 40, that is x 0 to 119, y 0 to 39 and radius 1 to
            // 120. The five random colours are spaced evenly, because positions is null. The
            // shader is built on every call, whatever the style, but it is only set on the paint
            // for style 1.
            Shader textShader = new RadialGradient(random.nextInt(textRect.right), random.nextInt(textRect.height()), 1 + random.nextInt(textRect.right), new int[]{getRandomHSVColor(), getRandomHSVColor(), getRandomHSVColor(), getRandomHSVColor(), getRandomHSVColor()}, null, Shader.TileMode.MIRROR);
            if (style == 1)
                paint.setShader(textShader);

        } catch (Exception e) {
        }
        if (style == 3) {
            // A blur radius of 20 with no offset gives a red glow on all sides of the text.
            paint.setShadowLayer(20, 0, 0, Color.RED);
        }


        Canvas canvas = new Canvas(bm);
        getResources();
        if (textRect.width() >= (canvas.getWidth() - 4))
            paint.setTextSize(txtsize);

        // y is the vertical middle, used as the baseline for row 2.
        int y = canvas.getHeight() / 2;
        // The text size doubles as the margin: the left x and the top baseline both equal the text
        // size, and the bottom baseline is the height minus the text size. For a 720 by 1280
        // canvas at size 50, the top baseline is 50 and the bottom baseline is 1230. A gravity or
        // row outside 1 to 3 draws nothing.
        if (gravity == 1) {
            if (row == 1)
                canvas.drawText(text, 0 + paint.getTextSize(), 0 + paint.getTextSize(), paint);
            else if (row == 2)
                canvas.drawText(text, 0 + paint.getTextSize(), y, paint);
            else if (row == 3)
                canvas.drawText(text, 0 + paint.getTextSize(), canvas.getHeight() - paint.getTextSize(), paint);
        } else if (gravity == 2) {
            // Each row starts the text half the text width left of the middle.
            if (row == 1)
                canvas.drawText(text, (float) (canvas.getWidth() / 2.0) - (textRect.width() / 2), 0 + paint.getTextSize(), paint);
            else if (row == 2)
                canvas.drawText(text, (float) (canvas.getWidth() / 2.0) - (textRect.width() / 2), y, paint);
            else if (row == 3)
                canvas.drawText(text, (float) (canvas.getWidth() / 2.0) - (textRect.width() / 2), canvas.getHeight() - paint.getTextSize(), paint);

        } else if (gravity == 3) {
            // The right column ends the text one text size from the right edge. For width 720,
            // text width 200 and size 50, x is 720 - 200 - 50 = 470.
            if (row == 1)
                canvas.drawText(text, canvas.getWidth() - textRect.width() - paint.getTextSize(), 0 + paint.getTextSize(), paint);
            else if (row == 2)
                canvas.drawText(text, canvas.getWidth() - textRect.width() - paint.getTextSize(), y, paint);
            else if (row == 3)
                canvas.drawText(text, canvas.getWidth() - textRect.width() - paint.getTextSize(), canvas.getHeight() - paint.getTextSize(), paint);


        }
        return bm;
    }

    /**
     * Returns an opaque, fully saturated and fully bright colour of random hue. Hues 0 and 360
     * give the same red, so red is slightly more likely than any other hue.
     */
    protected int getRandomHSVColor() {
        // Generate a random hue value between 0 to 360
        int hue = random.nextInt(361);
        // We make the color depth full
        float saturation = 1.0f;
        // We make a full bright color
        float value = 1.0f;
        // We avoid color transparency
        int alpha = 255;
        // Finally, generate the color
        int color = Color.HSVToColor(alpha, new float[]{hue, saturation, value});
        // Return the color
        return color;
    }


    /**
     * AsyncTask whose onPreExecute shows the progress overlay, whose doInBackground renders and
     * saves every captioned picture off the main thread, and whose onPostExecute announces the
     * files, hides the overlay and closes the screen with a result.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progress_layout.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // mkdirs returns false without error when the folder already exists. The .nomedia file
            // is created only once, so media scanners skip the rendered images. A failure there is
            // only logged and does not stop rendering.
            File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/textimages");

            myDir.mkdirs();
            File nomedia = new File(myDir + "/.nomedia");

            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The size is read on every pass, and only entries with a non-empty name are rendered.
            // Unnamed entries are left exactly as they were, including any earlier duplicate path.
            for (int i = 0; i < application.getSelectedImages().size(); i++) {
                if (!application.getSelectedImages().get(i).getPicturName().equalsIgnoreCase("")) {

                    Log.d("TAG", "doInBackground: " + application.getSelectedImages().get(i).getPicturName());

                    File file = new File(application.getSelectedImages().get(i).getPicturePath());
                    String fileName = file.getName();

                    // The picture is decoded from its own path and brought to the video frame size
                    // through ScalingUtilities before drawing, so all text positions are relative
                    // to that frame and not to the source image.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    Bitmap bitmapScale = ScalingUtilities.scaleCenterCrop(bitmap, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
                    Bitmap bitmapSameSize = ScalingUtilities.ConvertSameSize(bitmapScale, bitmapScale, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
                    Bitmap background = writeTextOnDrawable(bitmapSameSize, application.getSelectedImages().get(i).getPicturName());


                    // The output keeps the source file's name, so it can be found again from the
                    // entry's picture path.
                    boolean stored = storeImage(background, fileName);
                    File storedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/textimages",
                            fileName);

                    // The entry is replaced by a new object holding the original path, the
                    // rendered path as the duplicate path (none if it could not be written), and
                    // the name. No other field of the old entry is copied over.
                    pictureFacer item = new pictureFacer();
                    item.setPicturePath(file.getAbsolutePath());
                    item.setDuplicatePath(stored ? storedFile.getAbsolutePath() : "");
                    item.setPicturName(application.getSelectedImages().get(i).getPicturName());
                    application.getSelectedImages().set(i, item);
                }

            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // From KitKat on, a scan request is sent for the external storage root; older versions
            // get a media-mounted broadcast for the same root instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = Environment.getExternalStorageDirectory();
                Uri contentUri = Uri.parse("file://" + file);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));
            }
            progress_layout.setVisibility(View.GONE);
            // Turns off the application's edit mode flag before returning to the caller.
            application.isEditModeEnable = false;
            // RESULT_OK tells the calling screen that the selected-images list now carries the
            // rendered duplicate paths.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
