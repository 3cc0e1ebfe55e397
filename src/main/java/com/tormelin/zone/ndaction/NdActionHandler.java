/*
 * Routes three message codes to an optional listener on the handler's thread, passing msg.obj only
 * for MSG_DOWNLOAD_START. Any other code goes to Handler's default handling, and with no listener
 * set the three codes are dropped.
 */
package com.tormelin.zone.ndaction;

import android.os.Handler;
import android.os.Message;

/**
 * 点击事件后回调接口
 * 
 */

public class NdActionHandler extends Handler {
	public static final int MSG_DOWNLOAD_START = 3100;
	public static final int MSG_RELOAD = 3101;
	public static final int MSG_HIDE_WAITING = 3102;
	
	private OnNdActionListener mOnNdActionListener;
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_DOWNLOAD_START:
			if (mOnNdActionListener != null) {
				mOnNdActionListener.onDownloadStart(msg.obj);
			}
			break;
		case MSG_RELOAD:
			if (mOnNdActionListener != null) {
				mOnNdActionListener.onReload();
			}
			break;
		case MSG_HIDE_WAITING:
			if (mOnNdActionListener != null) {
				mOnNdActionListener.onHideWaiting();
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}

	public void setOnNdActionListener(OnNdActionListener listener) {
		this.mOnNdActionListener = listener;
	}
	
	/**
	 * A class with empty methods rather than an interface, so a subclass overrides only the
	 * callbacks it needs.
	 */
	public static class OnNdActionListener {
		public void onDownloadStart(Object obj) {}
		public void onReload() {}
		public void onHideWaiting() {}
	}
}
