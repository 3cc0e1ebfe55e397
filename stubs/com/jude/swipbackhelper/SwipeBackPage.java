// A small stand-in for the SwipeBackHelper library's page: holds the swipe settings of one activity.
package com.jude.swipbackhelper;

import android.app.Activity;

/**
 * Only stores each setting, where the library's page applies them to a swipe-back layout.
 */
public class SwipeBackPage {
    final Activity mActivity;
    boolean mEnable = true;
    boolean mDisallowIntercept;
    boolean mRelateEnable;
    float mSensitivity = 0.5f;
    int mRelateOffset;

    SwipeBackPage(Activity activity) {
        mActivity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        mSensitivity = sensitivity;
        return this;
    }

    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        mRelateEnable = enable;
        return this;
    }

    public SwipeBackPage setSwipeRelateOffset(int offset) {
        mRelateOffset = offset;
        return this;
    }

    public SwipeBackPage setDisallowInterceptTouchEvent(boolean disallow) {
        mDisallowIntercept = disallow;
        return this;
    }
}
