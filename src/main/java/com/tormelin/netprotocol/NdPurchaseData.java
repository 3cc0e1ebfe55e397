/*
 * Reads downloadUrl after NdResultData has read resultState and errMsg; a missing key leaves it
 * null rather than empty.
 */
package com.tormelin.netprotocol;

import org.json.JSONObject;

/** A bought resource: {"resultState": 10000, "errMsg": "", "downloadUrl": "..."}. */
public class NdPurchaseData extends NdResultData {
	protected static final long serialVersionUID = 1L;

	public String downloadUrl;

	public NdPurchaseData(byte[] netData) {
		super(netData);
	}

	@Override
	void parseBody(JSONObject json) {
		downloadUrl = json.optString("downloadUrl", null);
	}
}
