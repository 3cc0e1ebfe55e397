/*
 * Requests one page of pay records by sending the constructor's page index as "pageindex",
 * converted with String.valueOf. Apart from action id and response type it mirrors
 * HistoryRecordsRequest and SubscripsRequest.
 */
package com.taldatec.changduvoice.mine.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class PayRecordsRequest extends DefaultGetRequestor<ResponseObjects.PayRecordsResponseObject> {

	private int mPageIndex;
	public PayRecordsRequest(int pageindex){
		mPageIndex = pageindex;
	}

	@Override
	public int getActionId() {
		return 12020;
	}

	@Override
	public LinkedHashMap<String, String> getCustomRequestParams() {
		LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
		nameValuePairs.put("pageindex", String.valueOf(mPageIndex));
		return nameValuePairs;
	}


}
