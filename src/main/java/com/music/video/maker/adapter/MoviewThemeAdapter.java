/*
 * Lists every THEMES value as a grid tile. The tile at index pos shows the gif of
 * SelectEffectActivity.gifArray at the same index: the downloaded file when it exists, otherwise
 * the remote gif, with the still image as a thumbnail. The chosen theme lives in
 * application.selectedTheme, and a click updates it and rebinds every row so the checkboxes follow
 * it. This relies on gifArray lining up with the enum order; any exception while binding is
 * swallowed.
 */
package com.music.video.maker.adapter;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arvin.gifloader.widget.GifView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.music.video.maker.R;
import com.music.video.maker.activity.SelectEffectActivity;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.THEMES;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MoviewThemeAdapter extends RecyclerView.Adapter<MoviewThemeAdapter.Holder> {

    private Activity activity;
    private MyApplication application;
    private LayoutInflater inflater;
    private ArrayList<THEMES> list;
    private SelectEffectActivity selectEffectActivity;


    public MoviewThemeAdapter(Activity activity, SelectEffectActivity selectEffectActivity) {
        this.application = MyApplication.getInstance();
        this.activity = activity;
        this.selectEffectActivity = selectEffectActivity;
        // A mutable copy of the enum constants in declaration order. Index pos is used for both
        // this list and gifArray.
        this.list = new ArrayList<>(Arrays.asList(THEMES.values()));
        inflater = LayoutInflater.from(selectEffectActivity);
    }

    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_theme_list, viewGroup, false));
    }

    public void onBindViewHolder(Holder holder, final int pos) {

        try {
            final THEMES theme = list.get(pos);
            // Use the downloaded gif when present, otherwise the remote one
            String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoMaker/DownloadEffectGif/" + SelectEffectActivity.gifArray.get(pos).getId() + ".gif";
            File file = new File(file_path);
            if (!file.exists()) {
                file_path = SelectEffectActivity.gifArray.get(pos).getGif();
            }
            Glide.with(activity)
                    .load(file_path)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                    .thumbnail(Glide.with(activity).load(SelectEffectActivity.gifArray.get(pos).getImage()))
                    .into(holder.ivThumb);
            // Enum constants are compared by identity, so at most one row is checked.
            holder.cbSelect.setChecked(theme == application.selectedTheme);
            holder.ivThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the theme that is already selected changes nothing and causes no
                    // rebind.
                    if (list.get(pos) != application.selectedTheme) {
                        selectEffectActivity.setPosition(pos);
                        application.selectedTheme = list.get(pos);
                        notifyDataSetChanged();
                    }

                }
            });
        } catch (Exception e) {


        }


    }

    public ArrayList<THEMES> getList() {
        return this.list;
    }

    public int getItemCount() {
        return this.list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        CheckBox cbSelect;
        private GifView gifView;
        private ImageView ivThumb;
        private TextView tvThemeName;
        private View mainView;

        public Holder(View view) {
            super(view);
            cbSelect = view.findViewById(R.id.cbSelect);
            ivThumb = view.findViewById(R.id.ivThumb);
            tvThemeName = view.findViewById(R.id.tvThemeName);
            mainView = view;
            gifView = view.findViewById(R.id.gifView);

            // The thumbnail is a square a third of the screen width on each side.
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            ivThumb.getLayoutParams().height = metrics.widthPixels / 3;
            ivThumb.getLayoutParams().width = metrics.widthPixels / 3;
            ivThumb.invalidate();
        }
    }
}
