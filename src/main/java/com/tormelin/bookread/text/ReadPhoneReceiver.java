/*
 * Maps each phone-state broadcast's EXTRA_STATE string to one callback of the listener last given
 * to setTelePhonyWorkListener; broadcasts that arrive before a listener is set are dropped.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Passes the phone's call state (android.intent.action.PHONE_STATE) on to the reader, which
 * pauses reading aloud during a call.
 */
public class ReadPhoneReceiver extends BroadcastReceiver {

	public interface DoTelePhonyWorkListener {
		void callStateIdle();

		void callStateRinging();

		void callStateOffHook();
	}

	private DoTelePhonyWorkListener listener;

	/**
	 * Replaces any earlier listener, since only one is kept.
	 */
	public void setTelePhonyWorkListener(DoTelePhonyWorkListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener == null || intent == null) {
			return;
		}
		// A missing extra or any other state value matches none of the three constants, so no
		// callback runs.
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			listener.callStateRinging();
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			listener.callStateOffHook();
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			listener.callStateIdle();
		}
	}
}
