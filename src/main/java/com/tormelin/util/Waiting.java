/*
 * Shows a waiting overlay as an application-level window while work runs on a background thread,
 * and removes it when that work ends. wait numbers each call, shows the default overlay, runs the
 * task on a new thread and posts a message back through a Handler, which hides the overlay only
 * for the latest call. showWaiting and hideWaiting share the two lazily inflated views and the
 * waiting flag under a lock on the WindowManager. The setters configure the next show and return
 * this, so they can be chained.
 */
package com.tormelin.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.common.ActivityManager;

public class Waiting {
	private Context context;
	private Handler handler;
	private View waitView;
	private View smallWaitView;
	private boolean waiting;
	/**
	 * Incremented by each wait call; a finish message hides the overlay only if it carries the
	 * current value.
	 */
	private volatile int callId;
	private boolean blur;
	private boolean isSpecial;
	private int tipResId;
	private WindowManager windowManager;

	public Waiting(Context context) {
		this.context = context;
		this.blur = true;
		this.waiting = false;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void wait(final Runnable runnable) {
		if (runnable == null)
			return;

		if (handler == null) {
			// Created on first use with the no-argument constructor, so it binds to the Looper of
			// the thread that first calls wait, and finish messages are handled on that thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Example: call A gets id 1 and call B gets id 2; when A's task ends its
					// message has arg1 1 while callId is 2, so the overlay stays until B's message
					// arrives.
					if (msg.arg1 == callId)
						hideWaiting();
				}
			};
		}

		final int id = ++callId;
		// Drops finish messages still queued from earlier calls.
		handler.removeMessages(0);

		showWaiting(0);

		new Thread() {

			@Override
			public void run() {

				try {
					runnable.run();
				} catch (Throwable e) {
					e.printStackTrace();
				}

				// Sent also when the task threw, because the catch above swallows the error.
				handler.sendMessage(handler.obtainMessage(0, id, 0));
			}
		}.start();
	}

	/**
	 * 显示"等待"
	 */
	public void showWaiting(int style) {
		// 应用不在前台时不显示"等待"
		if (!ActivityManager.isTopApplication()) {
			// No window is added and waiting keeps its old value.
			return;
		}
		try {
			synchronized (windowManager) {
				int flags;
				// With blur, the window stays touchable and, lacking FLAG_NOT_TOUCH_MODAL, takes
				// touches meant for the screen below; without it, touches and focus pass through.
				if (blur) {
					flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				} else {
					flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCHABLE
							| LayoutParams.FLAG_NOT_FOCUSABLE;
				}
				switch (style) {
				case 1:
					if (smallWaitView == null) {
						smallWaitView = LayoutInflater.from(context).inflate(R.layout.changdu_small_waiting_layout,
								null);
					}
					LayoutParams smallLayoutParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
							LayoutParams.TYPE_APPLICATION, flags,
							PixelFormat.TRANSLUCENT);
					// Special mode replaces the params with a full-screen window that lets outside
					// touches through and takes no focus, ignoring blur.
					if (isSpecial) {
						smallLayoutParams = new LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
								LayoutParams.TYPE_APPLICATION,
								LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL
										| LayoutParams.FLAG_NOT_FOCUSABLE,
								PixelFormat.TRANSLUCENT);
					}
					windowManager.addView(smallWaitView, smallLayoutParams);
					break;
				// Any style other than 1 uses the larger view, with the optional tip text.
				default:
					if (waitView == null) {
						waitView = LayoutInflater.from(context).inflate(R.layout.changdu_waiting_layout, null);
					}
					if (tipResId > 0) {
						((TextView) waitView.findViewById(R.id.identify_label)).setText(tipResId);
					}
					LayoutParams layoutParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
							LayoutParams.TYPE_APPLICATION, flags,
							PixelFormat.TRANSLUCENT);
					if (isSpecial) {
						layoutParams = new LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
								LayoutParams.TYPE_APPLICATION,
								LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL
										| LayoutParams.FLAG_NOT_FOCUSABLE,
								PixelFormat.TRANSLUCENT);
					}
					windowManager.addView(waitView, layoutParams);
				}
				// Reached only if addView did not throw.
				waiting = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏"等待"
	 */
	public void hideWaiting() {
		try {
			synchronized (windowManager) {
				if (waitView != null) {
					try {
						windowManager.removeView(waitView);
					} catch (Exception e) {
						e.printStackTrace();
						// On failure the method returns early, leaving the field set and waiting
						// and isSpecial unchanged.
						return;
					}
					// Cleared so the next show inflates a fresh view.
					waitView = null;
				}
				if (smallWaitView != null) {
					try {
						windowManager.removeView(smallWaitView);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					smallWaitView = null;
				}
				waiting = false;
				// Special mode lasts for one show only; blur and the tip resource are kept.
				isSpecial = false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public Waiting setBlur(boolean blur) {
		this.blur = blur;
		return this;
	}
	
	public Waiting setIsSpecial(boolean isSpecial){
		this.isSpecial=isSpecial;
		return this;
	}

	public Waiting setTipResource(int resId) {
		this.tipResId = resId;
		return this;
	}

	public boolean isWaiting() {
		return waiting;
	}

}
