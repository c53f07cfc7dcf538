/*
 * Builds a list of editable captions, one per selected picture, each showing the picture next to a
 * text field. The row count comes from the list given to the constructor. Each row's image and
 * caption, however, are read from the application's selected-image list at the same index, and
 * typed edits are written back there. The two lists must therefore match in length and order. The
 * keyboard action moves to the next field and becomes Done on the last row.
 */
package com.music.video.maker.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.video.maker.R;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.pictureFacer;

import java.util.ArrayList;

public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.Holder> {
    private MyApplication application;
    Activity activity;
    private LayoutInflater inflater;
    private ArrayList<pictureFacer> imagelist = new ArrayList<>();
    private String text = "";

    public SubtitleAdapter(Activity activity, ArrayList<pictureFacer> imagelist) {
        this.activity = activity;
        application = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);
        this.imagelist = imagelist;

    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getItemCount() {
        return imagelist.size();
    }

    public pictureFacer getItem(int position) {
        return imagelist.get(position);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        Glide.with(activity).load(application.getSelectedImages().get(position).getPicturePath())
                .into(holder.img_subtitle);
        Log.d("TAG", "onBindViewHolder: " + application.getSelectedImages().get(position).getPicturName());
        // An empty name clears the field so a recycled view does not keep the previous row's
        // caption; otherwise the cursor is placed after the existing text.
        if (!application.getSelectedImages().get(position).getPicturName().equalsIgnoreCase("")) {
            holder.edt_subtitle.setText(application.getSelectedImages().get(position).getPicturName());
            holder.edt_subtitle.setSelection(application.getSelectedImages().get(position).getPicturName().length());
        } else {
            holder.edt_subtitle.setText("");
        }

        // The last row gets Done and every other row gets Next, so the keyboard walks down the
        // captions and closes at the end.
        if (position == imagelist.size() - 1) {
            holder.edt_subtitle.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            holder.edt_subtitle.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_subtitl, parent, false));

    }

    public class Holder extends RecyclerView.ViewHolder {

        private ImageView img_subtitle;
        private EditText edt_subtitle;

        public Holder(View itemView) {
            super(itemView);

            img_subtitle = itemView.findViewById(R.id.img_subtitle);
            edt_subtitle = itemView.findViewById(R.id.edt_subtitle);


            // The watcher is added once per holder, so it writes to whichever row the holder is
            // bound to at the moment of each edit.
            edt_subtitle.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Setting the text during binding also fires this, which writes the same name
                    // back. Each keystroke stores the whole current text as the picture's name.
                    application.getSelectedImages().get(getAdapterPosition()).setPicturName(s.toString());
                }


            });


        }
    }
}
