/*
 * Builds its views in code: one row of previous, play/pause and next buttons, and one row with the
 * elapsed time, a seek bar of 0 to 1000 and the total time. The player arrives through the
 * MediaController from getMediaControllerWrapper. That controller forwards its show, hide,
 * isShowing and setEnabled calls to this view. While this view is visible, a runnable refreshes
 * the bar, the times and the play icon every 500 ms. Previous and next do nothing until
 * setPrevListener and setNextListener give them listeners, and an optional listener hears of
 * visibility changes.
 */
package com.music.video.maker.custommediacontroller;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Control bar for a video: previous, play/pause and next buttons over a seek bar with the current
 * and total time. A VideoView drives it through getMediaControllerWrapper(). Unless always shown,
 * the VideoView's hide() hides it.
 */
public class PlayerControlView extends LinearLayout {

    public interface OnVisibilityChangedListener {
        void onShown(PlayerControlView view);

        void onHidden(PlayerControlView view);
    }

    private ImageButton prevButton, playButton, nextButton;
    private TextView currentTime, totalTime;
    private SeekBar seekBar;
    /**
     * Null until the wrapper's setMediaPlayer runs; every action that touches it checks first.
     */
    private MediaController.MediaPlayerControl player;
    private OnVisibilityChangedListener visibilityListener;
    /**
     * When set, hide() returns at once, so the bar stays on screen.
     */
    private boolean alwaysShow;
    private MediaController mediaControllerWrapper;

    /**
     * Reschedules itself only while visible, so the loop ends by itself once the view is GONE.
     */
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isShowing()) {
                postDelayed(this, 500);
            }
        }
    };

    public PlayerControlView(Context context) {
        this(context, null);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Translucent black behind the controls (alpha 0x99).
        setBackgroundColor(0x99000000);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        prevButton = addButton(buttons, android.R.drawable.ic_media_previous, "Previous");
        playButton = addButton(buttons, android.R.drawable.ic_media_play, "Play");
        nextButton = addButton(buttons, android.R.drawable.ic_media_next, "Next");
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout progressRow = new LinearLayout(context);
        progressRow.setGravity(Gravity.CENTER_VERTICAL);
        currentTime = addTime(progressRow);
        seekBar = new SeekBar(context);
        // With a max of 1000 the progress is thousandths of the duration, converted both ways
        // below.
        seekBar.setMax(1000);
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(0xFFBDBDBD));
        // SRC draws the grey track colour as given instead of blending it.
        seekBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC);
        progressRow.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTime = addTime(progressRow);
        addView(progressRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // Restarting the refresh swaps the play/pause icon on the next tick.
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setProgress in updateProgress also fires this callback; the fromUser check keeps
                // each refresh from seeking.
                if (fromUser && player != null) {
                    // For 90,000 ms and progress 250 this gives 22,500 ms; the long keeps duration
                    // times progress from overflowing an int for videos over about 36 minutes.
                    int position = (int) ((long) player.getDuration() * progress / 1000);
                    player.seekTo(position);
                    currentTime.setText(stringForTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Restarts the refresh loop once the drag ends.
                show();
            }
        });
    }

    private ImageButton addButton(LinearLayout parent, int icon, String name) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setContentDescription(name);
        button.setBackgroundColor(Color.TRANSPARENT);
        parent.addView(button);
        return button;
    }

    private TextView addTime(LinearLayout parent) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        // Padding is in pixels, not density-independent units.
        text.setPadding(16, 0, 16, 0);
        text.setText(stringForTime(0));
        parent.addView(text);
        return text;
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    public void setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    public void setNextListener(OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    public void setPrevListener(OnClickListener listener) {
        prevButton.setOnClickListener(listener);
    }

    private boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Reports onShown on every call, even when the view was already visible.
     */
    public void show() {
        if (!isShowing()) {
            setVisibility(VISIBLE);
        }
        if (visibilityListener != null) {
            visibilityListener.onShown(this);
        }
        // Removing before posting keeps repeated show calls from running several refresh loops at
        // once.
        removeCallbacks(updateProgress);
        post(updateProgress);
    }

    private void hide() {
        if (alwaysShow || !isShowing()) {
            return;
        }
        // GONE frees the space in the layout, and stopping the callback ends the refresh loop.
        setVisibility(GONE);
        removeCallbacks(updateProgress);
        if (visibilityListener != null) {
            visibilityListener.onHidden(this);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a layout does not disable its children, so each control is switched as well.
        super.setEnabled(enabled);
        prevButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // Skipped when the duration is unknown or zero, which would divide by zero; 30,000 of
        // 120,000 ms gives 250.
        if (duration > 0) {
            seekBar.setProgress((int) (1000L * position / duration));
        }
        currentTime.setText(stringForTime(position));
        totalTime.setText(stringForTime(duration));
        playButton.setImageResource(player.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private static String stringForTime(int millis) {
        // 125,000 ms gives "02:05"; negative values show as 00:00, and minutes do not roll into
        // hours, so 3,700 s shows "61:40".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A MediaController that shows no window of its own: a VideoView given it hands over its
     * player and its show/hide calls to this view.
     */
    public MediaController getMediaControllerWrapper() {
        if (mediaControllerWrapper == null) {
            mediaControllerWrapper = new MediaController(getContext(), null) {
                @Override
                public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
                    // Takes the VideoView's player and fills the times at once instead of waiting
                    // for the next show.
                    player = mediaPlayer;
                    updateProgress();
                }

                @Override
                public void setAnchorView(View view) {
                }

                @Override
                public void show(int timeout) {
                    // The timeout is ignored, so the view stays up until hide is called.
                    PlayerControlView.this.show();
                }

                @Override
                public void hide() {
                    PlayerControlView.this.hide();
                }

                @Override
                public boolean isShowing() {
                    return PlayerControlView.this.isShowing();
                }

                @Override
                public void setEnabled(boolean enabled) {
                    PlayerControlView.this.setEnabled(enabled);
                }
            };
        }
        return mediaControllerWrapper;
    }
}
