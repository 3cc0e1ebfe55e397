/*
 * Forwards every scroll change to the single registered listener, then tells the listener whether
 * the view is at the bottom. It works this out by comparing the first child's measured height with
 * the scroll offset plus the visible height.
 */
package com.solrovia.commonlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling, and whether it reached the bottom, to a
 * ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
            View child = getChildAt(0);
            if (child != null) {
                // At the bottom when content height ≤ y + view height: content 2000, view 800 and
                // y 1200 give true. A ScrollView holds one child, so child 0 is the whole content.
                scrollViewListener.onScrollBottomListener(child.getMeasuredHeight() <= y + getHeight());
            }
        }
    }
}
