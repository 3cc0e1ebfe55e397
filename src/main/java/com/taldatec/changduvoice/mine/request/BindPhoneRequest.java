/*
 * Sends an account and an SMS code as the "account" and "smscode" parameters to bind a phone.
 * Unlike the password requests, neither value is encrypted or URL-encoded here.
 */
package com.taldatec.changduvoice.mine.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class BindPhoneRequest extends DefaultGetRequestor<ResponseObjects.BindPhoneObject> {

	private String mAccount;
	private String mSmscode;
	public BindPhoneRequest(String account,String smscode){
		mAccount = account;
		mSmscode = smscode;
	}
	@Override
	public int getActionId() {
		return 50014;
	}

	@Override
	public LinkedHashMap<String, String> getCustomRequestParams() {
		LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
		nameValuePairs.put("account", mAccount);
		nameValuePairs.put("smscode", mSmscode);
		return nameValuePairs;
	}


}
