package com.solrovia.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.NdAnalytics;
import com.nd.analytics.NdAnalyticsSettings;

import java.util.HashMap;
import java.util.Map;

public class MoboAnalyticsEvent {

	public static String START_TIME = "starttime";
	public static String TOTAL_SECOND = "totalsecond";
	public static String DOTYPE_CODEID = "dotypecodeid";
	public static String HABIT_TEXT = "habittext";
	public static String DATA_ID = "dataid";
	public static String DEVID = "devid";
	public static String CHANNEL = "channel";
	public static String ACCOUNT = "account";
	public static String ADSOURCE = "adsource";
	public static String ADID = "adId";
	public static String ERROECODE = "errorcode";
	public static String PLACEID = "placeid";
	public static String SHOWTYPE = "adshowplace";
	public static String READPROGRESS = "readprogress";
	public static String CHANNEL_VALUE = "";
	public static String CUID_VALUE = "";
	/**
	 * Keyed by event id as a string; a non-empty value marks the event for immediate sending.
	 * Writes should go through setEventConfigMap so they hold the lock on eventConfigLock.
	 */
	public static Map<String, String> eventConfigMap;// 改map来判断是否实时发送。

	public static String userAccount = "";
	/**
	 * Lock shared by setEventConfigMap and isRightNow.
	 */
	public static Object eventConfigLock = new Object();
	private static String ANALYTICS_URL = "http://stats.example/api2.ashx";

	/**
	 * 初始化分析工具
	 * 
	 * @param context
	 * @param appId
	 *            应用 ID
	 * @param channel
	 *            channel
	 * @param cuid
	 *            cuid
	 */
	public static void init(Context context, int appId, String channel,
			String cuid) {
		try {
			NdAnalyticsSettings st = new NdAnalyticsSettings();
			st.setAppId(appId);
			// The app key is the app id in decimal text, e.g. 42 -> "42".
			st.setAppKey(String.valueOf(appId));
			// ANALYTICS_URL is read here only, so setReportUrl has to run before init to reach
			// these settings.
			st.setStartup_Url(ANALYTICS_URL);
			st.setReportBufferData_Url(ANALYTICS_URL);
			st.setChannel(channel);
			// Until init runs, every event map carries an empty channel, and onEvent passes an
			// empty devid.
			CHANNEL_VALUE = channel;
			CUID_VALUE = cuid;
			
			NdAnalytics.initialize(context, st);

		} catch (Exception e) {
			// Any failure during setup is only printed, so the caller gets no signal that
			// analytics did not start.
			e.printStackTrace();
		}
	}

	/**
	 * 在 Activity 的 onStart() 中调用
	 * 
	 * @param context
	 *            必须是上下文(Context) 如在Activity 或 Service 中 建议在
	 *            onStart()生命周期中调用
	 */
	public static void onStart(Context context) {
		try {
			NdAnalytics.onStartSession(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在 Activity 的 onStop() 中调用
	 * 
	 * @param context
	 *            必须是上下文(Context) 如在Activity 或 Service中 建议在 onStop()生命周期中调用
	 */
	public static void onStop(Context context) {
		try {
			NdAnalytics.onStopSession(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在特宠事件的代码处调用，会把数据以一批 的形式发送
	 * 
	 * @param context
	 * @param eventId
	 *            事件 ID
	 */
	public static void onEventNormal(Context context, int eventId) {
		try {
			NdAnalytics.onEvent(context, false, eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在特宠事件的代码处调用， 会把数据以一批的形式发送
	 * 
	 * @param context
	 * @param eventId
	 *            事件 ID
	 * @param label
	 *            标签
	 */
	public static void onEventNormal(Context context, int eventId, String label) {
		try {
			NdAnalytics.onEvent(context, false, eventId, label);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在特宠事件的代码处调用， 会把数据以一批的形式发送
	 * 
	 * @param context
	 * @param eventId
	 *            事件 ID
	 * @param label
	 *            标签
	 */
	public static void onEventNormal(Context context, int eventId,
			String label, int totalSecond, int dotypeCodeId, String habitText,
			int dataId, String devId, String value) {
		try {
			Map<String, String> map = new HashMap<String, String>();

			// The start time is the wall-clock milliseconds when this map is built, not when the
			// tracked activity began.
			map.put(START_TIME, String.valueOf(System.currentTimeMillis()));
			map.put(TOTAL_SECOND, String.valueOf(totalSecond));
			map.put(DOTYPE_CODEID, String.valueOf(dotypeCodeId));
			map.put(HABIT_TEXT, habitText);
			map.put(DATA_ID, String.valueOf(dataId));
			map.put(DEVID, devId);
			map.put(CHANNEL, CHANNEL_VALUE);
			// The account key is left out entirely when no user is set, rather than sent as an
			// empty string.
			if (!TextUtils.isEmpty(userAccount)) {
				map.put(ACCOUNT, userAccount);
			}

			if (isDebug(context)) {
				Log.d("MoBoEvent", "NdAnalyticsEvent:eventId=" + eventId
						+ ",time=" + totalSecond);
			}

			// The false flag queues the event for a batch upload instead of sending it at once.
			NdAnalytics.onEvent(context, false, eventId, label, map, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在简单事件的代码处调用
	 * 
	 * @param context
	 * @param eventId
	 * @param devId
	 */
	public static void onSimpleEvent(Context context, int eventId, String devId) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put(START_TIME, String.valueOf(System.currentTimeMillis()));
			// Simple events carry zero duration and zero data id, and the event id fills the code
			// id and habit text.
			map.put(TOTAL_SECOND, String.valueOf(0));
			map.put(DOTYPE_CODEID, String.valueOf(eventId));
			map.put(HABIT_TEXT, eventId + "");
			map.put(DATA_ID, String.valueOf(0));
			map.put(DEVID, devId);
			map.put(CHANNEL, CHANNEL_VALUE);
			if (!TextUtils.isEmpty(userAccount)) {
				map.put(ACCOUNT, userAccount);
			}
			if (isDebug(context)) {
				Log.d("MoBoEvent", "NdAnalyticsEvent:eventId=" + eventId
						+ ",time=" + 0);
			}
			if (isRightNow(eventId)) {
				NdAnalytics.onEvent(context, true, eventId, eventId + "", map,
						null);
			} else {
				NdAnalytics.onEvent(context, false, eventId, eventId + "", map,
						null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在特宠事件的代码处调用， 会把数据立即发送给服务器
	 * 
	 * @param context
	 * @param eventId
	 *            事件 ID
	 */
	public static void onEventRightNow(Context context, int eventId) {
		try {
			NdAnalytics.onEvent(context, true, eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在特宠事件的代码处调用， 会把数据立即发送给服务器
	 * 
	 * @param context
	 * @param eventId
	 *            事件 ID
	 * @param label
	 *            标签
	 */
	public static void onEventRightNow(Context context, int eventId,
			String label) {
		try {
			NdAnalytics.onEvent(context, true, eventId, label);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在特宠事件的代码处调用， 会把数据立即发送给服务器
	 * 
	 * @param context
	 * @param eventId
	 *            事件 ID
	 * @param label
	 *            标签
	 */
	public static void onEventRightNow(Context context, int eventId,
			String label, int totalSecond, int dotypeCodeId, String habitText,
			int dataId, String devId, String value) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put(START_TIME, String.valueOf(System.currentTimeMillis()));
			map.put(TOTAL_SECOND, String.valueOf(totalSecond));
			map.put(DOTYPE_CODEID, String.valueOf(dotypeCodeId));
			map.put(HABIT_TEXT, habitText);
			map.put(DATA_ID, String.valueOf(dataId));
			map.put(DEVID, devId);
			map.put(CHANNEL, CHANNEL_VALUE);

			if (!TextUtils.isEmpty(userAccount)) {
				map.put(ACCOUNT, userAccount);
			}
			if (isDebug(context)) {
				Log.d("MoBoEvent", "NdAnalyticsEvent:eventId=" + eventId
						+ ",time=" + totalSecond);
			}
			// The true flag asks the library to send this event at once.
			NdAnalytics.onEvent(context, true, eventId, label, map, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 广告事件
	 * 
	 * @param context
	 * @param eventId
	 * @param label
	 * @param totalSecond
	 * @param dotypeCodeId
	 * @param habitText
	 * @param dataId
	 * @param devId
	 * @param value
	 * @param adSource
	 * @param adId
	 * @param errorCode
	 * @param placeId
	 * @param showType
	 */
	public static void onAdEvent(Context context, int eventId, String label,
			int totalSecond, int dotypeCodeId, String habitText, int dataId,
			String devId, String value, int adSource, String adId,
			int errorCode, int placeId, int showType) {
		// Routing depends only on the config map, so one ad event id always takes the same path.
		if (isRightNow(eventId)) {
			// 如果该广告事件需要实时发送。
			onAdEventRightNow(context, eventId, label, totalSecond,
					dotypeCodeId, habitText, dataId, devId, value, adSource,
					adId, errorCode, placeId, showType);
		} else {
			onAdEventNormal(context, eventId, label, totalSecond, dotypeCodeId,
					habitText, dataId, devId, value, adSource, adId, errorCode,
					placeId, showType);
		}

	}

	/**
	 * 广告正常事件
	 * 
	 * @param context
	 * @param eventId
	 * @param label
	 * @param totalSecond
	 * @param dotypeCodeId
	 * @param habitText
	 * @param dataId
	 * @param devId
	 * @param value
	 * @param adSource
	 * @param adId
	 * @param errorCode
	 * @param placeId
	 * @param showType
	 */
	public static void onAdEventNormal(Context context, int eventId,
			String label, int totalSecond, int dotypeCodeId, String habitText,
			int dataId, String devId, String value, int adSource, String adId,
			int errorCode, int placeId, int showType) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put(START_TIME, String.valueOf(System.currentTimeMillis()));
			map.put(TOTAL_SECOND, String.valueOf(totalSecond));
			map.put(DOTYPE_CODEID, String.valueOf(dotypeCodeId));
			map.put(HABIT_TEXT, habitText);
			map.put(DATA_ID, String.valueOf(dataId));
			map.put(DEVID, devId);
			map.put(ADSOURCE, String.valueOf(adSource));
			map.put(ADID, adId);
			map.put(ERROECODE, String.valueOf(errorCode));
			map.put(PLACEID, String.valueOf(placeId));
			map.put(SHOWTYPE, String.valueOf(showType));

			map.put(CHANNEL, CHANNEL_VALUE);
			if (!TextUtils.isEmpty(userAccount)) {
				map.put(ACCOUNT, userAccount);
			}
			if (isDebug(context)) {
				Log.d("MoBoEvent", "NdAnalyticsEvent:eventId=" + eventId
						+ ",account=" + userAccount + ",adsource=" + adSource
						+ ",adshowplace=" + showType + ",adId=" + adId
						+ ",errorcode=" + errorCode + ",placeId=" + placeId
						+ ",time=" + totalSecond);
			}
			NdAnalytics.onEvent(context, false, eventId, label, map, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 广告实时事件
	 * 
	 * @param context
	 * @param eventId
	 * @param label
	 * @param totalSecond
	 * @param dotypeCodeId
	 * @param habitText
	 * @param dataId
	 * @param devId
	 * @param value
	 * @param adSource
	 * @param adId
	 * @param errorCode
	 * @param placeId
	 * @param showType
	 */
	public static void onAdEventRightNow(Context context, int eventId,
			String label, int totalSecond, int dotypeCodeId, String habitText,
			int dataId, String devId, String value, int adSource, String adId,
			int errorCode, int placeId, int showType) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put(START_TIME, String.valueOf(System.currentTimeMillis()));
			map.put(TOTAL_SECOND, String.valueOf(totalSecond));
			map.put(DOTYPE_CODEID, String.valueOf(dotypeCodeId));
			map.put(HABIT_TEXT, habitText);
			map.put(DATA_ID, String.valueOf(dataId));
			map.put(DEVID, devId);
			map.put(ADSOURCE, String.valueOf(adSource));
			map.put(ADID, adId);
			map.put(ERROECODE, String.valueOf(errorCode));
			map.put(PLACEID, String.valueOf(placeId));
			map.put(SHOWTYPE, String.valueOf(showType));
			map.put(CHANNEL, CHANNEL_VALUE);
			if (!TextUtils.isEmpty(userAccount)) {
				map.put(ACCOUNT, userAccount);
			}
			if (isDebug(context)) {
				Log.d("MoBoEvent", "NdAnalyticsEvent:RightNow:eventId="
						+ eventId + ",account=" + userAccount + ",adsource="
						+ adSource + ",adshowplace=" + showType + ",adId="
						+ adId + ",errorcode=" + errorCode + ",placeId="
						+ placeId + ",time=" + totalSecond);
			}
			NdAnalytics.onEvent(context, true, eventId, label, map, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上报的url
	 * 
	 * @param url
	 */
	public static void setReportUrl(String url) {
		// Affects only a later init, since init copies the URL into the settings it builds.
		ANALYTICS_URL = url;
	}

	/**
	 * Replaces the reference and does not copy the map; a null argument makes every isRightNow
	 * call return false.
	 */
	public static void setEventConfigMap(Map<String, String> eventConfigMap) {
		synchronized (eventConfigLock) {
			MoboAnalyticsEvent.eventConfigMap = eventConfigMap;
		}
	}

	/**
	 * Returns true only when the config map has a non-empty value under the event id as a decimal
	 * string, e.g. 1001 -> key "1001". A null map, a missing key or an empty value all mean false,
	 * so events are batched unless listed.
	 */
	public static boolean isRightNow(int eventId) {
		// Takes the same lock as setEventConfigMap, so a lookup never overlaps a swap of the map
		// reference.
		synchronized (eventConfigLock) {

			if (eventConfigMap == null) {
				return false;
			}
			String str = eventConfigMap.get(String.valueOf(eventId));
			if (TextUtils.isEmpty(str)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * 阅读页面事件
	 * 
	 * @param readProgress
	 */
	public static void onEventRightNowForReadProgress(Context context,
			int eventId, String label, int totalSecond, int dotypeCodeId,
			String habitText, int dataId, String devId, String value,
			float readProgress) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put(START_TIME, String.valueOf(System.currentTimeMillis()));
			map.put(TOTAL_SECOND, String.valueOf(totalSecond));
			map.put(DOTYPE_CODEID, String.valueOf(dotypeCodeId));
			map.put(HABIT_TEXT, habitText);
			map.put(DATA_ID, String.valueOf(dataId));
			map.put(DEVID, devId);
			map.put(CHANNEL, CHANNEL_VALUE);
			if (!TextUtils.isEmpty(userAccount))
				map.put(ACCOUNT, userAccount);
			// The float is sent as its Java text form, e.g. 0.5f -> "0.5".
			map.put(READPROGRESS, String.valueOf(readProgress));

			if (isDebug(context)) {
				Log.d("MoBoEvent",

				"NdAnalyticsEvent:eventId=" + eventId + ",time=" + totalSecond
						+ ",dataid=" + dataId + ",readprogress="
						+ readProgress);
			}

			// This always sends at once and does not consult the config map.
			NdAnalytics.onEvent(context, true, eventId, label, map, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean isInit = false;
	private static boolean DEBUG = false;

	/**
	 * 判断是否debug模式
	 * 
	 * @param context
	 */
	public static boolean isDebug(Context context) {
		// The flag is read once and cached. If getApplicationInfo throws, DEBUG stays false and
		// isInit is still set, so it is never retried. The fields are not synchronized, so
		// concurrent first calls may each compute the flag.
		if (!isInit) {
			try {
				// Debug only when the app's manifest marks it debuggable, for example through a
				// debug build.
				DEBUG = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			} catch (Exception e) {

			}
			isInit = true;
		}
		return DEBUG;
	}

	/**
	 * 上报正常请求的事件
	 * 
	 * @param context
	 * @param eventId
	 *            事件id
	 */
	public static void onEvent(Context context, int eventId) {
		// The event id fills the label, the code id and the habit text, e.g. 1001 -> "1001". The
		// duration and data id are 0, devid is the cuid given to init, and the value is null.
		if (isRightNow(eventId)) {
			onEventRightNow(context, eventId, String.valueOf(eventId), 0,
					eventId, String.valueOf(eventId), 0, CUID_VALUE, null);
		} else {
			onEventNormal(context, eventId, String.valueOf(eventId), 0,
					eventId, String.valueOf(eventId), 0, CUID_VALUE, null);
		}
	}

	/**
	 * 上报正常请求的事件
	 * 
	 * @param context
	 * @param eventId
	 *            事件id
	 * @param dataId
	 */
	public static void onEvent(Context context, int eventId, int dataId) {
		// Same as onEvent(context, eventId) except that dataId is sent instead of 0.
		if (isRightNow(eventId)) {
			onEventRightNow(context, eventId, String.valueOf(eventId), 0,
					eventId, String.valueOf(eventId), dataId, CUID_VALUE, null);
		} else {
			onEventNormal(context, eventId, String.valueOf(eventId), 0,
					eventId, String.valueOf(eventId), dataId, CUID_VALUE, null);
		}
	}
}
