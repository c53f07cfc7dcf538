/*
 * Configures a bottom dialog through chained setters and shows it with the FragmentManager given
 * to create. The layout and listener must be set before show(), because the base class inflates
 * getLayoutRes() and calls bindView when the view is created. Without a listener the inflated
 * layout is shown with nothing bound.
 */
package com.music.video.maker.bottomdialog;

import android.view.View;

import androidx.fragment.app.FragmentManager;

/**
 * Built in one chain: create(manager).setViewListener(listener).setLayoutRes(layout).show().
 */
public class BottomDialog extends BaseBottomDialog {

    /**
     * Kept so show() needs no argument.
     */
    private FragmentManager fragmentManager;
    private ViewListener viewListener;
    private int layoutRes;

    public static BottomDialog create(FragmentManager fragmentManager) {
        BottomDialog dialog = new BottomDialog();
        dialog.fragmentManager = fragmentManager;
        return dialog;
    }

    public BottomDialog setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
        return this;
    }

    public BottomDialog setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public BaseBottomDialog show() {
        show(fragmentManager, "BottomDialog");
        return this;
    }

    @Override
    public int getLayoutRes() {
        return layoutRes;
    }

    @Override
    public void bindView(View v) {
        if (viewListener != null) {
            viewListener.bindView(v);
        }
    }

    public interface ViewListener {
        void bindView(View v);
    }
}
