package com.solrovia.commonlib.requestor;

import android.content.Context;

import org.json.JSONObject;

/**
 * A requestor for one fixed URL. Subclasses check the response in parseResult and hand the
 * JSON on to parseData.
 */
public abstract class BaseRequestor extends AbstractRequestor {

	private String mUrl;

	public BaseRequestor(Context context, String url) {
		super(context);
		mUrl = url;
	}

	@Override
	protected String getRequestUrl() {
		return mUrl;
	}

	public abstract void parseData(JSONObject json) throws Exception;
}
