/*
 * Reports the network type, device model and OS release for the analytics packets. Only getNetMode
 * needs init, since it queries the connectivity service through the stored context.
 */
package com.nd.analytics.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Facts about the device sent with each packet. getNetMode knows nothing until init has run.
 */
public class PhoneProperty {

	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * No context, no manager, no active network, a disconnected one or any exception all give
	 * NET_NONE. A connected network that is not Wi-Fi counts as mobile.
	 */
	public static int getNetMode() {
		if (sContext == null) {
			return NET_NONE;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return NET_NONE;
			}
			return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
		} catch (Exception e) {
			return NET_NONE;
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
