/*
 * Holds the R.id.image ImageView of one RecyclerView row, looked up once when the holder is built
 * so binding needs no further search.
 */
package com.music.video.maker.utils;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.music.video.maker.R;

public class PicHolder extends RecyclerView.ViewHolder {

    public ImageView picture;

    PicHolder(@NonNull View v) {
        super(v);
        picture = v.findViewById(R.id.image);
    }
}
