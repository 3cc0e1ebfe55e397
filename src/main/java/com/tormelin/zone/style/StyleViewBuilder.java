/*
 * Builds link strings: action links of the form ndaction:<action>(<key>), and an API address made
 * from SystemConst.API_URL_HEAD plus a fixed actionid/exctype query, either passed through
 * NetWriter.urlSign or left as it is.
 */
package com.tormelin.zone.style;

import com.tormelin.SystemConst;
import com.tormelin.netprotocol.netreader.NetWriter;

public class StyleViewBuilder
{
	public static final String URL_PATH_ZONE = "/Service/Api.ashx?act=1001";

	public StyleViewBuilder()
	{
	}

	public static String createReadbyteUrlByKey(String key)
	{
		return createActionUrlByKey("readbyte", key);
	}

	public static String createReaduserdoUrlByKey(String key)
	{
		return createActionUrlByKey("readuserdo", key);
	}

	/**
	 * For example, action "readbyte" and key "42" give "ndaction:readbyte(42)", and a null key is
	 * formatted as the text null.
	 */
	public static String createActionUrlByKey(String action, String key)
	{
		return "ndaction:" + action + String.format("(%s)", new Object[] { key });
	}

	public static String createReadbyteURL(String key)
	{
		return "ndaction:readbyte" + String.format("(%s)", new Object[] { key });
	}

	public static String getAutoUrl()
	{
		// Same address as getAutoActionUrl, but passed through NetWriter.urlSign before it is
		// returned.
		return NetWriter.urlSign(new StringBuilder().append(SystemConst.API_URL_HEAD).append("?actionid=10111&exctype=1").toString());
	}

	public static String getAutoActionUrl()
	{
		return SystemConst.API_URL_HEAD + "?actionid=10111&exctype=1";
	}

	public static String replaceMark(String text)
	{
		return text;
	}

	public void recycle()
	{
		// Only asks the JVM for a garbage collection; the builder itself holds no state.
		System.gc();
	}
}
