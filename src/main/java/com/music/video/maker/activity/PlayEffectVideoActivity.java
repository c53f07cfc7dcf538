/*
 * Previews a slideshow video built from the selected images and lets the user decorate it with
 * text bubbles, stickers, a frame, an animated overlay effect and a trimmed music track before
 * rendering. On creation it starts ImageCreatorService, which fills application.videoImages. A
 * LockRunnable posted on the main Handler calls displayImage on each tick; that call advances the
 * shared count, loads the next frame with Glide and moves the play-time seek bar, while a
 * MediaPlayer plays the music alongside. Editing buttons open other activities for a result, and
 * onActivityResult applies each choice, often calling reset to restart frame generation. Done
 * flattens the overlay layer to a PNG, waits for image generation to finish, then starts
 * CreateVideoService and the progress screen.
 */
package com.music.video.maker.activity;

import Jni.FFmpegCmd;
import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.music.video.maker.R;
import com.music.video.maker.adapter.FontAdapter;
import com.music.video.maker.adapter.FrameAdapter;
import com.music.video.maker.adapter.MoviewThemeAdapter;
import com.music.video.maker.bottomdialog.BaseBottomDialog;
import com.music.video.maker.bottomdialog.BottomDialog;
import com.music.video.maker.service.CreateVideoService;
import com.music.video.maker.service.ImageCreatorService;
import com.music.video.maker.sticker.view.BubbleTextView;
import com.music.video.maker.sticker.view.StickerView;
import com.music.video.maker.utils.ConnectionDetector;
import com.music.video.maker.utils.Constant;
import com.music.video.maker.utils.Decompress;
import com.music.video.maker.utils.Effect;
import com.music.video.maker.utils.FileUtils;
import com.music.video.maker.utils.FramesSequenceAnimation;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.ScalingUtilities;
import com.music.video.maker.utils.Utills;
import com.music.video.maker.utils.pictureFacer;
import com.music.video.maker.view.PreviewImageView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayEffectVideoActivity extends AppCompatActivity {
    private MyApplication application;

    private ImageView ivFrame, ivPlayPause;
    private LinearLayout flLoader;
    /**
     * Playback position in seek-bar ticks, where each image slot spans 30 ticks. displayImage
     * advances it, the seek bar listener overwrites it, and LockRunnable.stop resets it to 0.
     */
    int count = 0;
    private TextView tvTime, tvEndTime;
    private SeekBar sbPlayTime;
    /**
     * Selected images. Size minus one, times 30, gives the seek bar maximum; size minus one, times
     * seconds, gives the end time.
     */
    private ArrayList<pictureFacer> arrayList;
    private MediaPlayer mPlayer;
    private ImageView image_back;
    private PreviewImageView previewImageView1;
    private LinearLayout layout_photo, layout_add_text, layout_add_new, layout_effect, layout_sticker, layout_frame, layout_gif, layout_music, layout_speed, layout_subtitle;
    private RelativeLayout layout_add_sticker, wait_layout;
    private ImageView ivGif;
    /**
     * Alignment cycle for the selected bubble: 1, then 2, then 0, then back to 1. The button shows
     * the centre icon for 1, right for 2 and left for 0.
     */
    int alignment = 1;
    /**
     * True only while the user drags sbPlayTime. During a drag displayImage does not call
     * setProgress, so it does not fight the finger, and only then does onProgressChanged clamp and
     * seek.
     */
    boolean isFromTouch = false;
    private Handler handler = new Handler();
    /**
     * Single playback driver, posted repeatedly on handler. Its isPause flag decides whether each
     * tick reschedules the next.
     */
    private LockRunnable lockRunnable = new LockRunnable();
    /**
     * Seconds per image, loaded from the application. It also sets the tick delay of
     * Math.round(seconds * 50) ms, so 2 gives 100 ms per tick.
     */
    private float seconds = 2;
    private LinearLayout layout_color, layout_alignment, layout_font;
    private TextView txt_done;
    private RequestManager glide;
    private LinearLayout main_layout, layout_text_menu, layout_edit_text, layout_color_select, layout_text;
    private EditText edt_text;
    private TextView txt_ok;
    /**
     * Last confirmed bubble text. New bubbles start with it and the font list previews it.
     */
    private String bubbleText = "Add Text";
    private ColorPickerView color_picker_view;
    private RecyclerView recyclerview;
    private FrameLayout framelayout_font;
    private IndicatorSeekBar duration_seekbar;
    private String outputPath;
    private ProgressDialog mProgressDialog;
    private AlertDialog alertDialog;
    private BaseBottomDialog baseBottomDialog;
    List<String> textFilename;
    Drawable frame;
    private MoviewThemeAdapter themeAdapter;
    private HorizontalScrollView horizontalscrollview;
    private ImageView img_alignment;
    /**
     * Sticker currently in edit mode. addStickerview, setCurrentEdit and the sticker listeners
     * swap it, and done and setEditFalse take it out of edit mode.
     */
    private StickerView mCurrentView;
    /**
     * Text bubble currently in edit mode. Colour, text, alignment and font changes apply only to
     * this bubble, and nothing is applied while it is null.
     */
    private BubbleTextView mCurrentEditTextView;
    /**
     * Stickers in the order they were added; onTop moves one to the end of this list.
     */
    private ArrayList<View> mViews = new ArrayList<>();
    private ArrayList<View> mBubbleViews = new ArrayList<>();
    /**
     * Overlay frame animation drawn into ivGif. unzipFile creates it, and it is started and
     * stopped alongside lockRunnable so the overlay follows playback.
     */
    private FramesSequenceAnimation framesSequenceAnimation;
    private ImageView img_close, img_play;
    private TextView txt_strttime, txt_selected_time, txt_end_time, txt_ring_done;
    private CrystalRangeSeekbar rangeSeekbar1;
    /**
     * Picked audio Uri, kept in a field so the delayed bottom dialog can still reach it.
     */
    Uri uriSound;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_effect);
        // init must run before click, because click attaches listeners to the views that init
        // looks up.
        init();
        click();
    }

    private void click() {
        // Tapping the empty background takes both the sticker and the bubble out of edit mode.
        main_layout.setOnClickListener(v -> {
            Log.d("TAG", "onClick: mainlayot");
            setEditFalse();
        });

        sbPlayTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // count follows every progress change, including those displayImage makes itself,
                // so the next tick carries on from wherever the bar now is.
                count = progress;

                if (isFromTouch) {
                    try {
                        // Clamps the drag to the secondary progress, which is the number of
                        // generated frames, so the user cannot seek past frames that do not exist
                        // yet. For example, with 40 frames ready a drag to 90 lands on 40. That
                        // frame is then shown and the music is moved to match. A zero duration
                        // makes the modulo in seekMediaPlayer throw ArithmeticException, which is
                        // ignored here.
                        seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
                        displayImage();
                        seekMediaPlayer();
                    } catch (ArithmeticException ex) {

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isFromTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isFromTouch = false;
            }
        });
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the text menu open, back only closes the menu and its sub-panels and
                // restores the toolbar. Otherwise it drops the generated frames, raises
                // MyApplication.isBreak and leaves.
                if (layout_text_menu.getVisibility() == View.VISIBLE) {
                    layout_text_menu.setVisibility(View.GONE);
                    framelayout_font.setVisibility(View.GONE);
                    layout_color_select.setVisibility(View.GONE);
                    layout_edit_text.setVisibility(View.GONE);
                    horizontalscrollview.setVisibility(View.VISIBLE);
                } else {
                    application.videoImages.clear();
                    MyApplication.isBreak = true;
                    // Calls the superclass directly, so the override's own menu check is not run a
                    // second time.
                    PlayEffectVideoActivity.super.onBackPressed();
                    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                }
            }
        });
        layout_add_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duration_seekbar.setVisibility(View.GONE);
                // A new bubble uses the last confirmed text, black font and alignment 1, which the
                // alignment button shows as centred.
                addBubble(bubbleText, Color.BLACK, "", 1);
            }
        });
        layout_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.isBreak = true;
                application.isEditModeEnable = true;
                // Request 103 comes back through onActivityResult, which regenerates the frames
                // from the edited selection.
                startActivityForResult(new Intent(PlayEffectVideoActivity.this, ImageEditActivity.class).putExtra("extra_from_preview", true), 103);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
        ivPlayPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles playback. The overlay animation is started or stopped together with the
                // ticks and the music.
                if (lockRunnable.isPause()) {
                    lockRunnable.play();
                    if (framesSequenceAnimation != null) {
                        framesSequenceAnimation.start();
                    }
                } else {
                    if (framesSequenceAnimation != null) {
                        framesSequenceAnimation.stop();
                    }
                    lockRunnable.pause();
                }
            }
        });
        layout_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(PlayEffectVideoActivity.this, SpeedActivity.class);
                // Request 600. On return, seconds is reloaded from application.getSecond().
                startActivityForResult(mainIntent, 600);

            }
        });
        layout_subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.isBreak = true;
                application.isEditModeEnable = true;
                Intent mainIntent = new Intent(PlayEffectVideoActivity.this, SubtitleActivity.class);

                // Request 1000. Its result is handled whatever the result code is.
                startActivityForResult(mainIntent, 1000);
            }
        });

        color_picker_view.addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int selectedColor) {
                duration_seekbar.setVisibility(View.GONE);

                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setFontColor(selectedColor);
                }

            }
        });
        layout_add_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duration_seekbar.setVisibility(View.GONE);
                framelayout_font.setVisibility(View.GONE);
                layout_color_select.setVisibility(View.GONE);
                layout_edit_text.setVisibility(View.VISIBLE);
            }
        });
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard before the text is applied.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (v != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }


                duration_seekbar.setVisibility(View.GONE);
                // Empty text is ignored: the edit panel stays open and bubbleText keeps its old
                // value.
                if (edt_text.getText() != null && edt_text.getText().toString().length() > 0) {
                    bubbleText = edt_text.getText().toString();
                    layout_edit_text.setVisibility(View.GONE);
                    if (mCurrentEditTextView != null) {
                        mCurrentEditTextView.setText(bubbleText);
                    }
                }

            }
        });
        layout_alignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a bubble is selected. After that, each tap moves both the
                // field and the bubble to the next alignment in the cycle.
                if (mCurrentEditTextView != null) {
                    if (alignment == 1) {
                        alignment = 2;
                        mCurrentEditTextView.setalignment(2);
                        img_alignment.setImageResource(R.drawable.align_right);
                    } else if (alignment == 2) {
                        alignment = 0;
                        mCurrentEditTextView.setalignment(0);
                        img_alignment.setImageResource(R.drawable.align_lrft);
                    } else {
                        alignment = 1;
                        mCurrentEditTextView.setalignment(1);
                        img_alignment.setImageResource(R.drawable.align_center);
                    }
                }
            }
        });
        layout_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duration_seekbar.setVisibility(View.GONE);
                // The font list is rebuilt on every tap with a fresh FontAdapter that previews the
                // current bubbleText.
                RecyclerView recyclerView = findViewById(R.id.recyclerview_text_typeface);

                LinearLayoutManager verticalLayoutManager
                        = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(verticalLayoutManager);
                FontAdapter fontAdapter = new FontAdapter(PlayEffectVideoActivity.this);
                fontAdapter.setText(bubbleText);
                recyclerView.setAdapter(fontAdapter);
                layout_edit_text.setVisibility(View.GONE);
                framelayout_font.setVisibility(View.VISIBLE);
                layout_color_select.setVisibility(View.GONE);

            }
        });
        //seek bar
        duration_seekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Stores the new speed both in the application and locally, then restarts playback
                // so the next tick uses the new delay.
                application.setSecond(seekParams.progress);
                seconds = seekParams.progress;
                if (framesSequenceAnimation != null) {
                    framesSequenceAnimation.start();
                }
                lockRunnable.play();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the wait layout and keeps the preview playing while the render waits for
                // image generation.
                wait_layout.setVisibility(View.VISIBLE);
                duration_seekbar.setVisibility(View.GONE);
                if (lockRunnable != null) {
                    lockRunnable.play();
                }
                try {

                // All three branches take the sticker and bubble out of edit mode before
                // saveLayout, so no edit handles are captured in the overlay. With no bubble, no
                // sticker and no frame, saveLayout is not called here.
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                    if (mCurrentView != null) {
                        mCurrentView.setInEdit(false);

                    }
                    saveLayout();
                } else if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                    if (mCurrentEditTextView != null) {
                        mCurrentEditTextView.setInEdit(false);
                    }

                    saveLayout();

                } else if (application.getFrame() != null) {

                    if (mCurrentView != null) {
                        mCurrentView.setInEdit(false);

                    }
                    if (mCurrentEditTextView != null) {
                        mCurrentEditTextView.setInEdit(false);
                    }
                    saveLayout();

                }
                // Blocks touches on the window while the task below waits for frame generation.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // The task polls until image generation completes, then starts the video
                    // service and the progress screen.
                    new PlayEffectVideoActivity.DownloadWebPageTask().execute();
                } catch (Exception e) {

                }
            }
        });
        layout_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duration_seekbar.setVisibility(View.GONE);
                horizontalscrollview.setVisibility(View.GONE);
                // The text menu replaces the toolbar until back is pressed.
                layout_text_menu.setVisibility(View.VISIBLE);
            }
        });
        layout_effect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duration_seekbar.setVisibility(View.GONE);
                Intent mainIntent = new Intent(PlayEffectVideoActivity.this, SelectEffectActivity.class);
                // Request 100. On return the theme is replaced and every frame is regenerated.
                startActivityForResult(mainIntent, 100);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

            }
        });
        layout_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duration_seekbar.setVisibility(View.GONE);
                layout_edit_text.setVisibility(View.GONE);
                framelayout_font.setVisibility(View.GONE);
                layout_color_select.setVisibility(View.VISIBLE);

            }
        });
        layout_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utills.music is raised before the system audio picker opens. Request 10 leads on
                // to the trimming dialog.
                Utills.music = true;
                duration_seekbar.setVisibility(View.GONE);
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 10);
            }
        });
        layout_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duration_seekbar.setVisibility(View.GONE);
                Intent mainIntent = new Intent(PlayEffectVideoActivity.this, FrameActivity.class);
                // Request 200. The returned pos indexes into FrameAdapter.drawables.
                startActivityForResult(mainIntent, 200);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
        layout_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duration_seekbar.setVisibility(View.GONE);
                Intent mainIntent = new Intent(PlayEffectVideoActivity.this, StickerActivity.class);
                // Request 300. The returned pos indexes into the files listed under
                // assets/sticker.
                startActivityForResult(mainIntent, 300);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
        layout_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(PlayEffectVideoActivity.this, GifSelectActivity.class);
                // Request 400. The returned pos decides whether the overlay effect is loaded or
                // removed.
                startActivityForResult(mainIntent, 400);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
    }

    /**
     * Public entry point for applying a font file to the selected bubble. It does nothing when no
     * bubble is selected.
     */
    public void setTextStickerTypeface(String typeface) {
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setFontFile(getApplicationContext(), typeface);
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back arrow: close the text menu first, and leave only when it is
        // already hidden.
        if (layout_text_menu.getVisibility() == View.VISIBLE) {
            layout_text_menu.setVisibility(View.GONE);
            framelayout_font.setVisibility(View.GONE);
            layout_color_select.setVisibility(View.GONE);
            layout_edit_text.setVisibility(View.GONE);
            horizontalscrollview.setVisibility(View.VISIBLE);
        } else {

            application.videoImages.clear();
            MyApplication.isBreak = true;
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
        }
    }

    /**
     * Flattens everything placed in layout_add_sticker into FileUtils.frameFile as a PNG at video
     * size. The old file is deleted first, so a capture that fails leaves no overlay from an
     * earlier session.
     */
    private void saveLayout() {

        FileUtils.deleteFile(FileUtils.frameFile);
        try {
            layout_add_sticker.setDrawingCacheEnabled(true);
            layout_add_sticker.buildDrawingCache();
            Bitmap bitmap = layout_add_sticker.getDrawingCache();
            getResources().getDisplayMetrics();
            // Scales and centre-crops the screen capture to VIDEO_WIDTH by VIDEO_HEIGHT, so the
            // overlay matches the video frames whatever the screen size.
            Bitmap finalbitmap = ScalingUtilities.scaleCenterCrop(bitmap, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
            OutputStream fOut = new FileOutputStream(FileUtils.frameFile);
            // PNG is lossless and keeps the alpha channel, so the capture is stored without
            // quality loss.
            finalbitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            finalbitmap.recycle();
            System.gc();

        } catch (Exception e) {

        }
    }

    private void seekMediaPlayer() {
        if (mPlayer != null) {
            try {
                // Converts ticks to milliseconds and wraps at the track length, so the looping
                // music stays matched to the images. For example, count 45 with seconds 2 gives 45
                // / 30 × 2 × 1000 = 3000 ms; a 12,000 ms position on a 10,000 ms track wraps to
                // 2000 ms.
                int positionMillis = (int) ((count / 30f) * seconds * 1000);
                positionMillis %= mPlayer.getDuration();
                mPlayer.seekTo(positionMillis);
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Dispatches on the request code. Every branch except 1000 also requires RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 10) {
            uriSound = intent.getData();
            // getPath returns null when the resolver gives no cursor. In that case a toast is
            // shown and the dialog is never opened.
            if (getPath(uriSound) == null) {
                Toast.makeText(getApplicationContext(), "failure", Toast.LENGTH_SHORT).show();
                return;
            }

            // Shows the audio trimming bottom sheet 100 ms later; initViewofDialog binds its views
            // to the picked Uri.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    baseBottomDialog = BottomDialog.create(getSupportFragmentManager()).setViewListener(new BottomDialog.ViewListener() {
                        @Override
                        public void bindView(View v) {
                            initViewofDialog(v, uriSound);
                        }
                    }).setLayoutRes(R.layout.layout_audiocut).show();
                }
            }, 100);


        } else if (resultCode == RESULT_OK && requestCode == 100) {
            // Applying a new theme deletes that theme's frames, clears the frame list, restarts
            // ImageCreatorService with the new theme and resets playback.
            FileUtils.deleteThemeDir(application.selectedTheme.toString());
            application.videoImages.clear();
            application.setCurrentTheme(application.selectedTheme.toString());
            Intent service = new Intent(application, ImageCreatorService.class);
            service.putExtra("selected_theme", application.getCurrentTheme());
            application.startService(service);
            reset();
        } else if (resultCode == RESULT_OK && requestCode == 200) {

            // pos 0 means no frame: ivFrame and the application's frame are cleared. Any other pos
            // selects FrameAdapter.drawables[pos].
            Drawable[] frames = FrameAdapter.drawables;
            int pos = intent.getIntExtra("pos", 0);
            if (pos != 0) {

                setFrame(frames[pos]);
            } else {
                ivFrame.setImageResource(0);
                application.setFrame(null);
            }
        } else if (resultCode == RESULT_OK && requestCode == 300) {
            try {
                // Every sticker asset is decoded, and the one at the returned pos in the asset
                // listing order is added. An IOException or an out-of-memory error means no
                // sticker is added.
                String[] assetNames = getAssets().list("sticker");
                Drawable[] drawables = new Drawable[assetNames.length];
                for (int i = 0; i < assetNames.length; i++) {
                    try (InputStream in = getAssets().open("sticker/" + assetNames[i])) {
                        drawables[i] = Drawable.createFromStream(in, null);
                    }
                }
                addStickerview(drawables[intent.getIntExtra("pos", 0)]);
            } catch (IOException | OutOfMemoryError e) {

            }
        } else if (requestCode == 1000) {
            // Returning from the subtitle screen regenerates the frames from the current selection
            // and starts ImageCreatorService again one second after reset.
            Log.d("TAG", "onActivityResult:123 " + application.getSelectedImages().size());
            FileUtils.deleteThemeDir(application.selectedTheme.toString());
            application.videoImages.clear();
            arrayList = application.getSelectedImages();
            reset();
            MyApplication.crop = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent service = new Intent(PlayEffectVideoActivity.this, ImageCreatorService.class);
                    service.putExtra("selected_theme", application.getCurrentTheme());
                    startService(service);
                }
            }, 1000);

        } else if (resultCode == RESULT_OK && requestCode == 400) {

            // pos 0 turns the overlay off by clearing FileUtils.gifFile and emptying and hiding
            // ivGif. Any other pos loads the effect through unzipFile.
            int pos = intent.getIntExtra("pos", 0);
            if (pos != 0) {
                ivGif.setVisibility(View.VISIBLE);
                unzipFile();
            } else {
                FileUtils.gifFile = false;
                ivGif.setVisibility(View.GONE);
                ivGif.setImageBitmap(null);
                ivGif.setImageResource(0);
            }
        } else if (resultCode == RESULT_OK && requestCode == 103) {
            // Returning from photo editing regenerates the frames in the same way as request 1000.
            Log.d("TAG", "onActivityResult:123 " + application.getSelectedImages().size() + "    " + ImageCreatorService.isImageComplate);
            FileUtils.deleteThemeDir(application.selectedTheme.toString());
            application.videoImages.clear();
            arrayList = application.getSelectedImages();
            reset();
            MyApplication.crop = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent service = new Intent(PlayEffectVideoActivity.this, ImageCreatorService.class);
                    service.putExtra("selected_theme", application.getCurrentTheme());
                    startService(service);
                }
            }, 1000);
            // Steps count forward by one and recomputes the range for the new selection. For
            // example, 5 images with seconds 2 give a maximum of 4 × 30 = 120 ticks and an end
            // time of 00:08.
            count++;
            sbPlayTime.setProgress(count);

            int playTime = (int) ((arrayList.size() - 1) * seconds);

            sbPlayTime.setMax((application.getSelectedImages().size() - 1) * 30);
            tvEndTime.setText(String.format("%02d:%02d"
                    , playTime / 60
                    , playTime % 60));
        } else if (resultCode == RESULT_OK && requestCode == 600) {
            // Speed result: seconds is reloaded and playback restarts so the new tick delay takes
            // effect.
            seconds = application.getSecond();
            lockRunnable.play();
            if (framesSequenceAnimation != null) {
                framesSequenceAnimation.start();
            }


        }
    }

    /**
     * Shows the overlay effect named by application.getGif() from the folder /VideoMaker/<gif>/ on
     * external storage. If <gif>.zip is missing there, it is downloaded from Constant.BASE_URL and
     * unzipped. The effect's display name is looked up in MainActivity.effects, and a
     * FramesSequenceAnimation on ivGif is built from the folder plus that name.
     */
    public void unzipFile() {

        final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        String outputLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/" + application.getGif() + "/";
        // Offline, an effect whose zip is already stored is still shown
        if (cd.isConnectingToInternet() || new File(outputLocation + application.getGif() + ".zip").exists()) {

            File file = new File(outputLocation);
            if (!file.exists()) {
                file.mkdir();
            }

            // A .nomedia file in the folder tells media scanners to skip the extracted frames.
            File noMediaFile = new File(outputLocation + ".nomedia");
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // Asks the system to rescan external storage: KitKat and later use the scan-file
            // action, older versions use MEDIA_MOUNTED.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            final File zipfile = new File(outputLocation + application.getGif() + ".zip");
            Log.d("TAG", "unzipFile: " + application.getGif() + "   " + zipfile.getAbsolutePath());
            // The download path unzips inside the completion callback. The else branch does not
            // unzip, so it relies on frames extracted when the zip was first downloaded.
            if (!zipfile.exists()) {


                PRDownloader.download(Constant.BASE_URL + application.getGif() + ".zip", outputLocation, "" + application.getGif() + ".zip").build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                            }
                        }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        // Callback of .OnPauseListener(), invoked when DownloadRequest actually paused.
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Callback of .OnCancelListener(), invoked when DownloadRequest actually canceled.

                    }
                }).setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(com.downloader.Progress progress) {
                        // Logs percent complete as currentBytes × 100 / totalBytes; for example
                        // 2,500 of 10,000 bytes logs 25.
                        Log.d("TAG", "onDownloadComplete2: " + (progress.currentBytes * 100 / progress.totalBytes));
                    }
                })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {

                                FileUtils.gifFile = true;
                                // gifFile is set before unzipping; the animation is then built
                                // from the extracted folder.
                                Decompress zipDecompress = new Decompress(zipfile.getAbsolutePath(), outputLocation);
                                zipDecompress.unzip();
                                String effect_name = null;
                                if (MainActivity.effects != null) {

                                    // A key Effect holding only the effect number is matched
                                    // through contains and indexOf, which compare with
                                    // Effect.equals. If there is no list or no match, effect_name
                                    // stays null and the folder path ends in the text null.
                                    Effect effectKey = new Effect();
                                    effectKey.setEffect_number("" + application.getGif());
                                    if (MainActivity.effects.contains(effectKey)) {
                                        effect_name = MainActivity.effects.get(MainActivity.effects.indexOf(effectKey)).getEffect_name();
                                    }
                                }
                                // The previous animation is stopped before being replaced, so two
                                // animations never drive ivGif at once.
                                if (framesSequenceAnimation != null) {
                                    framesSequenceAnimation.stop();
                                }
                                framesSequenceAnimation = new FramesSequenceAnimation(PlayEffectVideoActivity.this, ivGif, outputLocation + effect_name, 100);
                                Log.d("TAG", "onDownloadComplete111222: " + zipfile.getParent());
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                Log.d("TAG", "onDownloadComplete222: ");
                            }


                        });
            } else {
                FileUtils.gifFile = true;
                String effect_name = null;
                if (MainActivity.effects != null) {
                    Effect effectKey = new Effect();
                    effectKey.setEffect_number("" + application.getGif());
                    if (MainActivity.effects.contains(effectKey)) {
                        effect_name = MainActivity.effects.get(MainActivity.effects.indexOf(effectKey)).getEffect_name();
                    }
                }
                if (framesSequenceAnimation != null) {
                    framesSequenceAnimation.stop();
                }

                framesSequenceAnimation = new FramesSequenceAnimation(this, ivGif, outputLocation + effect_name, 100);

            }

        } else {

            // Reached only when offline and no zip for this effect is stored.
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the audio trimming sheet. A MediaPlayer is prepared on the picked file and its
     * duration sets the range bar maximum in milliseconds. Lengths are shown as mm:ss, play
     * previews from the range start, and done cuts the range with FFmpeg into
     * /VideoMaker/test.mp3.
     */
    private void initViewofDialog(View v, Uri uri) {
        MediaPlayer mp = new MediaPlayer();

        final String path = new File(getPath(uri)).getAbsolutePath();
        try {
            Log.d("TAG", "initViewofDialog: " + new File(getPath(uri)));
            mp.setDataSource(path);
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int duration = mp.getDuration();
        img_close = v.findViewById(R.id.img_close);
        txt_strttime = v.findViewById(R.id.txt_strttime);
        txt_selected_time = v.findViewById(R.id.txt_selected_time);
        txt_end_time = v.findViewById(R.id.txt_end_time);
        img_play = v.findViewById(R.id.img_play);
        rangeSeekbar1 = v.findViewById(R.id.rangeSeekbar1);
        txt_ring_done = v.findViewById(R.id.txt_ring_done);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseBottomDialog.dismiss();

            }
        });
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every play tap seeks to the range start before toggling, so resuming after a
                // pause always restarts at the selected start.
                Long selectedStart = (Long) rangeSeekbar1.getSelectedMinValue();
                mp.seekTo(selectedStart.intValue());
                if (mp.isPlaying()) {
                    mp.pause();
                    img_play.setImageResource(R.drawable.play);
                } else {
                    mp.start();
                    img_play.setImageResource(R.drawable.pause);

                }
            }
        });
        txt_ring_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(PlayEffectVideoActivity.this);
                    // Shows the waiting dialog with its window fixed at 400 by 500 pixels while
                    // FFmpeg runs.
                    builder.setView(getLayoutInflater().inflate(R.layout.dialog_prepare, null));
                    alertDialog = builder.create();
                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    alertDialog.show();
                    alertDialog.getWindow().setLayout(400, 500);
                    if (mp.isPlaying()) {
                        mp.pause();
                        img_play.setImageResource(R.drawable.play);
                    }
                    // Range bounds are truncated to whole seconds. For example, 12,500 ms to
                    // 47,900 ms gives a start of "12" and a duration of 47 − 12 = "35".
                    String startTime = String.valueOf(((long) rangeSeekbar1.getSelectedMinValue()) / 1000);
                    String duration = String.valueOf(((long) rangeSeekbar1.getSelectedMaxValue()) / 1000 - ((long) rangeSeekbar1.getSelectedMinValue()) / 1000);

                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    String songName = fileName.substring(0, fileName.lastIndexOf("."));

                    outputPath = Environment.getExternalStorageDirectory() + "/VideoMaker/test.mp3";

                    // -y overwrites the previous test.mp3, -ss before -i seeks the input to the
                    // start, and -t limits the output to the selected length.
                    String[] complexCommand = {"ffmpeg", "-y", "-ss", startTime, "-t", duration, "-i", new File(getPath(uri)).getAbsolutePath(), outputPath};
                    execFFmpegBinary(complexCommand);
                } catch (Exception e) {
                }
            }
        });
        // Formats the length as mm:ss. For example, 185,000 ms gives 3 % 60 = 3 minutes and 185 %
        // 60 = 5 seconds, shown as "03:05".
        String time = String.format("%02d:%02d"
                , TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1)
                , TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
        txt_end_time.setText(time);
        rangeSeekbar1.setMaxValue(duration);
        rangeSeekbar1.setOnRangeSeekbarChangeListener((Number minValue, Number maxValue) -> {
            // Selected length shown live. For example, 10,000 to 70,500 ms leaves 60,500 ms, shown
            // as "01:00".
            long selectedMillis = ((long) maxValue) - ((long) minValue);
            String selectedTime = String.format("%02d:%02d"

                    , TimeUnit.MILLISECONDS.toMinutes(selectedMillis) % TimeUnit.HOURS.toMinutes(1)
                    , TimeUnit.MILLISECONDS.toSeconds(selectedMillis) % TimeUnit.MINUTES.toSeconds(1));
            txt_selected_time.setText(selectedTime);
        });
    }

    /**
     * Copies the file in 1 KB chunks, then registers the copy in the MediaStore audio table,
     * notifies observers of its Uri and asks for a media scan. A missing source returns without
     * doing anything.
     */
    private void copyFile(File source, File destination) throws IOException {
        if (!source.exists())
            return;
        try {
            FileInputStream fis = new FileInputStream(source);
            FileOutputStream fos = new FileOutputStream(destination);
            byte[] buf = new byte[1024];
            int length;
            while ((length = fis.read(buf)) > 0) {
                fos.write(buf, 0, length);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, destination.getPath());
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, destination.lastModified());
            getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            Uri newUri;
            // From Android N on, file Uris are exposed through the app's FileProvider authority;
            // earlier versions use a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                newUri = FileProvider.getUriForFile(getApplicationContext(),
                        "com.music.video.maker.provider", destination);
            } else {
                newUri = Uri.fromFile(destination);
            }
            getContentResolver().notifyChange(newUri, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(destination);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(destination)));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean moveDatabaseFrom(Context sourceContext, String name) {
        return super.moveDatabaseFrom(sourceContext, name);
    }

    private void execFFmpegBinary(final String[] command) {
        // Clip length in whole seconds, computed the same way as the -t argument, and passed to
        // FFmpegCmd.exec together with the command.
        long totalSeconds = (((long) rangeSeekbar1.getSelectedMaxValue()) / 1000) - (((long) rangeSeekbar1.getSelectedMinValue()) / 1000);


        FFmpegCmd.exec(command, totalSeconds, new OnEditorListener() {
            @Override
            public void onSuccess() {
                // The result is applied on the UI thread: the dialogs close, the trimmed file
                // becomes the music data, and reinitMusic loads it into the preview player.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isFinishing guards keep the dialogs from being dismissed while the
                        // activity is being torn down.
                        if (alertDialog != null && !isFinishing()) {
                            alertDialog.dismiss();
                        }
                        application.setMusicData(outputPath);
                        try {
                            if (baseBottomDialog != null && !isFinishing()) {
                                baseBottomDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        reinitMusic();
                    }
                });

            }

            @Override
            public void onFailure() {
                if (alertDialog != null && !isFinishing()) {
                    alertDialog.dismiss();
                }

                // The failure toast is posted to the UI thread because this callback is not
                // assumed to run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "failure", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onProgress(float progress) {
            }
        });
    }

    /**
     * Builds a path in TEMP_DIRECTORY_AUDIO from title plus extension, creating the directory and
     * deleting any existing file so the caller starts fresh.
     */
    private String makeRingtoneFilename(CharSequence title, String extension) {
        FileUtils.TEMP_DIRECTORY_AUDIO.mkdirs();
        File f = new File(FileUtils.TEMP_DIRECTORY_AUDIO, title + extension);
        if (f.exists()) {
            FileUtils.deleteFile(f);
        }

        return f.getAbsolutePath();
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. It returns null
     * only when the query gives no cursor; otherwise it reads the first row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Audio.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the overlay and pauses both the ticks and the music.
        if (framesSequenceAnimation != null) {
            framesSequenceAnimation.stop();
        }
        lockRunnable.pause();
    }

    /**
     * Starts a thread whose only job is to post back to the UI thread, where the music is reloaded
     * and playback restarts.
     */
    class ThemeThread extends Thread {
        public void run() {
            runOnUiThread(new ThemeRunnable());
        }

        class ThemeRunnable implements Runnable {
            public void run() {
                reinitMusic();
                lockRunnable.play();
            }
        }
    }

    class ClearCacheThread extends Thread {
        public void run() {
            // Glide requires clearDiskCache to run off the main thread, so it gets its own thread.
            Glide.get(PlayEffectVideoActivity.this).clearDiskCache();
        }
    }

    /**
     * Render launcher: keeps the preview running, waits in the background for
     * ImageCreatorService.isImageComplate, then starts CreateVideoService and ProgressShowActivity
     * on the UI thread.
     */
    private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (lockRunnable != null) {

                lockRunnable.play();
                if (framesSequenceAnimation != null) {
                    framesSequenceAnimation.start();
                }

            }
        }

        @Override
        protected String doInBackground(String... urls) {
            // Returns only once image generation reports completion, so rendering never starts on
            // a partial frame set.
            while (!ImageCreatorService.isImageComplate) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            wait_layout.setVisibility(View.GONE);
            startService(new Intent(PlayEffectVideoActivity.this, CreateVideoService.class));
            startActivity(new Intent(PlayEffectVideoActivity.this, ProgressShowActivity.class));
        }
    }


    private void init() {
        try {
            AssetManager assetManager = getAssets();
            try {
                // Names of the files under assets/text, kept in a LinkedList so the list can be
                // changed later.
                String[] textList = assetManager.list("text");
                textFilename = new LinkedList<>(Arrays.asList(textList));
            } catch (IOException e) {
                e.printStackTrace();
            }
            application = MyApplication.getInstance();
            // Starts frame generation for the current theme straight away, so frames are being
            // produced while the views are bound.
            Intent service = new Intent(getApplicationContext(), ImageCreatorService.class);
            service.putExtra("selected_theme", application.getCurrentTheme());
            startService(service);
            seconds = application.getSecond();
            glide = Glide.with(this);

            // Drops frames from any earlier session and clears the break flag before generation
            // begins.
            application.videoImages.clear();
            MyApplication.isBreak = false;

            horizontalscrollview = findViewById(R.id.horizontalscrollview);
            duration_seekbar = findViewById(R.id.duration_seekbar);
            image_back = findViewById(R.id.image_back);
            txt_done = findViewById(R.id.txt_done);
            previewImageView1 = findViewById(R.id.previewImageView1);
            ivFrame = findViewById(R.id.ivFrame);
            layout_photo = findViewById(R.id.layout_photo);

            layout_add_sticker = findViewById(R.id.layout_add_sticker);

            ivPlayPause = findViewById(R.id.ivPlayPause);
            flLoader = findViewById(R.id.flLoader);
            tvTime = findViewById(R.id.tvTime);
            sbPlayTime = findViewById(R.id.sbPlayTime);
            tvEndTime = findViewById(R.id.tvEndTime);
            layout_add_new = findViewById(R.id.layout_add_new);
            layout_add_text = findViewById(R.id.layout_add_text);
            layout_color = findViewById(R.id.layout_color);
            layout_font = findViewById(R.id.layout_font);
            layout_alignment = findViewById(R.id.layout_alignment);
            layout_gif = findViewById(R.id.layout_gif);
            ivGif = findViewById(R.id.ivGif);
            img_alignment = findViewById(R.id.img_alignment);
            main_layout = findViewById(R.id.main_layout);
            wait_layout = findViewById(R.id.wait_layout);
            wait_layout.setVisibility(View.GONE);
            layout_text_menu = findViewById(R.id.layout_text_menu);
            layout_text_menu.setVisibility(View.GONE);

            layout_edit_text = findViewById(R.id.layout_edit_text);
            layout_edit_text.setVisibility(View.GONE);
            edt_text = findViewById(R.id.edt_text);
            txt_ok = findViewById(R.id.txt_ok);

            color_picker_view = findViewById(R.id.color_picker_view);
            duration_seekbar = findViewById(R.id.duration_seekbar);
            duration_seekbar.setVisibility(View.GONE);
            recyclerview = findViewById(R.id.recyclerview);
            LinearLayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(PlayEffectVideoActivity.this, LinearLayoutManager.HORIZONTAL, false);
            recyclerview.setLayoutManager(horizontalLayoutManager);
            layout_color_select = findViewById(R.id.layout_color_select);
            layout_color_select.setVisibility(View.GONE);

            framelayout_font = findViewById(R.id.framelayout_font);

            layout_effect = findViewById(R.id.layout_effect);
            layout_music = findViewById(R.id.layout_music);
            layout_frame = findViewById(R.id.layout_frame);
            layout_sticker = findViewById(R.id.layout_sticker);

            layout_text = findViewById(R.id.layout_text);
            layout_speed = findViewById(R.id.layout_speed);
            layout_subtitle = findViewById(R.id.layout_subtitle);

            arrayList = application.getSelectedImages();
            // For example, 6 images give a maximum of 5 × 30 = 150 ticks, and with seconds 2 the
            // end time reads 00:10.
            sbPlayTime.setMax((arrayList.size() - 1) * 30);
            int playTime = (int) ((arrayList.size() - 1) * seconds);
            tvEndTime.setText(String.format("%02d:%02d"
                    , playTime / 60
                    , playTime % 60));
            // Ticking starts at once; until the first frame arrives displayImage shows nothing
            // because the secondary progress is still 0.
            lockRunnable.play();
        } catch (Exception ex) {
            // Any failure during setup only shows the exception message as a toast.
            Toast.makeText(application, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void initAds() {
    }

    public Drawable getFrame() {
        return application.getFrame();
    }

    /**
     * The frame is stored in the field and the application even when it is null, but ivFrame is
     * only updated for a non-null frame.
     */
    public void setFrame(Drawable frame) {

        this.frame = frame;
        if(frame!=null) {
            ivFrame.setImageDrawable(frame);
        }
        Log.e("TAG", "setFrame123: " + frame);
        application.setFrame(frame);
    }

    /**
     * Restarts the preview from nothing. Pending ticks are removed, playback stops and count
     * returns to 0, the overlay stops, Glide's memory and disk caches and the temp directory are
     * cleared, and the loader is shown. setTheme then restarts playback.
     */
    public void reset() {
        MyApplication.isBreak = false;
        application.videoImages.clear();
        // Removing callbacks first means no tick already posted runs against the frame list that
        // was just cleared.
        handler.removeCallbacks(lockRunnable);
        lockRunnable.stop();
        if (framesSequenceAnimation != null) {
            framesSequenceAnimation.stop();
        }
        Glide.get(this).clearMemory();
        new ClearCacheThread().start();
        FileUtils.deleteTempDir();
        glide = Glide.with(this);
        // While the loader is visible playMusic will not start the audio; displayImage hides the
        // loader once frames are playing.
        flLoader.setVisibility(View.VISIBLE);
        setTheme();
    }

    public void setTheme() {
        // With audio from the SD card playback simply resumes; otherwise the music is reloaded
        // first through ThemeThread.
        if (application.isFromSdCardAudio) {
            lockRunnable.play();
        } else {
            new ThemeThread().start();

        }
    }

    /**
     * One playback tick, synchronized so overlapping calls from the handler and the seek bar run
     * one at a time.
     */
    private synchronized void displayImage() {
        try {
            // At the end of the range playback stops and rewinds to 0 instead of looping, and the
            // overlay stops with it.
            if (count >= sbPlayTime.getMax()) {
                count = 0;
                lockRunnable.stop();
                if (framesSequenceAnimation != null) {
                    framesSequenceAnimation.stop();

                }
            } else {
                // The first tick past position 0 hides the loader and starts the music, so the
                // audio begins with the pictures.
                if (count > 0 && flLoader.getVisibility() == View.VISIBLE) {
                    flLoader.setVisibility(View.GONE);
                    if (mPlayer != null && !mPlayer.isPlaying()) {
                        mPlayer.start();
                    }
                }
                // The secondary progress tracks how many frames exist. The position only advances
                // while it is behind that number, so playback waits for generation; for example,
                // at position 50 with 50 frames ready this tick does nothing.
                sbPlayTime.setSecondaryProgress(application.videoImages.size());
                if (sbPlayTime.getProgress() < sbPlayTime.getSecondaryProgress()) {
                    // Modulo keeps the index inside the generated list.
                    count = count % application.videoImages.size();
                    glide
                            .asBitmap()
                            .load(application.videoImages.get(count).getPicturePath())
                            .apply(new RequestOptions()
                                    .signature(new MediaStoreSignature(
                                            "gif/*", /*dateModified*/
                                            System.currentTimeMillis(),/*orientation*/
                                            0))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable final GlideException e, final Object model, final Target<Bitmap> target, final boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(final Bitmap resource, final Object model, final Target<Bitmap> target, final DataSource dataSource, final boolean isFirstResource) {

                                    previewImageView1.setImageBitmap(resource);
                                    // The preview's measured size is published through
                                    // MyApplication.width and height each time a frame is shown.
                                    MyApplication.width = previewImageView1.getWidth();
                                    MyApplication.height = previewImageView1.getHeight();
                                    Log.d("TAG", "onResourceReady: " + previewImageView1.getWidth() + "   " + previewImageView1.getHeight());
                                    return false;
                                }
                            })
                            .submit();

                    count++;
                    if (!isFromTouch) {
                        sbPlayTime.setProgress(count);
                    }

                    // Elapsed time from ticks. For example, count 45 with seconds 2 gives (45 /
                    // 30) × 2 = 3 seconds, shown as "00:03".
                    int playTime = (int) ((count / 30f) * seconds);
                    tvTime.setText(String.format("%02d:%02d"
                            , playTime / 60
                            , playTime % 60));
                    playTime = (int) ((arrayList.size() - 1) * seconds);
                    tvEndTime.setText(String.format("%02d:%02d"
                            , playTime / 60
                            , playTime % 60));

                }
            }
        } catch (Exception e) {
            // On any failure the Glide RequestManager is re-created for the next tick.
            glide = Glide.with(this);
        }
    }

    class LockRunnable implements Runnable {
        ArrayList<String> appList = new ArrayList<>();
        boolean isPause = false;

        void setAppList(ArrayList<String> appList) {
            this.appList.clear();
            this.appList.addAll(appList);
        }

        /**
         * pause only sets the flag, so a tick already posted still runs once and then stops
         * rescheduling.
         */
        @Override
        public void run() {
            displayImage();

            if (!isPause) {
                handler.postDelayed(lockRunnable, Math.round(seconds * 50));
            }
        }

        public boolean isPause() {
            return isPause;
        }

        public void play() {
            isPause = false;
            playMusic();
            // Removing pending callbacks first keeps repeated play calls from stacking several
            // tick chains.
            handler.removeCallbacks(lockRunnable);
            handler.postDelayed(lockRunnable, Math.round(seconds * 50));

            // The play/pause icon shows, then fades out over 500 ms and is hidden when the fade
            // ends.
            Animation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(500);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ivPlayPause.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivPlayPause.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ivPlayPause.startAnimation(fadeOut);
        }

        public void pause() {
            isPause = true;
            pauseMusic();
            // The icon fades in over 500 ms and fillAfter keeps it visible while paused.
            Animation animation = new AlphaAnimation(0f, 1.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);

            ivPlayPause.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ivPlayPause.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        public void stop() {
            // Stop pauses, rewinds to 0 and reloads the music, because a stopped MediaPlayer must
            // be prepared again before it can start.
            pause();
            count = 0;
            if (mPlayer != null) {
                mPlayer.stop();
            }
            reinitMusic();
            sbPlayTime.setProgress(count);
        }
    }

    private void playMusic() {
        // Music starts only once the loader is hidden, so audio never runs ahead of the first
        // frames.
        if (flLoader.getVisibility() != View.VISIBLE && mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start();

        }
    }

    private void pauseMusic() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    private void reinitMusic() {
        // Runs only when music data is set. The old player is released, a new one opens the file,
        // loops and is prepared synchronously. If the source fails to open, prepare throws
        // IllegalStateException, which is caught here.
        if (application.getMusicData() != null) {
            if (mPlayer != null) {
                mPlayer.release();
            }
            try {

                mPlayer = new MediaPlayer();
                try {
                    mPlayer.setDataSource(application.getMusicData());
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayer.setLooping(true);
            try {
                mPlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void addStickerview(Drawable drawable) {
        final StickerView stickerView = new StickerView(this);
        // The drawable must be a BitmapDrawable; the sticker starts at 0.3 scale.
        stickerView.setBitmap(((BitmapDrawable) drawable).getBitmap());
        stickerView.scale(0.3f);

        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                layout_add_sticker.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Selecting another sticker hands edit mode over to it.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);

            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of mViews unless it is already last.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView stickerTmp = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), stickerTmp);
            }

        });
        Log.d("TAG", "addStickerview: " + ivFrame.getWidth() + "    " + ivFrame.getHeight());
        RelativeLayout.LayoutParams lp;
        // The sticker is sized to the frame view, or to the preview image while the frame has not
        // been laid out (height 0).
        if (ivFrame.getHeight() == 0) {
            lp = new RelativeLayout.LayoutParams(previewImageView1.getWidth(), previewImageView1.getHeight());

        } else {
            lp = new RelativeLayout.LayoutParams(ivFrame.getWidth(), ivFrame.getHeight());
        }
        layout_add_sticker.addView(stickerView, lp);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    private void setCurrentEdit(StickerView stickerView) {
        try {

            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }

            mCurrentView = stickerView;
            mCurrentView.setInEdit(true);
        } catch (Exception ex) {

        }
    }

    /**
     * Creates a text bubble with the given text, font colour and alignment, adds it over the
     * preview at frame or preview size, and makes it the one being edited. The s argument is not
     * read.
     */
    private void addBubble(String bubbleText, int color, String s, final int alignment) {

        final BubbleTextView bubbleTextView = new BubbleTextView(this, Color.WHITE, 0);
        bubbleTextView.setImageResource(R.drawable.iv_text_background);
        bubbleTextView.setText(bubbleText);
        bubbleTextView.setFontColor(color);
        bubbleTextView.setalignment(alignment);
        bubbleTextView.setOperationListener(new BubbleTextView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mBubbleViews.remove(bubbleTextView);
                layout_add_sticker.removeView(bubbleTextView);
            }

            @Override
            public void onEdit(BubbleTextView bubbleView) {
                Log.d("TAG", "onEdit:124 ");
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                // Tapping another bubble moves edit mode from the current bubble to that one.
                mCurrentEditTextView.setInEdit(false);
                mCurrentEditTextView = bubbleView;
                mCurrentEditTextView.setInEdit(true);

            }

            @Override
            public void onTop(BubbleTextView bubbleView) {
                int position = mBubbleViews.indexOf(bubbleView);
                if (position == mBubbleViews.size() - 1) {
                    return;
                }
                BubbleTextView bubbleTmp = (BubbleTextView) mBubbleViews.remove(position);
                mBubbleViews.add(mBubbleViews.size(), bubbleTmp);
            }

            @Override
            public void onClick(BubbleTextView bubbleView) {

            }
        });
        RelativeLayout.LayoutParams lp;
        if (ivFrame.getHeight() == 0) {
            lp = new RelativeLayout.LayoutParams(previewImageView1.getWidth(), previewImageView1.getHeight());

        } else {
            lp = new RelativeLayout.LayoutParams(ivFrame.getWidth(), ivFrame.getHeight());
        }
        layout_add_sticker.addView(bubbleTextView, lp);
        mBubbleViews.add(bubbleTextView);
        setCurrentEdit(bubbleTextView);
    }

    /**
     * Selecting a bubble clears edit mode on both the current sticker and the current bubble
     * first, so only the new bubble shows handles.
     */
    private void setCurrentEdit(BubbleTextView bubbleTextView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }

        mCurrentEditTextView = bubbleTextView;
        mCurrentEditTextView.setInEdit(true);
    }

    /**
     * Public so code outside this class can clear edit mode; the background tap uses it too.
     */
    public void setEditFalse() {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);

        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
    }
}
