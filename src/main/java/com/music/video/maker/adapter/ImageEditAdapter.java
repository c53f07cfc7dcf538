package com.music.video.maker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.music.video.maker.R;
import com.music.video.maker.activity.ImageCropActivity;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.pictureFacer;

import java.util.ArrayList;
import java.util.Collections;

public class ImageEditAdapter extends RecyclerView.Adapter<ImageEditAdapter.Holder> {
    final int TYPE_BLANK = 1;
    final int TYPE_IMAGE = 0;
    private Activity context;
    private LayoutInflater inflater;
    private MyApplication application;
    private RequestManager glide;

    public ImageEditAdapter(Activity context) {
        this.application = MyApplication.getInstance();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.glide = Glide.with(context);
    }

    public int getItemCount() {
        return this.application.getSelectedImages().size();
    }

    public pictureFacer getItem(int i) {
        return application.getSelectedImages().get(i);
    }

    public void onBindViewHolder(final Holder holder, final int i) {
        holder.parent.setVisibility(View.VISIBLE);
        getItem(i);
        Log.d("TAG", "onBindViewHolder: " + application.getSelectedImages().get(i).getDuplicatePath() + "----\n" + application.getSelectedImages().get(i).getPicturePath());
        // Prefer the edited copy when one exists
        if (application.getSelectedImages().get(i).getDuplicatePath().equalsIgnoreCase("")) {
            glide.load(application.getSelectedImages().get(i).getPicturePath()).into(holder.ivThumb);

        } else {
            glide.load(application.getSelectedImages().get(i).getDuplicatePath()).into(holder.ivThumb);
        }


        if (getItemCount() <= 2) {
            holder.ivRemove.setVisibility(View.GONE);
        } else {
            holder.ivRemove.setVisibility(View.VISIBLE);
        }

        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (application.getSelectedImages().size() > 3) {
                    application.min_pos = Math.min(application.min_pos, Math.max(0, i - 1));
                    MyApplication.isBreak = true;
                    application.getSelectedImages().remove(i);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "Minimum 3 image required", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = inflater.inflate(R.layout.grid_selected_item, viewGroup, false);
        Holder holder = new Holder(inflate);
        if (getItemViewType(i) == TYPE_BLANK) {
            inflate.setVisibility(View.INVISIBLE);
        } else {
            inflate.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    public class Holder extends RecyclerView.ViewHolder {
        View parent;
        private ImageView ivThumb, ivRemove, btn_up, btn_down, ivedit;

        public Holder(View itemView) {
            super(itemView);
            parent = itemView;
            ivThumb = itemView.findViewById(R.id.ivThumb);
            ivRemove = itemView.findViewById(R.id.ivRemove);
            btn_up = itemView.findViewById(R.id.btn_up);
            btn_down = itemView.findViewById(R.id.btn_down);

            ivedit = itemView.findViewById(R.id.ivedit);
            ivedit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent crop = new Intent(context, ImageCropActivity.class);
                    crop.putExtra("path", application.getSelectedImages().get(getAdapterPosition()).getPicturePath());
                    context.startActivityForResult(crop, 200);

                }
            });

            // Swap this image with the previous one
            btn_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != 0) {
                        ArrayList<pictureFacer> arrayList = application.getSelectedImages();

                        pictureFacer pictureFacer = new pictureFacer();
                        pictureFacer.setDuplicatePath(arrayList.get(getAdapterPosition()).getDuplicatePath());
                        pictureFacer.setPicturePath(arrayList.get(getAdapterPosition()).getPicturePath());


                        pictureFacer pictureFacer1 = new pictureFacer();
                        pictureFacer1.setDuplicatePath(arrayList.get(getAdapterPosition() - 1).getDuplicatePath());
                        pictureFacer1.setPicturePath(arrayList.get(getAdapterPosition() - 1).getPicturePath());


                        application.getSelectedImages().set(getAdapterPosition(), pictureFacer1);
                        application.getSelectedImages().set(getAdapterPosition() - 1, pictureFacer);

                        notifyDataSetChanged();
                    }

                }
            });
            // Swap this image with the next one
            btn_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != application.getSelectedImages().size() - 1) {
                        ArrayList<pictureFacer> arrayList = application.getSelectedImages();

                        pictureFacer pictureFacer = new pictureFacer();
                        pictureFacer.setDuplicatePath(arrayList.get(getAdapterPosition()).getDuplicatePath());
                        pictureFacer.setPicturePath(arrayList.get(getAdapterPosition()).getPicturePath());

                        pictureFacer pictureFacer1 = new pictureFacer();
                        pictureFacer1.setDuplicatePath(arrayList.get(getAdapterPosition() + 1).getDuplicatePath());
                        pictureFacer1.setPicturePath(arrayList.get(getAdapterPosition() + 1).getPicturePath());


                        application.getSelectedImages().set(getAdapterPosition(), pictureFacer1);
                        application.getSelectedImages().set(getAdapterPosition() + 1, pictureFacer);

                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    synchronized public void swap(int i, int i2) {
        Collections.swap(application.getSelectedImages(), i, i2);
        notifyItemMoved(i, i2);
    }
}
