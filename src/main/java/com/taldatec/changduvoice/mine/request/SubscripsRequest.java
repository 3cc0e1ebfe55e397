/*
 * Requests one page of subscriptions by sending the page index as the "pageindex" string, e.g. 1
 * as "1". Apart from action id and response type it matches HistoryRecordsRequest and
 * PayRecordsRequest.
 */
package com.taldatec.changduvoice.mine.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class SubscripsRequest extends DefaultGetRequestor<ResponseObjects.SubscripsResponseObject> {

	private int mPageIndex ;
	public SubscripsRequest(int pageindex){
		mPageIndex = pageindex;
	}
	@Override
	public int getActionId() {
		return 12022;
	}

	@Override
	public LinkedHashMap<String, String> getCustomRequestParams() {
		LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
		nameValuePairs.put("pageindex", String.valueOf(mPageIndex));
		return nameValuePairs;
	}

}
