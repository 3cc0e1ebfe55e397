/*
 * Reads the envelope of news API JSON replies: checkStatus records the sid, message and error code
 * and reports success, and getResponse turns the ResponseObject field into text.
 */
package com.solrovia.commonlib.requestor;

import android.text.TextUtils;

import com.alibaba.fastjson.util.Base64;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.nativecrypto.NativeCipher;
import com.solrovia.commonlib.utils.PreferenceUtil;

import org.json.JSONObject;

public class NewsApiUtil {

	public static final int ACTION_SUCCESS = 10000;
	public static final String TOAST_KEY = "Description";
	public static final String SID_KEY = "sid";

	public static boolean checkStatus(BaseRequestor request, String result)
			throws Exception {
		if (TextUtils.isEmpty(result)) {
			return false;
		}
		JSONObject job = new JSONObject(result);
		// getInt throws when StatusCode is missing or not numeric, so a malformed reply raises an
		// exception instead of returning false.
		int statusCode = job.getInt("StatusCode");

		// 更新sid
		String sid = job.optString(SID_KEY);
		// Saved before the status check, so a failed reply with a sid still updates the stored
		// one.
		if (!TextUtils.isEmpty(sid))
			PreferenceUtil.putString(CommonLib.mCtx, SID_KEY, sid);

		String toastMessage = job.optString(TOAST_KEY);
		// optString gives an empty string when Description is absent.
		request.setToastMessage(toastMessage);
		if (ACTION_SUCCESS != statusCode) {
			request.setErrorCode(statusCode);
			return false;
		}
		return true;
	}

	public static String getResponse(String json) throws Exception {
		JSONObject job = new JSONObject(json);
		String responseObject = job.getString("ResponseObject");
		if (TextUtils.isEmpty(responseObject))
			return "";

		// The field is Base64-decoded and passed with its length to NativeCipher.safeB, and the
		// returned bytes are read as UTF-8.
		byte[] cipherContent = Base64.decodeFast(responseObject);
		byte[] response = NativeCipher.safeB(cipherContent,
				cipherContent.length, CommonLib.mCtx);
		return new String(response, "UTF-8");

	}
}
