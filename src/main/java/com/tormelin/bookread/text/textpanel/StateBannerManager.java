/*
 * One receiver feeds the listener, and the registered flag keeps register and unregister paired so
 * repeated calls do nothing. Battery broadcasts become a level fraction, and any other registered
 * action becomes OnTimeChanged. The listener is read on each broadcast, so it may be set after
 * registering.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Tells the reader's state banner when the clock's minute and the battery level change, while
 * its receivers are registered.
 */
public class StateBannerManager {

	public interface OnStateChangedListener {
		void OnTimeChanged();

		/** level from 0 to 1 */
		void OnBatteryChanged(float battery);
	}

	private final Context context;
	private OnStateChangedListener listener;
	private boolean registered;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (listener == null || intent == null) {
				return;
			}
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// A level of -1 means the extra was missing, and scale must be positive to divide
				// by; level 45 of scale 100 gives 0.45.
				if (level >= 0 && scale > 0) {
					listener.OnBatteryChanged(level / (float) scale);
				}
			} else {
				listener.OnTimeChanged();
			}
		}
	};

	public StateBannerManager(Context context) {
		this.context = context;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	public void registerReceiver() {
		if (registered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(receiver, filter);
		registered = true;
		// Ticks come once a minute, so the time is pushed at once after registering.
		if (listener != null) {
			listener.OnTimeChanged();
		}
	}

	public void unregisterReceiver() {
		if (!registered) {
			return;
		}
		// The flag is cleared first, so a failed unregister still allows registering again.
		registered = false;
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
