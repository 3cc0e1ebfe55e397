/*
 * Callback that returns true to take over a touch stream from the children.
 */
package com.tormelin.common.view;

import android.view.MotionEvent;

public interface OnInterceptTouchListener {
	boolean onInterceptTouchEvent(MotionEvent ev);
}
