package com.solrovia.commonlib.requestor;

import com.taldatec.net.data.constants.Constants;

public class CommonConfigURL {

	/**
	 * The news API (actionid requests answered in the StatusCode/ResponseObject envelope).
	 */
	public static String NEWSAPI_HOST_URL = Constants.API_URL;

	public static String getPluginUrl() {
		return BaseConfigURL.getServerAddress() + "/plugin.ashx";
	}
}
