/*
 * Shows a centered, undimmed rating prompt unless LoginPreferenceManager already holds true for
 * Utills.IsRateGive. The Later button only closes it. The Rate button first saves that flag as
 * true, then opens the store details page for this package, then closes it, so later calls to
 * showDialogue show nothing. The back key also closes the dialog.
 */
package com.music.video.maker.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.music.video.maker.R;

public class RateMeDialogue {

    Dialog dialog;
     Activity activity;

    public RateMeDialogue(Activity activity) {
        this.activity = activity;
    }

    public void showDialogue() {

        // Everything below runs only when GetbooleanData returns false; otherwise the call does
        // nothing.
        if (!LoginPreferenceManager.GetbooleanData(activity, Utills.IsRateGive)){

        dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.ratemedialogue_layout);
            // A transparent window background, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.gravity = Gravity.CENTER;
            // Clears the dim flag so the activity behind stays at full brightness.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);

            Button btnLater = dialog.findViewById(R.id.btn_later);
            btnLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips dismissing when the activity is finishing or no dialog exists.
                    if (activity.isFinishing() || dialog == null) {
                        return;
                    } else {
                        dialog.dismiss();
                    }

                }
            });
            Button btnRate = dialog.findViewById(R.id.btn_rate);
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Saved before the store is opened, so the prompt stays off even if the user
                    // leaves the store without rating.
                    LoginPreferenceManager.SavebooleanData(activity, Utills.IsRateGive, true);

                    final String appName = activity.getPackageName();//your application package name
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Needed to launch the store viewer as a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
                    activity.startActivity(intent);

                    if (activity.isFinishing() || dialog == null) {
                        return;
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // The parameter shadows the field, hence RateMeDialogue.this.dialog; returning
                    // true consumes every key event, not just back.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        RateMeDialogue.this.dialog.dismiss();
                    }

                    return true;
                }
            });
            dialog.show();

        }
    }
}
