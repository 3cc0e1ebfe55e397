package com.solrovia.commonlib.requestor;

import com.taldatec.net.data.constants.Constants;

/**
 * Server addresses of the shared library. They follow Constants.BASE_URL, which the app's
 * settings file may change at start.
 */
public class BaseConfigURL {

	public static String getServerAddress() {
		return Constants.BASE_URL;
	}

	public static String getAdInfoUrl() {
		return getServerAddress() + "/adinfo.ashx";
	}
}
