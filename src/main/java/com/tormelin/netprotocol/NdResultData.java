package com.tormelin.netprotocol;

import org.json.JSONObject;

/**
 * Answer of a QT (JSON) request that only reports how it went:
 * {"resultState": 10000, "errMsg": "..."}. Answers with more fields read them in parseBody.
 */
public class NdResultData extends BaseNdData {
	protected static final long serialVersionUID = 1L;

	public NdResultData() {
	}

	public NdResultData(byte[] netData) {
		super(netData);
	}

	@Override
	void parseData(byte[] netData) {
		try {
			JSONObject json = new JSONObject(new String(netData, "UTF-8"));
			resultState = json.optInt("resultState", RESULT_SERVER_RESPONSE_ERROR);
			errMsg = json.optString("errMsg");
			parseBody(json);
		} catch (Exception e) {
			e.printStackTrace();
			resultState = RESULT_SERVER_RESPONSE_ERROR;
		}
	}

	/** Reads the fields past resultState and errMsg: none here. */
	void parseBody(JSONObject json) throws Exception {
	}
}
