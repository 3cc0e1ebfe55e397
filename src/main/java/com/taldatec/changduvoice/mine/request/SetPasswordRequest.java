/*
 * Changes a password given the new and the old one. The same helper DES-encrypts both with
 * AccountLoginRequest.KEY and URL-encodes them, new first as "pwd", then "oldPwd".
 */
package com.taldatec.changduvoice.mine.request;

import android.text.TextUtils;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.DESAlgorithm;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class SetPasswordRequest extends DefaultGetRequestor<ResponseObjects.SetPassWordResponseObject> {

	private String mPwd;
	private String mOldPwd;
	public SetPasswordRequest(String pwd,String oldPwd){
		mPwd = pwd;
		mOldPwd = oldPwd;
	}
	@Override
	public int getActionId() {
		return 605;
	}

	@Override
	public LinkedHashMap<String, String> getCustomRequestParams() {
		LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
		nameValuePairs.put("pwd", getPwdByDes(mPwd));
		nameValuePairs.put("oldPwd", getPwdByDes(mOldPwd));
		return nameValuePairs;
	}

	// DES加密的密码
		private String getPwdByDes(String password) {
			String s = "";
			// Each password is handled on its own. An empty old password with a non-empty new one
			// sends an encrypted "pwd" and an empty "oldPwd".
			if (!TextUtils.isEmpty(password)) {
				s = URLEncoder.encode(DESAlgorithm.getInstance().encode(AccountLoginRequest.KEY, password));
			}

			return s;
		}


}
