package com.tormelin.webbook;

import android.content.Context;

import com.tormelin.ApplicationInit;
import com.tormelin.webbook.pojo.SiteConfigData;

/**
 * The web book site configuration kept on the device: the list of sites and the patterns that
 * take a chapter's text from their pages, stored protected under prefer_webbook_regret.
 */
public class RegularMatch {

	public static final String prefer_webbook_regret = "prefer_webbook_regret";

	private static final String PREFERENCES = "webbook_config";

	public static String getWebBookConfigStringValue(String key) {
		return ApplicationInit.baseContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	/** The stored site configuration; code 0 when there is one, -1 when there is none. */
	public static SiteConfigData getSiteConfigData() {
		SiteConfigData data = new SiteConfigData();
		String config = getWebBookConfigStringValue(prefer_webbook_regret);
		data.setCode(config.length() > 0 ? 0 : -1);
		data.setResult(config);
		return data;
	}

	/**
	 * The stored configuration is protected with a key; it is not decoded here (the app decodes
	 * none of its hidden strings), so this gives null and no site is configured.
	 */
	public static String decrypt(String data, String key) {
		return null;
	}
}
