/*
 * Binds a caller-built list of Folder records to item_folder rows. Glide loads each folder's first
 * picture as the thumbnail, and the name and count fill two text views. Each ViewHolder sets its
 * click listener once, when it is created. On each tap it reads the folder at its current adapter
 * position, so a recycled row reports the folder it is showing now. The count reaches the listener
 * as a string.
 */
package com.music.video.maker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.video.maker.R;
import com.music.video.maker.interfaces.itemClickListener;

import java.util.ArrayList;

/**
 * List of picture folders: thumbnail, name and number of pictures. Tapping a folder passes its path
 * and count to the listener.
 */
public class PictureFolderAdapter extends RecyclerView.Adapter<PictureFolderAdapter.ViewHolder> {

    /**
     * A plain record filled by the caller; count starts at 0 and is raised once for each picture.
     */
    public static class Folder {
        public String path;
        public String name;
        public String firstPic;
        public int count;
    }

    private Activity activity;
    private ArrayList<Folder> folders;
    private itemClickListener listener;

    public PictureFolderAdapter(Activity activity, ArrayList<Folder> folders, itemClickListener listener) {
        this.activity = activity;
        // The list is kept as given, so later changes by the caller show only after the adapter is
        // notified.
        this.folders = folders;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        Folder folder = folders.get(i);
        Glide.with(activity).load(folder.firstPic).into(holder.image);
        holder.txt_folder_name.setText(folder.name);
        // Concatenating with "" passes a String; setText(int) would take the count as a resource
        // id.
        holder.txt_folder_count.setText("" + folder.count);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView txt_folder_name, txt_folder_count;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            txt_folder_name = itemView.findViewById(R.id.txt_folder_name);
            txt_folder_count = itemView.findViewById(R.id.txt_folder_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Folder folder = folders.get(getAdapterPosition());
                    // Position is read again for the listener, which gets the folder's path, count
                    // and row index.
                    listener.onPicClicked(folder.path, "" + folder.count, getAdapterPosition());
                }
            });
        }
    }
}
