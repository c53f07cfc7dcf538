/*
 * Shows every image found in the sticker asset folder as a selectable item, decoding all of them
 * into Drawables once, in the constructor. A row's checkbox is ticked when its Drawable is the
 * same object the activity returns from getFrame. Tapping a row passes its index to the activity's
 * setPosition.
 */
package com.music.video.maker.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.R;
import com.music.video.maker.activity.StickerActivity;
import com.music.video.maker.utils.MyApplication;

import java.io.IOException;
import java.io.InputStream;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {
    private MyApplication application;
    StickerActivity activity;
    int lastPos = 0;
    private LayoutInflater inflater;
    private Drawable[] drawables = new Drawable[0];

    public StickerAdapter(StickerActivity activity) {
        super();
        this.activity = activity;
        application = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);
        // If listing or decoding throws an IOException or runs out of memory, loading stops and
        // entries not yet decoded stay null. If the listing itself fails, the array keeps zero
        // length and no rows appear.
        try {
            String[] files_list = activity.getAssets().list("sticker");
            drawables = new Drawable[files_list.length];

            for (int i = 0; i < files_list.length; i++) {
                try (InputStream in = activity.getAssets().open("sticker/" + files_list[i])) {
                    drawables[i] = Drawable.createFromStream(in, null);
                }
            }
        } catch (IOException | OutOfMemoryError e) {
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
    public void onBindViewHolder(final Holder holder, final int pos) {
        Drawable drawable = getItem(pos);
        holder.ivThumb.setImageDrawable(drawables[pos]);
        // Compares by reference, not by image content, so a match needs the very same Drawable
        // instance.
        holder.cbSelect.setChecked(drawable == activity.getFrame());
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; the array is only filled in the
                // constructor, so bound positions keep pointing at the same sticker.
                activity.setPosition(pos);
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.sticker_frame, parent, false));
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView ivThumb;
        private CheckBox cbSelect;

        public Holder(View itemView) {
            super(itemView);
            cbSelect = itemView.findViewById(R.id.cbSelect1);
            ivThumb = itemView.findViewById(R.id.ivThumb1);
        }
    }
}
