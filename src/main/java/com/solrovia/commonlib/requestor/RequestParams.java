/*
 * Holds one request's URL, method, headers and body. When a non-GET request has params but no
 * explicit body, the body is built on demand as a UTF-8 form.
 */
package com.solrovia.commonlib.requestor;

import com.solrovia.commonlib.requestor.WebRequestTask.RequestType;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * What HttpURLRequest sends: URL, method, headers and body. A POST with no body set sends its
 * params as a form.
 */
public class RequestParams {

	private String mUrl;
	/**
	 * GET unless set; for GET, getBody never builds a form from the params.
	 */
	private RequestType mRequestType = RequestType.GET;
	private List<NameValuePair> mParams;
	private HashMap<String, String> mHeader = new HashMap<String, String>();
	private byte[] mBody;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public RequestType getRequestType() {
		return mRequestType;
	}

	public void setRequestType(RequestType requestType) {
		mRequestType = requestType;
	}

	public void setParams(List<NameValuePair> params) {
		mParams = params;
	}

	public HashMap<String, String> getHeader() {
		return mHeader;
	}

	public void setBody(byte[] body) {
		mBody = body;
	}

	public byte[] getBody() {
		// An explicit body wins. GET requests and missing or empty params return mBody as is,
		// which may be null.
		if (mBody != null || mRequestType == RequestType.GET || mParams == null || mParams.isEmpty()) {
			return mBody;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (NameValuePair param : mParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Names and values are URL-encoded as UTF-8, and a null value becomes empty: pairs
				// (q, "a b") and (n, null) give q=a+b&n=.
				sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			return sb.toString().getBytes("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public String getContentType() {
		// An encrypted POST sends raw bytes; every other type is labelled as a UTF-8 form.
		if (mRequestType == RequestType.POST_ENCRYPT) {
			return "application/octet-stream";
		}
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}
}
