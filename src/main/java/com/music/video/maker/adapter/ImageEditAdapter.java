/*
 * Shows and edits the ordered image list held in MyApplication.getSelectedImages(), which the
 * adapter reads and changes directly without keeping a copy. Each row shows the edited copy when
 * duplicatePath is non-empty and the original picture otherwise. A row's controls remove the image
 * (at least three must stay), swap it with the one above or below, or start ImageCropActivity with
 * request code 200. After every change notifyDataSetChanged rebinds all rows, which also refreshes
 * the positions the click listeners captured at bind time.
 */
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
    /**
     * In onCreateViewHolder, rows of the blank type are made invisible and image rows visible.
     */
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

    public pictureFacer getItem(int position) {
        return application.getSelectedImages().get(position);
    }

    public void onBindViewHolder(final Holder holder, final int position) {
        // Makes the row visible again, since a recycled view may have been made invisible when it
        // was created.
        holder.parent.setVisibility(View.VISIBLE);
        getItem(position);
        Log.d("TAG", "onBindViewHolder: " + application.getSelectedImages().get(position).getDuplicatePath() + "----\n" + application.getSelectedImages().get(position).getPicturePath());
        // Prefer the edited copy when one exists
        if (application.getSelectedImages().get(position).getDuplicatePath().equalsIgnoreCase("")) {
            glide.load(application.getSelectedImages().get(position).getPicturePath()).into(holder.ivThumb);

        } else {
            glide.load(application.getSelectedImages().get(position).getDuplicatePath()).into(holder.ivThumb);
        }


        // The remove icon is hidden at two or fewer images. With exactly three it shows, but the
        // click below only shows a toast, because removal needs more than three. For example, four
        // images become three after a removal.
        if (getItemCount() <= 2) {
            holder.ivRemove.setVisibility(View.GONE);
        } else {
            holder.ivRemove.setVisibility(View.VISIBLE);
        }

        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (application.getSelectedImages().size() > 3) {
                    // min_pos drops to the index just before the removed one, never below 0. For
                    // example, removing position 5 with min_pos 10 gives 4, and removing position
                    // 0 gives 0. MyApplication.isBreak is set to true as well.
                    application.min_pos = Math.min(application.min_pos, Math.max(0, position - 1));
                    MyApplication.isBreak = true;
                    application.getSelectedImages().remove(position);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "Minimum 3 image required", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.grid_selected_item, viewGroup, false);
        Holder holder = new Holder(itemView);
        if (getItemViewType(viewType) == TYPE_BLANK) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            itemView.setVisibility(View.VISIBLE);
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
            // The position is read at click time through getAdapterPosition, and the original
            // picture path is sent, never the edited copy. Request code 200 is how the activity's
            // result handler can identify this crop.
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
                    // The first row has nothing above it, so the click is ignored.
                    if (getAdapterPosition() != 0) {
                        ArrayList<pictureFacer> arrayList = application.getSelectedImages();

                        // Both swapped entries are rebuilt as new pictureFacer objects that carry
                        // only the two paths copied here.
                        pictureFacer current = new pictureFacer();
                        current.setDuplicatePath(arrayList.get(getAdapterPosition()).getDuplicatePath());
                        current.setPicturePath(arrayList.get(getAdapterPosition()).getPicturePath());


                        pictureFacer previous = new pictureFacer();
                        previous.setDuplicatePath(arrayList.get(getAdapterPosition() - 1).getDuplicatePath());
                        previous.setPicturePath(arrayList.get(getAdapterPosition() - 1).getPicturePath());


                        application.getSelectedImages().set(getAdapterPosition(), previous);
                        application.getSelectedImages().set(getAdapterPosition() - 1, current);

                        notifyDataSetChanged();
                    }

                }
            });
            // Swap this image with the next one
            btn_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The last row has nothing below it, so the click is ignored.
                    if (getAdapterPosition() != application.getSelectedImages().size() - 1) {
                        ArrayList<pictureFacer> arrayList = application.getSelectedImages();

                        pictureFacer current = new pictureFacer();
                        current.setDuplicatePath(arrayList.get(getAdapterPosition()).getDuplicatePath());
                        current.setPicturePath(arrayList.get(getAdapterPosition()).getPicturePath());

                        pictureFacer next = new pictureFacer();
                        next.setDuplicatePath(arrayList.get(getAdapterPosition() + 1).getDuplicatePath());
                        next.setPicturePath(arrayList.get(getAdapterPosition() + 1).getPicturePath());


                        application.getSelectedImages().set(getAdapterPosition(), next);
                        application.getSelectedImages().set(getAdapterPosition() + 1, current);

                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Exchanges two entries in the shared list. For adjacent positions, such as 2 and 3,
     * exchanging them gives the same order as moving item 2 to 3, which is the change
     * notifyItemMoved reports. Collections.swap throws IndexOutOfBoundsException for an
     * out-of-range index.
     */
    synchronized public void swap(int from, int to) {
        Collections.swap(application.getSelectedImages(), from, to);
        notifyItemMoved(from, to);
    }
}
