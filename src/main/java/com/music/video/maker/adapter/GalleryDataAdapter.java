/*
 * Shows gallery images as square thumbnails and lets the user toggle each one in or out of the
 * shared selection held by MyApplication. Each bind loads the image with Glide and shows the
 * selection overlay when the shared list contains that image. Each tap adds the image to that list
 * or removes it, updates the overlay in place, and reports the new selection count to
 * MainActivity.
 */
package com.music.video.maker.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.music.video.maker.R;
import com.music.video.maker.activity.MainActivity;
import com.music.video.maker.utils.MyApplication;
import com.music.video.maker.utils.pictureFacer;

import java.util.ArrayList;

public class GalleryDataAdapter extends RecyclerView.Adapter<GalleryDataAdapter.ViewHolder>{
    private Activity activity;
    /**
     * Backing list for both binding and taps; taps index it by the holder's current adapter
     * position.
     */
    private ArrayList<pictureFacer> imagesData;
    private MyApplication application = MyApplication.getInstance();

    private boolean isLongPress = false;
    public GalleryDataAdapter(Activity activity,ArrayList<pictureFacer> imagesData ){

        this.activity = activity;
        this.imagesData = imagesData;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gallery, viewGroup,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {

        try {
            // Glide loads the picture path asynchronously into the thumbnail; the empty
            // RequestOptions adds no changes.
            Glide.with(activity).load(imagesData.get(position).getPicturePath()).apply(new RequestOptions()).into(viewHolder.img_folder);
            if (isLongPress) {
                viewHolder.layout_select.setVisibility(View.VISIBLE);
            } else
                viewHolder.layout_select.setVisibility(View.GONE);

            // The overlay follows membership in the shared selection, and this replaces the
            // visibility set just above.
            if (application.getSelectedImages().contains(imagesData.get(position))) {
                viewHolder.layout_select.setVisibility(View.VISIBLE);
            } else
                viewHolder.layout_select.setVisibility(View.GONE);

        }catch (Exception e){}
    }
    @Override
    public int getItemCount() {
        return imagesData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView img_folder;
        private RelativeLayout layout_select;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_folder = itemView.findViewById(R.id.img_folder);
            layout_select = itemView.findViewById(R.id.layout_select);
            DisplayMetrics d = activity.getResources().getDisplayMetrics();
            // Thumbnails are squares one third of the screen width; with integer division a
            // 1080-pixel screen gives 360.
            img_folder.getLayoutParams().height=d.widthPixels/3;
            img_folder.getLayoutParams().width=d.widthPixels/3;
            img_folder.invalidate();
            // The listener is attached once per holder, so it reads the current adapter position
            // at tap time rather than a position captured at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isLongPress = true;
                    try {
                        // getAdapterPosition returns NO_POSITION (-1) while the item is being
                        // removed. Such a tap changes neither the selection nor the overlay.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        layout_select.setVisibility(View.VISIBLE);
                        // A tap toggles the image: if it is already selected it is removed and the
                        // overlay is hidden, otherwise it is added and the overlay is shown.
                        if (application.getSelectedImages().contains(imagesData.get(getAdapterPosition()))) {
                            application.getSelectedImages().remove(imagesData.get(getAdapterPosition()));
                            layout_select.setVisibility(View.GONE);
                        } else {
                            application.getSelectedImages().add(imagesData.get(getAdapterPosition()));
                            layout_select.setVisibility(View.VISIBLE);
                        }
                        ((MainActivity) activity).setSelectedData(MyApplication.selectedImages.size());
                    } catch (Exception e) {

                    }
                }
            });
        }
    }
}
