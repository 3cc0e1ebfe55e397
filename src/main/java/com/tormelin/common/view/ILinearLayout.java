/*
 * LinearLayout that lets an outside listener claim a touch stream before the children see it, and
 * that reports each time the pressed state is pushed to the children.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ILinearLayout extends LinearLayout {
	/**
	 * Both listeners may be null; each is checked before use.
	 */
	private OnInterceptTouchListener mInterceptTouchListener;
	private OnDispatchSetPressedListener mDispatchSetPressedListener;

	public ILinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ILinearLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A true from the listener intercepts the gesture; otherwise the normal LinearLayout
		// decision applies.
		if(mInterceptTouchListener != null && mInterceptTouchListener.onInterceptTouchEvent(ev)) return true;
		return super.onInterceptTouchEvent(ev);
	}

	public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
		mInterceptTouchListener = listener;
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		// The children are updated first, so the listener runs after their pressed state has
		// changed.
		super.dispatchSetPressed(pressed);
		if(mDispatchSetPressedListener != null) {
			mDispatchSetPressedListener.onDispatchSetPressed(this, pressed);
		}
	}

	public void setOnDispatchSetPressedListener(
			OnDispatchSetPressedListener listener) {
		mDispatchSetPressedListener = listener;
	}
	
	public void setColorFilter(ColorFilter cf) {
		
	}
}
