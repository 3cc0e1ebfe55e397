package com.solrovia.commonlib.utils.flipperview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller for a ViewPager (swapped in for its private mScroller) that takes the same time,
 * DURATION milliseconds, for every page change.
 */
public class FixedSpeedScroller extends Scroller {

    public static final int DURATION = 600;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
