/*
 * Turns the system screen-on, screen-off and user-present broadcasts into calls on one
 * ScreenListener. registerListener stores the listener and registers an inner receiver for those
 * three actions on the given context. The receiver then dispatches each matching broadcast to the
 * callback of the same name. unregisterListener removes the receiver and sets it to null, so this
 * observer cannot listen again afterwards.
 */
package com.solrovia.commonlib.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕是否点亮
 */
public class ScreenObserver {
	
	private Context mContext;
	private ScreenListener mScreenListener;
	private ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public interface ScreenListener {
		public void onScreenOn();

		public void onScreenOff();
		
		public void onUserPresent();
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than the three filtered ones falls through and is ignored; the
			// listener is stored before registration, so it is already set when broadcasts arrive.
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) { 
				mScreenListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenListener.onScreenOff();
			} else if(Intent.ACTION_USER_PRESENT.equals(action)){
				mScreenListener.onUserPresent();
			}
		}

	}

	public void registerListener(ScreenListener listener) {
		// The listener is stored even when registration is skipped because the context or receiver
		// is null.
		mScreenListener = listener;
		if(mContext!=null && mScreenReceiver!=null){
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			mContext.registerReceiver(mScreenReceiver, filter);
		}
	}

	public void unregisterListener() {
		if(mContext!=null && mScreenReceiver !=null){
			mContext.unregisterReceiver(mScreenReceiver);
			// Once this is null, the check in registerListener skips registration, so a new
			// ScreenObserver is needed to listen again.
			mScreenReceiver=null;
		}
		
	}
}
