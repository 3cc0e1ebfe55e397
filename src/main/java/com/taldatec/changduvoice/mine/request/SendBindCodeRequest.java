/*
 * Asks for a bind code for an account and a phone number, passed as "account" then "phone".
 * BindPhoneRequest takes the same account together with an SMS code.
 */
package com.taldatec.changduvoice.mine.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class SendBindCodeRequest extends DefaultGetRequestor<ResponseObjects.SendBindCodeResponseObject> {

	private String mAccount;
	private String mPhone;
	public SendBindCodeRequest(String account,String phone){
		mAccount = account;
		mPhone = phone;
	}
	@Override
	public int getActionId() {
		return 50013;
	}

	@Override
	public LinkedHashMap<String, String> getCustomRequestParams() {
		LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
		nameValuePairs.put("account", mAccount);
		nameValuePairs.put("phone", mPhone);
		return nameValuePairs;
	}


}
