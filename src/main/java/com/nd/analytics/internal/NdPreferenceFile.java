package com.nd.analytics.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics' own preferences: the platform type found once, and the events waiting to be
 * reported. Reads give defaults until init has run.
 */
public class NdPreferenceFile {

	private static final String NAME = "nd_analytics";
	private static final String KEY_PLATFORM = "platform_type";
	private static final String KEY_BUFFER = "buffer_data";

	private static SharedPreferences sPrefs;

	public static void init(Context context) {
		sPrefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int platformType() {
		return sPrefs == null ? -1 : sPrefs.getInt(KEY_PLATFORM, -1);
	}

	public static void setPlatformType(int type) {
		if (sPrefs != null) {
			sPrefs.edit().putInt(KEY_PLATFORM, type).apply();
		}
	}

	/** The waiting events as a JSON array text, "" when none. */
	public static String bufferData() {
		return sPrefs == null ? "" : sPrefs.getString(KEY_BUFFER, "");
	}

	public static void setBufferData(String data) {
		if (sPrefs != null) {
			sPrefs.edit().putString(KEY_BUFFER, data).apply();
		}
	}
}
