/*
 * Receives scroll position changes from an ObservableScrollView, and whether its bottom is
 * reached.
 */
package com.solrovia.commonlib.ui;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
            int x, int y, int oldx, int oldy);

    void onScrollBottomListener(boolean isBottom);
}
