/*
 * Offers a list of fonts, one row per file in the text asset folder, each previewing the current
 * sample text in that font. The row whose index equals SubtitleActivity's static position gets the
 * selected border. Tapping a row hands the font file name to the hosting activity, which must be
 * either PlayEffectVideoActivity or SubtitleActivity; SubtitleActivity also receives the row
 * index.
 */
package com.music.video.maker.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.R;
import com.music.video.maker.activity.PlayEffectVideoActivity;
import com.music.video.maker.activity.SubtitleActivity;
import com.music.video.maker.utils.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SubtitleFontAdapter extends RecyclerView.Adapter<SubtitleFontAdapter.Holder> {
    private MyApplication application;
    Activity activity;
    private LayoutInflater inflater;
    private List<String> textFilename = new ArrayList<>();
    private String text = "";

    public SubtitleFontAdapter(Activity activity) {
        this.activity = activity;
        application = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);
        AssetManager assetManager = activity.getAssets();
        // If the folder cannot be listed, the list stays empty and no rows are shown.
        try {
            String[] files_list = assetManager.list("text");
            textFilename = new LinkedList<>(Arrays.asList(files_list));

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only stores the sample text; rows already drawn keep the old text until they are bound
     * again.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getItemCount() {
        return textFilename.size();
    }

    public String getItem(int position) {
        return textFilename.get(position);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int pos) {

        final String font = getItem(pos);
        holder.tv_font_typeface.setText(text);

        // Selection state lives in a static field of SubtitleActivity, not in this adapter, so it
        // applies even when another activity hosts the list.
        if (SubtitleActivity.position == pos) {
            holder.main_layout.setBackgroundResource(R.drawable.selected_border);
        } else {
            holder.main_layout.setBackgroundResource(R.drawable.unselected_border);
        }


        // A Typeface is created from the asset on every bind, using a path made of the folder name
        // and the listed file name.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "text/" + font);
        holder.tv_font_typeface.setTypeface(typeface);
        holder.tv_font_typeface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any host other than PlayEffectVideoActivity is cast to SubtitleActivity, which
                // also receives the tapped row's index.
                if (activity instanceof PlayEffectVideoActivity) {
                    ((PlayEffectVideoActivity) activity).setTextStickerTypeface(font);
                } else {
                    ((SubtitleActivity) activity).setTextStickerTypeface(font, pos);
                }
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_subtitle_text, parent, false));

    }

    public class Holder extends RecyclerView.ViewHolder {

        private TextView tv_font_typeface;
        private FrameLayout main_layout;

        public Holder(View itemView) {
            super(itemView);
            tv_font_typeface = itemView.findViewById(R.id.tv_font_typeface);
            main_layout = itemView.findViewById(R.id.main_layout);

        }
    }
}
