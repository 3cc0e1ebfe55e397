package com.tormelin.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Recognises a quick swipe from left to right, mostly horizontal, and hands it to the callback
 * (which leaves the screen).
 */
public class FlingExit {
	public interface OnFlingExcuteCallBack {
		/** @return true when the fling was used */
		boolean onFlingExecute();
	}

	private final GestureDetector detector;

	private final OnFlingExcuteCallBack callBack;

	private final int minDistance;

	private final int minVelocity;

	private boolean handled;

	public FlingExit(Activity activity, OnFlingExcuteCallBack callBack) {
		this.callBack = callBack;
		ViewConfiguration configuration = ViewConfiguration.get(activity);
		minVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
		minDistance = activity.getResources().getDisplayMetrics().widthPixels / 4;
		detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = Math.abs(e2.getY() - e1.getY());
				if (dx > minDistance && dy < dx / 2 && velocityX > minVelocity
						&& FlingExit.this.callBack != null) {
					handled = FlingExit.this.callBack.onFlingExecute();
				}
				return handled;
			}
		});
	}

	/** @return true when the event ended a fling that was used */
	public boolean flingExitProcess(MotionEvent event) {
		handled = false;
		detector.onTouchEvent(event);
		return handled;
	}
}
