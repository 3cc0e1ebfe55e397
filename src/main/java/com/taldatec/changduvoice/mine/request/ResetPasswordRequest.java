/*
 * Resets a password using a phone number, an SMS code and the new password. Only the password is
 * transformed: it is DES-encrypted with AccountLoginRequest.KEY and URL-encoded. Phone and smscode
 * go in unchanged.
 */
package com.taldatec.changduvoice.mine.request;

import android.text.TextUtils;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.DESAlgorithm;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ResetPasswordRequest extends DefaultGetRequestor<ResponseObjects.ResetPassWordResponseObject> {

	private String mPhone;
	private String mSmscode;
	private String mPwd;
	public ResetPasswordRequest(String phone,String smscode,String pwd){
		mPhone = phone;
		mSmscode = smscode;
		mPwd = pwd;
	}
	@Override
	public int getActionId() {
		return 50052;
	}

	@Override
	public LinkedHashMap<String, String> getCustomRequestParams() {
		LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
		nameValuePairs.put("phone", mPhone);
		nameValuePairs.put("smscode", mSmscode);
		nameValuePairs.put("pwd", getPwdByDes(mPwd));
		return nameValuePairs;
	}

	// DES加密的密码
		private String getPwdByDes(String password) {
			String s = "";
			// A null or empty password skips encryption, so "pwd" is still sent but with an empty
			// value.
			if (!TextUtils.isEmpty(password)) {
				s = URLEncoder.encode(DESAlgorithm.getInstance().encode(AccountLoginRequest.KEY, password));
			}

			return s;
		}


}
