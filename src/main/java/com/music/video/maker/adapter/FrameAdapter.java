/*
 * Shows frame thumbnails as a selectable grid for FrameActivity, with the "none" drawable first
 * and then every image in the assets "frame" folder. The decoded drawables live in a static array,
 * so the first adapter loads them and later adapters reuse them. The selected row is found by
 * comparing Drawable references with activity.getFrame(). Tapping any other frame reports its
 * position to the activity, stores the drawable in MyApplication and rebinds every row so that the
 * check box moves.
 */
package com.music.video.maker.adapter;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.R;
import com.music.video.maker.activity.FrameActivity;
import com.music.video.maker.utils.MyApplication;

import java.io.IOException;
import java.io.InputStream;

public class FrameAdapter extends
        RecyclerView.Adapter<FrameAdapter.Holder> {

    FrameActivity activity;
    int lastPos = 0;
    private MyApplication application;
    private LayoutInflater inflater;
    /**
     * Index 0 holds the none drawable and index i+1 holds the i-th asset file, so 3 asset files
     * give a length and item count of 4.
     */
    public static Drawable[] drawables = new Drawable[0];

    public FrameAdapter(FrameActivity context) {
        activity = context;
        application = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);

        // Frames are loaded once and shared between adapter instances; slot 0 is "none"
        if (drawables.length == 0) {
            try {
                String filename[] = activity.getAssets().list("frame");
                // The array is sized before decoding starts. If an IOException stops the loop, the
                // remaining slots stay null, and because the length is then non-zero the loading
                // is not tried again.
                drawables = new Drawable[filename.length + 1];
                drawables[0] = activity.getResources().getDrawable(R.drawable.none);

                for (int i = 0; i < filename.length; i++) {
                    InputStream istr = activity.getAssets().open(
                            "frame/" + filename[i]);
                    System.gc();
                    drawables[i + 1] = Drawable.createFromStream(istr, null);
                    istr.close();
                }
            } catch (IOException e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return drawables.length;
    }

    public Drawable getItem(int position) {
        return drawables[position];
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final Drawable frame = getItem(position);

        holder.ivThumb.setImageDrawable(drawables[position]);
        // The check uses reference equality: a row is checked only when its exact Drawable object
        // is the activity's current frame.
        holder.cbSelect.setChecked(frame == activity.getFrame());

        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the frame that is already selected changes nothing.
                if (frame != activity.getFrame()) {
                    activity.setPosition(position);
                    application.setFrame(frame);

                    // All rows are rebound because both the old and the new selection need their
                    // check boxes updated.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater
                .inflate(R.layout.item_frame, parent, false));
    }

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView ivThumb;
        CheckBox cbSelect;

        public Holder(View itemView) {
            super(itemView);
            cbSelect = itemView.findViewById(R.id.cbSelect);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            ivThumb.setScaleType(ImageView.ScaleType.FIT_XY);

            DisplayMetrics d = activity.getResources().getDisplayMetrics();
            // Thumbnails are squares of screen width / 3.10, a little under a third of the width;
            // a 1080-pixel-wide screen gives (int) 348.38 = 348 pixels.
            ivThumb.getLayoutParams().height = (int) (d.widthPixels / 3.10);
            ivThumb.getLayoutParams().width = (int) (d.widthPixels / 3.10);
            ivThumb.invalidate();
        }
    }
}
