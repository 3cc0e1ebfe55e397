package com.tormelin;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the reader library shares at run time.
 */
public class SystemConst {
	/** true when the device's country is TW: texts are shown in traditional Chinese */
	public static boolean ISTRADITIONAL = false;

	/** the reader protocol's address; LibConstants.setNewHost replaces it */
	public static String API_URL_HEAD = "http://api.listen-app.example/api.aspx";

	/** the product id the host app gives in ChangduLib.initialize */
	public static int CLIENT_PROID = 0;

	/** every how many chapters the praise bar shows at a chapter's end; 0 or less: never */
	public static int SHOW_PRISE_DIS = 5;

	/** the text reader that is open, null when none */
	public static Activity mReadTextBak = null;

	/** where the speech component is downloaded from */
	public static String VIAFLY_URL = "http://api.listen-app.example/soft/viafly.apk";

	/** where the smiley package is downloaded from */
	public static String SMILEY_DOWNLOAD_URL = "http://api.listen-app.example/soft/smiley.zip";

	/** keys of the session sign, indexed by ts (0 to 8); the build has none */
	public static final String[] MD5_KEY_ARRAY = { "", "", "", "", "", "", "", "", "" };

	/** host -> host to use instead, for URLs that must be redirected; none by default */
	public static final Map<String, String> DEFAULT_UMENG_HOST = new HashMap<String, String>();
}
