/*
 * Lists saved video files in a RecyclerView, showing each one's thumbnail, name, size in megabytes
 * and formatted duration, with play, share and delete actions on every row. Rows come from two
 * parallel lists matched by index: file paths, and durations in milliseconds stored as strings.
 * Delete removes the entry from both lists, which keeps them aligned. The path list lives in a
 * static field, so the click handlers, and any other code that reads it, see the list passed to
 * the most recent constructor. Playing opens VideoPlayActivity, sharing sends the file through a
 * chooser, and deleting asks for confirmation before removing the file from disk.
 */
package com.music.video.maker.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.video.maker.R;
import com.music.video.maker.activity.VideoPlayActivity;
import com.music.video.maker.utils.MyApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.Holder> {
    /**
     * Static: each new adapter replaces it, so all instances share whichever path list was given
     * last.
     */
    public static ArrayList<String> drawables = new ArrayList<>();
    private MyApplication application;
    Activity activity;
    int lastPos = 0;
    private LayoutInflater inflater;
    /**
     * Durations in milliseconds as decimal strings, one per path at the same index.
     */
    private ArrayList<String> duration = new ArrayList<>();
    /**
     * Shared scratch reference reassigned on every bind and every row click; it holds the last
     * file touched, not a per-row value.
     */
    private File file;

    /**
     * Keeps both lists by reference, so changes made by the caller or by the delete action show up
     * in both places.
     */
    public MyWorkAdapter(Activity activity, ArrayList<String> drawables, ArrayList<String> duration) {
        this.activity = activity;
        this.duration = duration;
        MyWorkAdapter.drawables = drawables;
        inflater = LayoutInflater.from(activity);
        Log.d("TAG", "MyWorkAdapter: " + drawables.size());

    }

    /**
     * Splits a millisecond count into hours, minutes and seconds. For example, 3725000 gives 1 h,
     * 2 min, 5 s and prints "1:02:05", while 65000 prints "01:05". Hours appear only when nonzero
     * and are not wrapped, so long values just grow the first field.
     */
    public static String formatMilliseconds(int milliseconds) {
        int seconds = (milliseconds / 1000) % 60;
        int minutes = (milliseconds / (1000 * 60)) % 60;
        int hours = milliseconds / (1000 * 60 * 60);
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }


    }

    @Override
    public int getItemCount() {
        // Row count follows the path list only; the duration list must be at least as long, or
        // that row's binding stops at the duration lookup.
        return drawables.size();
    }

    public String getItem(int position) {
        return drawables.get(position);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        // Any exception here, such as a non-numeric or missing duration, is caught silently. The
        // fields set so far keep their new values and the rest keep whatever the recycled view
        // last showed.
        try {
            file = new File(getItem(position));
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            Glide.with(activity).load(file.getAbsoluteFile()).into(holder.ivThumb);

            holder.txt_title.setText("" + file.getName());
            // Bytes divided by 1048576 give megabytes with two decimals, e.g. 5242880 bytes shows
            // "5.00 MB"; a missing file has length 0 and shows "0.00 MB".
            holder.video_size.setText("" + (decimalFormat.format(((file.length() / 1048576.0))) + " MB"));

            // Durations are parsed as int milliseconds, so a value beyond Integer.MAX_VALUE throws
            // and lands in the catch below.
            holder.txt_duration.setText("" + formatMilliseconds(Integer.parseInt(duration.get(position))));
        } catch (Exception e) {

        }
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_my_work, parent, false));
    }

    /**
     * Each holder wires its click listeners once at creation and reads the adapter position at
     * click time, so a recycled view acts on whatever row it currently shows.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private ImageView ivThumb;
        private TextView txt_title, txt_duration, video_size;
        private LinearLayout video_click;
        private ImageView option_menu;

        public Holder(View itemView) {
            super(itemView);

            ivThumb = itemView.findViewById(R.id.ivThumb);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_duration = itemView.findViewById(R.id.txt_duration);
            video_click = itemView.findViewById(R.id.video_click);
            option_menu = itemView.findViewById(R.id.option_menu);
            video_size = itemView.findViewById(R.id.video_size);


            // Opens the player with the row's path, its index, its file name and a fixed pos extra
            // of 2, then plays a slide-up transition.
            video_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    file = new File(getItem(Holder.this.getAdapterPosition()));
                    Intent intent = new Intent(activity, VideoPlayActivity.class);
                    intent.putExtra("path", drawables.get(getAdapterPosition()));
                    intent.putExtra("index", getAdapterPosition());
                    intent.putExtra("title", file.getName());
                    intent.putExtra("pos", 2);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                }
            });

            option_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    final PopupMenu popupMenu = new PopupMenu(activity, option_menu);
                    popupMenu.inflate(R.menu.menu_mywork);
                    popupMenu.setOnMenuItemClickListener(
                            new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                @SuppressLint("WrongConstant")
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.menu_share:
                                            File file = new File(getItem(getAdapterPosition()));

                                            Uri videoUri = null;

                                            // From Android N onward, a content Uri is built from
                                            // the FileProvider whose authority is the package name
                                            // plus ".provider". If that call throws, for example
                                            // when the file lies outside the provider's configured
                                            // paths, it falls back to a plain file Uri, which
                                            // older versions use directly.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                try {
                                                    videoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                                                } catch (Exception e) {
                                                    videoUri = Uri.fromFile(file);
                                                }
                                            } else {
                                                videoUri = Uri.fromFile(file);
                                            }
                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setType("video/*");
                                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                            // The text extra carries a store link built from the
                                            // package name, sent alongside the video stream.
                                            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                                            // The read grant lets the receiving app open the
                                            // content Uri; the new-task flag starts the chooser in
                                            // a new task.
                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(Intent.createChooser(shareIntent, "Choose one..."));
                                            return true;
                                        case R.id.menu_delete:

                                            AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(activity);

                                            deleteDialogBuilder.setMessage(R.string.delete_dialog_message);

                                            deleteDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {

                                                        // Items leave the lists only when the file delete
                                                        // reports success; a failed delete changes nothing
                                                        // and shows no message.
                                                        if (new File(getItem(getAdapterPosition())).delete()) {

                                                            Toast.makeText(activity, "Delete sucessfully", Toast.LENGTH_LONG).show();
                                                            // Both lists drop the same position so paths and
                                                            // durations stay matched, and the full refresh
                                                            // redraws every row with its new index.
                                                            drawables.remove(getAdapterPosition());
                                                            duration.remove(getAdapterPosition());
                                                            notifyDataSetChanged();
                                                        }

                                                    } catch (Exception e) {
                                                        // On any exception, such as a position no longer in
                                                        // range, the list is redrawn so the rows match the
                                                        // current data.
                                                        notifyDataSetChanged();
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });
                                            deleteDialogBuilder.setNegativeButton("Cancle", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            AlertDialog deleteDialog = deleteDialogBuilder.create();
                                            deleteDialog.show();
                                            return true;
                                    }
                                    // Menu items other than share and delete return false, so they
                                    // are not treated as handled.
                                    return false;
                                }
                            });
                    popupMenu.show();
                }
            });

        }


    }
}
