// Stand-in for warkiz IndicatorSeekBar's SeekParams: the progress of a seek.
package com.warkiz.widget;

public class SeekParams {
    public int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
