/*
 * Lists every font file in the assets "text" folder and draws the current sample text in each
 * typeface. Tapping a row sends the font's file name back to the host activity.
 * PlayEffectVideoActivity receives only the name; any other host is cast to SubtitleActivity and
 * also receives the row position.
 */
package com.music.video.maker.adapter;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {

    Activity activity;
    private MyApplication application;
    private LayoutInflater inflater;
    /**
     * Stays an empty list if listing the assets throws, in which case the adapter shows no rows.
     */
    private List<String> textFilename = new ArrayList<>();
    private String text = "";

    public FontAdapter(Activity context) {
        activity = context;
        application = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);

        AssetManager assets = activity.getAssets();
        try {
            String[] fonts = assets.list("text");
            // Copying into a LinkedList gives a resizable list, unlike the fixed-size view that
            // Arrays.asList returns.
            textFilename = new LinkedList<>(Arrays.asList(fonts));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is refreshed here: rows already on screen keep the old text until they are bound
     * again, and only later binds pick up the new value.
     */
    public void setText(String inputText) {
        text = inputText;
    }

    @Override
    public int getItemCount() {
        return textFilename.size();
    }

    public String getItem(int position) {
        return textFilename.get(position);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final String font = getItem(position);
        holder.tv_font_typeface.setText(text);
        final Typeface tf = Typeface.createFromAsset(activity.getAssets(),
                "text" + "/" + font);
        holder.tv_font_typeface.setTypeface(tf);

        holder.tv_font_typeface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any host other than PlayEffectVideoActivity has to be a SubtitleActivity, or the
                // cast in the else branch fails; the position passed on is the one captured at
                // bind time.
                if (activity instanceof PlayEffectVideoActivity) {
                    ((PlayEffectVideoActivity) activity)
                            .setTextStickerTypeface(font);
                } else {
                    ((SubtitleActivity) activity).setTextStickerTypeface(font,
                            position);
                }
            }
        });
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_text, parent, false));
    }

    public class Holder extends RecyclerView.ViewHolder {

        private TextView tv_font_typeface;

        public Holder(View itemView) {
            super(itemView);

            tv_font_typeface = (TextView) itemView
                    .findViewById(R.id.tv_font_typeface);
        }
    }
}
