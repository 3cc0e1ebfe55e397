/*
 * Runs a one-shot reading timer that opens EyestrainActivity once the interval chosen in settings
 * has passed. createEyestrain starts the countdown on a worker thread only when isRead holds and
 * the setting maps to a real interval. An existing timer is left as it is, so repeated calls do
 * not restart the countdown. When the task fires it posts to a Handler whose startSafeguard
 * launches the rest screen from the peeked activity, and then it cancels the timer. eyestrainTimer
 * is created and cancelled under the class monitor, shared by the worker thread, the timer thread
 * and callers.
 */
package com.tormelin.bookread;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityManager;
import com.tormelin.setting.SettingContent;

import java.util.Timer;
import java.util.TimerTask;

public class EyestrainHelper {
	public static final long TIME_CUMULATE_NONE = -1;  //无此选项
	/**
	 * Indexed by the eyestrain setting: index 0 is -1, meaning off, and indexes 1 to 4 are 15, 30,
	 * 45 and 60 minutes in milliseconds, e.g. 2 gives 30*60*1000 = 1,800,000.
	 */
	public static final long[] TIME_CUMULATE = new long[] {-1, 15*60*1000, 30*60*1000, 45*60*1000, 60*60*1000};
	public static final int REQUEST_EYESTRAIN = 1300;
	private static Timer eyestrainTimer;
	protected static boolean isPauseEyestrain;
	public static boolean isRunning;
	private static boolean isEyestrainGoto;
	
	public static void createEyestrain() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final int eyestrainType = SettingContent.getInstance().getEyestrainType();			
				// Turning the option off or leaving a reading screen cancels any pending countdown
				// instead of starting one.
				if (getCumulateTime(eyestrainType) == TIME_CUMULATE_NONE || !isRead()) {
					cleanEyestrain();
					return;
				}
				
				synchronized (EyestrainHelper.class) {
				if (eyestrainTimer == null) {
					isRunning = true;
					try {
						eyestrainTimer = new Timer("eyestrain_timer_" + System.currentTimeMillis());					
						eyestrainTimer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								// cleanEyestrain clears isRunning, so a task that fires after
								// cancellation does nothing; the rest screen is posted only if
								// isRead still holds when the interval ends.
								if (isRunning) {
									if (isRead() && handler != null) {
										handler.sendEmptyMessage(0);
									}
									cleanEyestrain();									
								}
							}
						}, getCumulateTime(eyestrainType));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}
			}
		}).start();
	}

	/**
	 * Built when the class loads; message 0 moves the startSafeguard call off the timer thread
	 * onto this Handler's looper.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				startSafeguard();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	public static synchronized void cleanEyestrain() {
		if (eyestrainTimer != null) {
			isRunning = false;
			eyestrainTimer.cancel();
			eyestrainTimer = null;
		}
	}
	
	public static void startSafeguard() {
		BaseActivity activity = ActivityManager.getInstance().peek();
		if (activity != null) {
			try {
				activity.startActivity(new Intent(activity, EyestrainActivity.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean isPauseEyestrain() {
		return isPauseEyestrain;
	}

	public static void setPauseEyestrain(boolean isPauseEyestrain) {
		EyestrainHelper.isPauseEyestrain = isPauseEyestrain;
	}
	
	public static boolean isEyestrainGoto() {
		return isEyestrainGoto;
	}

	public static void setEyestrainGoto(boolean isEyestrainGoto) {
		EyestrainHelper.isEyestrainGoto = isEyestrainGoto;
	}

	public static boolean isRead() {
		BaseActivity activity = ActivityManager.getInstance().peek();
		if (activity != null) {
			BaseActivity.ActivityType activityType = activity.getActivityType();
			if(activityType != null 
					&& (activityType == BaseActivity.ActivityType.text_view 
					|| activityType == BaseActivity.ActivityType.text_chapter
					|| activityType == BaseActivity.ActivityType.ro_chapter
					|| activityType == BaseActivity.ActivityType.magazine
					|| activityType == BaseActivity.ActivityType.magazine_online
					|| activityType == BaseActivity.ActivityType.ndbtype1
					|| activityType == BaseActivity.ActivityType.ndbtype1_online
					|| activityType == BaseActivity.ActivityType.html_viewer
					|| activityType == BaseActivity.ActivityType.comic
					|| activityType == BaseActivity.ActivityType.cartoon_online
					|| activityType == BaseActivity.ActivityType.view_image
					|| activityType == BaseActivity.ActivityType.vip_image
					|| activityType == BaseActivity.ActivityType.vip_book_chapter
					|| activityType == BaseActivity.ActivityType.chm_index2
					|| activityType == BaseActivity.ActivityType.chm_viewer2
					|| activityType == BaseActivity.ActivityType.epub_info
					|| activityType == BaseActivity.ActivityType.umd_cartoon_browser
					|| activityType == BaseActivity.ActivityType.image_browser
					|| activityType == BaseActivity.ActivityType.pdf_viewer
					|| activityType == BaseActivity.ActivityType.pdf_info
					)) {
					return true;
			}
		}
		return false;
	}
	
	public static long getCumulateTime(int eyestrainType){
		// Out-of-range settings fall back to entry 0, i.e. -1, which createEyestrain treats as
		// off.
		if (eyestrainType >= TIME_CUMULATE.length) {
			return TIME_CUMULATE[0];
		}else{
			return TIME_CUMULATE[eyestrainType];
		}
	}
}
