/*
 * Keeps the power-saving profile as one shared instance: day and night hour ranges, each with a
 * brightness, plus a low-battery brightness and Wi-Fi and location choices, all loaded from and
 * saved to private preferences. A mode (day, night, normal or low battery) is derived from the
 * current hour, and applySet or updateScreenLightByMode pushes the matching brightness through
 * BrightnessRegulator. A snapshot of the system brightness and Wi-Fi state, taken on first use,
 * backs the normal mode and resumeSystemSet. Static helpers post brightness changes to a shared
 * Handler with a short delay, so a burst of requests collapses into the last one.
 */
package com.tormelin.setting.power;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.tormelin.ApplicationInit;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.setting.ModeSet;

import java.util.Calendar;
import java.util.Date;

/**
 * 省电神器————————————省电模式
 */
public class SavePower implements Parcelable {

	/**
	 * Preference file name for the profile; readParams and saveParams both open it, so they must
	 * use the same name.
	 */
	private static final String MYSET = "myPowerSetParams";

	public static final int LOWPOWERVALUE = 20;

	/**
	 * Delay in milliseconds before a queued brightness set or restore runs; a newer request inside
	 * this window replaces the queued one.
	 */
	public static final int DELAY_MILLIS = 50;

	/**
	 * 设置屏幕亮度的msg
	 */
	public static final int MSG_BRIGHTNESS = 1120;

	/**
	 * 还原屏幕亮度的
	 */
	public static final int MSG_RESTORE_SYSTEM_BRIGHTNESS = 1130;

	/**
	 * 日间模式
	 */
	public static final int DAY = 0;
	/**
	 * 夜间模式
	 */
	public static final int NIGHT = 1;
	/**
	 * 保持常态
	 */
	public static final int NORMAL = 2;
	/**
	 * 低电量模式
	 */
	public static final int LOWBATTERY = 3;

	public static int BATTERYLOW = 1;

	/**
	 * Stored values are read and written by index: 0 to 7 hold the hour and brightness ints, and
	 * 10 to 12 hold the Wi-Fi and location booleans. Changing an entry leaves the value saved
	 * under the old key unread.
	 */
	private static String[] paramKeys = { "p0", "p1", "p2", "p3", "p4", "p5",
			"p6", "p7", "p8", "p9", "p10", "p11", "p12" };
	/**
	 * Guards lazy creation in getInstance.
	 */
	private static Object instanceLock = new Object();

	public static int SCREENLIGHT; // 屏幕亮度

	/**
	 * Defaults apply when nothing is stored: day runs 8 to 18 and night 18 to 8. With these hours
	 * every hour falls in exactly one range, so NORMAL is reached only when stored ranges leave a
	 * gap.
	 */
	private int dayStartHour = 8;
	private int dayEndHour = 18;
	private int dayScreenLightValue = 63;
	private int nightStartHour = 18;
	private int nightEndHour = 8;
	private int nightScreenLightValue = 96;
	private int lowBatteryScreenLightValue = 56;

	/**
	 * Brightness last applied through setScreenLightValue; it is persisted only when saveParams
	 * runs.
	 */
	private int screenLightValue = 56;

	private boolean isWifi = true;
	private boolean isLocationByNet = false;
	private boolean isLocationByGPS = false;

	private int dayNight = DAY;

	/**
	 * 模式（日间，夜间，low battery, normal）
	 */
	private int mode = NORMAL;

	/**
	 * Snapshot of the system brightness and Wi-Fi state, built on the first getSystemSet call. It
	 * is volatile so that the double-checked creation publishes a fully built object to other
	 * threads.
	 */
	private static volatile ModeSet systemSet;

	/**
	 * resumeSystemSet sets this back to null, so the next getInstance rebuilds the instance from
	 * preferences.
	 */
	static SavePower instance = null;

	/**
	 * 返回屏幕亮度
	 * 
	 * @param activity
	 * @return
	 */
	public int getStoredSystemScreenLightValue(Activity activity) {
		// The activity is ignored; the value comes from the system snapshot, not from the current
		// system setting.
		return getSystemSet().getScreenLight();
	}

	/**
	 * Created on first use under instanceLock; construction reads the stored preferences.
	 */
	public static SavePower getInstance() {
		// The lock and null check stop two threads from each building an instance. Construction
		// reads preferences, so ApplicationInit.baseContext must already be set.
		synchronized (instanceLock) {
			if (instance == null) {
				instance = new SavePower();
			}
		}

		return instance;
	}

	private SavePower() {
		init();
	}

	public void init() {
		readParams();
	}

	/**
	 * Rebuilds only the six values that writeToParcel stores; the other fields keep their
	 * initializer defaults, and preferences are not read.
	 */
	private SavePower(Parcel in) {
		Bundle bundle = in.readBundle();
		this.dayStartHour = bundle.getInt("dayStartHour");
		this.dayEndHour = bundle.getInt("dayEndHour");
		this.nightStartHour = bundle.getInt("nightStartHour");
		this.nightEndHour = bundle.getInt("nightEndHour");
		this.dayScreenLightValue = bundle.getInt("dayScreenLight");
		this.nightScreenLightValue = bundle.getInt("nightScreenLight");
	}

	/***
	 * 监听，监听电量状态
	 */
	public void startBatteryListener() {
		
	}

	/**
	 * 启动省电
	 */
	public void startSavePowerSet() {
		

	}

	/**
	 * 关闭省电
	 */
	public void closeSavePowerSet() {
		

	}

	public void resumeSystemSet(Activity activity, boolean brightness,
			boolean wiFi) {

		// Brightness is restored only when asked, while Wi-Fi and the location choices are always
		// reapplied from the snapshot.
		if (brightness)
			setSystemScreenLightValue(activity, getSystemSet().getScreenLight());
		setSystemWifi(ApplicationInit.baseContext, getSystemSet().isWIFI());

		setSystemLocationByGps(getSystemSet().isLocByGPS());
		setSystemLocationByNet(getSystemSet().isLocByNet());

		// Later getInstance calls start again from stored preferences, so any changes not passed
		// to saveParams are lost.
		instance = null;
	}

	/**
	 * Each read falls back to the current field value, so a missing key keeps the initializer
	 * default.
	 */
	private void readParams() {
		SharedPreferences p = ApplicationInit.baseContext.getSharedPreferences(
				MYSET, Context.MODE_PRIVATE);
		this.dayStartHour = p.getInt(paramKeys[0], this.dayStartHour);
		this.dayEndHour = p.getInt(paramKeys[1], this.dayEndHour);
		this.dayScreenLightValue = p.getInt(paramKeys[2],
				this.dayScreenLightValue);
		this.nightStartHour = p.getInt(paramKeys[3], this.nightStartHour);
		this.nightEndHour = p.getInt(paramKeys[4], this.nightEndHour);
		this.nightScreenLightValue = p.getInt(paramKeys[5],
				this.nightScreenLightValue);
		this.lowBatteryScreenLightValue = p.getInt(paramKeys[6],
				this.lowBatteryScreenLightValue);
		this.screenLightValue = p.getInt(paramKeys[7], this.screenLightValue);
		this.isWifi = p.getBoolean(paramKeys[10], this.isWifi);
		this.isLocationByNet = p.getBoolean(paramKeys[11], this.isLocationByNet);
		this.isLocationByGPS = p.getBoolean(paramKeys[12], this.isLocationByGPS);

	}

	/**
	 * Writes the same keys that readParams reads; commit writes synchronously and blocks the
	 * calling thread until it finishes.
	 */
	public void saveParams() {
		SharedPreferences p = ApplicationInit.baseContext.getSharedPreferences(
				MYSET, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		editor.putInt(paramKeys[0], this.dayStartHour);
		editor.putInt(paramKeys[1], this.dayEndHour);
		editor.putInt(paramKeys[2], this.dayScreenLightValue);
		editor.putInt(paramKeys[3], this.nightStartHour);
		editor.putInt(paramKeys[4], this.nightEndHour);
		editor.putInt(paramKeys[5], this.nightScreenLightValue);
		editor.putInt(paramKeys[6], this.lowBatteryScreenLightValue);
		editor.putInt(paramKeys[7], this.screenLightValue);
		editor.putBoolean(paramKeys[10], this.isWifi);
		editor.putBoolean(paramKeys[11], this.isLocationByNet);
		editor.putBoolean(paramKeys[12], this.isLocationByGPS);

		editor.commit(); // 更新

	}

	public int getDayStartHour() {
		return dayStartHour;
	}

	public void setDayStartHour(int dayStartHour) {
		this.dayStartHour = dayStartHour;
	}

	public int getDayEndHour() {
		return dayEndHour;
	}

	public void setDayEndHour(int dayEndHour) {
		this.dayEndHour = dayEndHour;
	}

	public int getDayScreenLightValue() {
		return dayScreenLightValue;
	}

	public void setDayScreenLightValue(int dayBrightess) {
		this.dayScreenLightValue = dayBrightess;
	}

	public int getNightStartHour() {
		return nightStartHour;
	}

	public void setNightStartHour(int nightStartHour) {
		this.nightStartHour = nightStartHour;
	}

	public int getNightEndHour() {
		return nightEndHour;
	}

	public void setNightEndHour(int nightEndHour) {
		this.nightEndHour = nightEndHour;
	}

	public int getNightScreenLightValue() {
		return nightScreenLightValue;
	}

	public void setNightScreenLightValue(int nightBrightess) {
		this.nightScreenLightValue = nightBrightess;
	}

	public int getLowBatteryScreenLightValue() {
		return lowBatteryScreenLightValue;
	}

	public void setLowBatteryScreenLightValue(
			int lowBatteryScreenLightValue) {
		this.lowBatteryScreenLightValue = lowBatteryScreenLightValue;
	}

	public int getScreenLightValue() {
		return this.screenLightValue;
	}

	/**
	 * Stores the value and applies it to the window at once; it is persisted only when saveParams
	 * runs.
	 */
	public void setScreenLightValue(Activity activity, int screenLightValue) {
		this.screenLightValue = screenLightValue;
		setSystemScreenLightValue(activity, screenLightValue);
	}

	public boolean isWifi() {
		return isWifi;
	}

	public boolean setWifi(Context context, boolean isWifi) {
		this.isWifi = isWifi;
		return setSystemWifi(context, isWifi);
	}

	public boolean isLocationByNet() {
		return isLocationByNet;
	}

	public void setLocationByNet(boolean isLocationByNet) {
		this.isLocationByNet = isLocationByNet;
		setSystemLocationByNet(isLocationByNet);
	}

	public boolean isLocationByGPS() {
		return isLocationByGPS;
	}

	public void setLocationByGPS(boolean isLocationByGPS) {
		this.isLocationByGPS = isLocationByGPS;
		setSystemLocationByGps(isLocationByGPS);
	}

	
	/**
	 * 当前屏幕亮度值　system screen_brightness的值应该为0－255
	 * @param context
	 * @return
	 */
	public static int getSystemScreenLightValue(Context context) {
		// The exception is caught and printed, so an unreadable setting yields -1; a snapshot
		// built from it then holds -1 as the brightness.
		int systemBrightess = -1;
		try {
			systemBrightess = Settings.System.getInt(
					context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemBrightess;
	}


	/**
	 * 恢复到初始屏幕的亮度
	 * 
	 * @param activity
	 * @param brightness
	 */
	public static void restoreSystemScreenLightValue(Activity activity,
			int brightness) {
		BrightnessRegulator.restoreBrightness(activity, brightness);
	}
	
	
	/**
	 * 设置屏幕亮度 system screen_brightness的值应该为0－255之间
	 * 
	 * @param activity
	 * @param lightValue
	 *            system screen_brightness的值应该为0－255之间
	 */
	public static void setSystemScreenLightValue(Activity activity,
			final int lightValue) {
		BrightnessRegulator.setBrightness(activity, lightValue);
	}

	/**
	 * 延时设置屏幕亮度
	 * 
	 * @param activity
	 * @param lightValue
	 */
	public static void setBrightnessDelayed(Activity activity,
			final int lightValue) {
		// Removing any pending MSG_BRIGHTNESS first makes rapid calls collapse. For example,
		// values 100, 110 and 120 sent 10 ms apart leave only 120, applied 50 ms after the last
		// call.
		if (null != brightnessHandler) {
			if (brightnessHandler.hasMessages(MSG_BRIGHTNESS)) {
				brightnessHandler.removeMessages(MSG_BRIGHTNESS);
			}
			// arg1 carries the brightness and obj the activity; handleMessage reads them back from
			// those slots.
			Message msg = brightnessHandler.obtainMessage(MSG_BRIGHTNESS,
					lightValue, lightValue, activity);
			brightnessHandler.sendMessageDelayed(msg, DELAY_MILLIS); // 延时
		}
	}

	/**
	 * 取消延时任务，立即设置屏幕亮度
	 * 
	 * @param activity
	 * @param lightValue
	 */
	public static void setBrightnessNone(Activity activity,
			final int lightValue) {
		// Cancels a queued delayed set so it cannot overwrite, 50 ms later, the value applied
		// here.
		if (null != brightnessHandler) {
			if (brightnessHandler.hasMessages(MSG_BRIGHTNESS)) {
				brightnessHandler.removeMessages(MSG_BRIGHTNESS);
			}
		}
		setSystemScreenLightValue(activity, lightValue);
	}

	/**
	 * 恢复亮度
	 * 
	 * @param activity
	 * @param lightValue
	 */
	public static void restoreSystemBrightness(Activity activity,
			final int lightValue, boolean sendMessageDelayed) {

		// Delayed restores collapse in the same way as setBrightnessDelayed. Both branches touch
		// only MSG_RESTORE_SYSTEM_BRIGHTNESS, so a queued MSG_BRIGHTNESS still runs.
		if (sendMessageDelayed) {
			if (null != brightnessHandler) {

				if (brightnessHandler
						.hasMessages(MSG_RESTORE_SYSTEM_BRIGHTNESS)) {
					brightnessHandler
							.removeMessages(MSG_RESTORE_SYSTEM_BRIGHTNESS);
				}

				Message msg = brightnessHandler.obtainMessage(
						MSG_RESTORE_SYSTEM_BRIGHTNESS, lightValue, lightValue,
						activity);
				brightnessHandler.sendMessageDelayed(msg, DELAY_MILLIS); // 延时
			}
		} else {
			// 先取消前一个发出的指令，再恢复
			if (null != brightnessHandler) {
				if (brightnessHandler
						.hasMessages(MSG_RESTORE_SYSTEM_BRIGHTNESS)) {
					brightnessHandler
							.removeMessages(MSG_RESTORE_SYSTEM_BRIGHTNESS);
				}
			}
			restoreSystemScreenLightValue(activity, lightValue);
		}

	}

	/**
	 * 更新屏幕亮度
	 * 
	 * @param activity
	 */
	public void updateScreenLightByMode(Activity activity) {
		// 对应模式修改亮度
		switch (this.mode) {
		// Uses the mode as last computed, without rereading the clock; applySet runs updateMode
		// first so the mode matches the current hour. Every case goes through setScreenLightValue,
		// so the chosen value also becomes screenLightValue.
		case DAY:
			this.setScreenLightValue(activity, this.dayScreenLightValue);
			break;
		case NIGHT:
			this.setScreenLightValue(activity, this.nightScreenLightValue);
			break;
		case NORMAL:
			this.setScreenLightValue(activity, getSystemSet().getScreenLight());
			break;
		case LOWBATTERY:

			this.setScreenLightValue(activity,
					this.lowBatteryScreenLightValue);
			break;
		}
	}

	/**
	 * 无延迟更新
	 * 
	 * @param activity
	 */
	public static void updateScreenLightByModeNone(Activity activity) {
		// Cancels any queued delayed set, then applies the mode brightness at once on the calling
		// thread through the shared instance.
		if (null != brightnessHandler) {
			if (brightnessHandler.hasMessages(MSG_BRIGHTNESS)) {
				brightnessHandler.removeMessages(MSG_BRIGHTNESS);
			}
			SavePower.getInstance().updateScreenLightByMode(activity); // 执行
		}
	}

	/**
	 * wifi启动状态
	 * 
	 * @return
	 */
	public static boolean isSystemWifi(Context context) {
		// Reports whether the Wi-Fi radio is enabled, not whether it is connected.
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiMgr.isWifiEnabled();
	}

	/**
	 * 设置wifi状态
	 * 
	 * @return
	 */
	public boolean setSystemWifi(Context context, boolean openWifi) {

		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		// A request to turn Wi-Fi on returns true without calling the manager. A request to turn
		// it off calls setWifiEnabled only while Wi-Fi is enabled and returns its result;
		// otherwise it returns true.
		if (openWifi) {
			return true;
		} else {

			if (wifiMgr.isWifiEnabled()) {
				return wifiMgr.setWifiEnabled(openWifi);
			}
		}

		return true;

	}

	/**
	 * 是否打开gps
	 * 
	 * @param context
	 * @return
	 */
	public boolean isSystemLocationByGPS(Context context) {
		// LOCATION_PROVIDERS_ALLOWED holds a comma-separated provider list, and a substring test
		// for gps decides the result.
		String locs = android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (locs.contains("gps")) {
			return true;
		}
		return false;
	}

	/***
	 * 是否打开net定位
	 * 
	 * @param context
	 * @return
	 */
	public boolean isSystemLocationByNet(Context context) {
		String locs = android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (locs.contains("network")) {
			return true;
		}
		return false;
	}

	/**
	 * 打开gps
	 * 
	 * @param open
	 */
	public void setSystemLocationByGps(boolean open) {
	}

	/**
	 * 打开network定位
	 */
	public void setSystemLocationByNet(boolean open) {
	}

	private int getHour() {
		// Local-time hour from 0 to 23, the same scale the stored start and end hours use.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

	}

	public void setScreenLightNow(Activity activity) {
		int hour = this.getHour();
		// The day range is tested first, so an hour inside both ranges gets the day brightness; an
		// hour in neither range leaves the brightness unchanged.
		if (isInTimeArea(this.dayStartHour, this.dayEndHour, hour)) {
			dayNight = 1;
			setSystemScreenLightValue(activity, dayScreenLightValue);
		} else if (isInTimeArea(this.nightStartHour, this.nightEndHour, hour)) {
			dayNight = 2;
			setSystemScreenLightValue(activity, nightScreenLightValue);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		bundle.putInt("dayStartHour", this.dayStartHour);
		bundle.putInt("dayEndHour", this.dayEndHour);
		bundle.putInt("nightStartHour", this.nightStartHour);
		bundle.putInt("nightEndHour", this.nightEndHour);
		bundle.putInt("dayScreenLight", this.dayScreenLightValue);
		bundle.putInt("nightScreenLight", this.nightScreenLightValue);
		// These Bundle keys must match the ones read in the Parcel constructor.
		dest.writeBundle(bundle);

	}

	/**
	 * Instances rebuilt here through the private Parcel constructor are separate objects from the
	 * getInstance singleton.
	 */
	public static final Creator CREATOR = new Creator() {
		public SavePower createFromParcel(Parcel in) {
			return new SavePower(in);
		}

		public SavePower[] newArray(int size) {
			return new SavePower[size];
		}
	};

	/**
	 * 模式设置为低电量模式
	 */
	public void lowBatteryMode() {
		// Only sets the field: the screen changes when updateScreenLightByMode or applySet runs
		// next, and updateMode leaves this mode in place.
		mode = LOWBATTERY;
	}

	/**
	 * 从低电量模式中恢复模式
	 */
	public void updateModeFromLowBattery() {
		// Acts only in LOWBATTERY. With the default hours at 20:00, the day range 8 to 18 fails
		// and the night range 18 to 8 matches, so the mode becomes NIGHT.
		if (mode != LOWBATTERY)
			return;
		if (isInTimeArea(this.dayStartHour, this.dayEndHour,
				new Date(System.currentTimeMillis()).getHours()))
			mode = DAY;
		else if (isInTimeArea(this.nightStartHour, this.nightEndHour,
				new Date(System.currentTimeMillis()).getHours()))
			mode = NIGHT;
		else
			mode = NORMAL;
	}

	/**
	 * 更新模式
	 */
	public void updateMode() {
		// Low battery stays set here; only updateModeFromLowBattery can leave it. Otherwise the
		// day range is checked before the night range, and an hour in neither gives NORMAL.
		if (mode == LOWBATTERY)
			return;

		if (isInTimeArea(this.dayStartHour, this.dayEndHour,
				new Date(System.currentTimeMillis()).getHours()))
			mode = DAY;
		else if (isInTimeArea(this.nightStartHour, this.nightEndHour,
				new Date(System.currentTimeMillis()).getHours()))
			mode = NIGHT;
		else
			mode = NORMAL;
	}

	public static ModeSet getSystemSet() {

		// The first check skips the lock once the snapshot exists, and the second stops two
		// threads from both building one. The snapshot is filled in a local before the single
		// volatile write.
		if (null == systemSet) {
			synchronized (SavePower.class) {
				if (null == systemSet) {
					ModeSet set = new ModeSet();
					set.setScreenLight(getSystemScreenLightValue(ApplicationInit.baseContext));
					set.setWIFI(isSystemWifi(ApplicationInit.baseContext));
					systemSet = set;
				}
			}
		}

		return systemSet;
	}

	/**
	 * Replaces the snapshot; passing null makes the next getSystemSet take a fresh one from the
	 * system.
	 */
	public static void setSystemSet(com.tormelin.setting.ModeSet systemSet) {
		SavePower.systemSet = systemSet;
	}

	/**
	 * 应用模式
	 */
	public void applySet(Activity activity) {
		// The mode is recomputed first so the brightness matches the current hour; Wi-Fi is then
		// reapplied with the stored choice.
		updateMode();
		this.updateScreenLightByMode(activity);
		this.setWifi(activity, this.isWifi);
	}

	public int getMode() {
		// Reading the mode also updates it from the clock, unless it is LOWBATTERY.
		this.updateMode();
		return mode;
	}

	private boolean isInTimeArea(int start, int end, int now) {
		// With start 8 and end 18, hour 12 is inside and 18 is outside, since the end is
		// exclusive. With start 18 and end 8 the range wraps past midnight, so 23 and 5 are inside
		// and 12 is not. When start equals end, the wrap branch matches every hour.
		if (end > start) {
			if (now >= start && now < end)
				return true;
			else
				return false;
		} else {
			if (now >= start || now < end)
				return true;
			else
				return false;
		}
	}

	/**
	 * Created when the class initializes and bound to that thread's Looper, so the class must
	 * first be used on a thread that has a Looper.
	 */
	@SuppressLint("HandlerLeak")
	private static Handler brightnessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			// Messages whose obj is not an Activity are dropped; arg1 holds the brightness.
			if (msg.what == MSG_BRIGHTNESS) {
				// 执行设置亮度
				if (null != msg.obj && msg.obj instanceof Activity) {
					setSystemScreenLightValue((Activity) msg.obj, msg.arg1);
				}
			} else if (msg.what == MSG_RESTORE_SYSTEM_BRIGHTNESS) {
				// 执行恢复亮度
				if (null != msg.obj && msg.obj instanceof Activity) {
					restoreSystemScreenLightValue((Activity) msg.obj, msg.arg1);
				}
			}

		};

	};
}
