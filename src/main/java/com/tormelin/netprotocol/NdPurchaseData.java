package com.tormelin.netprotocol;

import org.json.JSONObject;

/** A bought resource: {"resultState": 10000, "errMsg": "", "downloadUrl": "..."}. */
public class NdPurchaseData extends BaseNdData {
	protected static final long serialVersionUID = 1L;

	public String downloadUrl;

	public NdPurchaseData(byte[] netData) {
		super(netData);
	}

	@Override
	void parseData(byte[] netData) {
		try {
			JSONObject json = new JSONObject(new String(netData, "UTF-8"));
			resultState = json.optInt("resultState", RESULT_SEVER_RESPONSE_ERROR);
			errMsg = json.optString("errMsg");
			downloadUrl = json.optString("downloadUrl", null);
		} catch (Exception e) {
			e.printStackTrace();
			resultState = RESULT_SEVER_RESPONSE_ERROR;
		}
	}
}
