/*
 * Runs one request/response exchange. A subclass supplies the upload text along with the action
 * id, URL and encryption type. encode() wraps that text into a binary packet through
 * NdRequestEncoder, and decode() unpacks the reply through NdResponseDecoder and passes its body
 * back to the subclass. The decoder is kept in a field, so the code and body accessors rely on
 * decode() having run first.
 */
package com.nd.analytics.internal.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.internal.Constant;
import com.nd.analytics.internal.LogUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class NdProtocol {
		
	protected int mActionId;
	private NdRequestEncoder mEncoder;
	private NdResponseDecoder mDecoder;
	
    protected String mUrl;
    protected int mEncryptType;
    /**
     * Query parameters for getUrl(); a HashMap, so their order in the URL is not fixed.
     */
    protected Map<String, String> mParams = new HashMap<String, String>(5);
    
    public NdProtocol(Context context) {
    	// The app id and key are read from Constant once, here, so later changes do not reach this
    	// encoder.
    	mEncoder= new NdRequestEncoder(context, Constant.appId, Constant.appKey);
    }
    
	public byte[] encode() {
		return _encode(buildUploadPayload());
	}

	protected byte[] _encode(String body) {		
		if (body  == null) {
	        return null;
		}
		
		// All three setters run before each encode, so a subclass may change action id or
		// encryption type between calls.
		mEncoder.setActId(mActionId);
		mEncoder.setEncrypt(mEncryptType);
		mEncoder.setBody(body);
		return mEncoder.encode();	
	}
	
	public boolean decode(byte[] payload) {
		if (payload  == null) {
			return false;
		}
		
		if (_decode(payload)) {
			int action=getActionCode();
			// A response code of 0 is the only success case; only then does the body reach
			// consumeDownloadPayload.
			if (action == 0) {
				LogUtil.log("9Analytics", String.format("Action %d, Protocol action error %d", mActionId, action));
				String resultDecoder=getResponse();
				if(!TextUtils.isEmpty(resultDecoder)) {
					LogUtil.log("9Analytics", String.format("Action %d, Receive %s", mActionId, resultDecoder));
				}
				consumeDownloadPayload(resultDecoder);
				return true;
			} else {
				Log.d("9Analytics", String.format("Action %d, Protocol action error %d", mActionId, action));
			}
		} else {
			Log.d("9Analytics", String.format("Action %d, Protocol decode error", mActionId));
		}
		
		return false; 
	}
	
	private boolean _decode(byte[] payload) {
		mDecoder = new NdResponseDecoder(payload);
		return mDecoder.decode();
	}

	protected abstract String buildUploadPayload();
	protected void consumeDownloadPayload(String body) {
		// 如果需要，子类覆盖该实现。
	}
	
	protected int getActionCode() {
		return mDecoder.getCode();
	}
	
	public int getActionId(){
		return mActionId;
	}
	
	private String getResponse() {
		return mDecoder.getBody();
	}

	protected void addQueryString(String key, String value){
		mParams.put(key, value);
	}
	
	public String getUrl() {
		StringBuilder url = new StringBuilder(mUrl);
		if((mParams != null) && (mParams.size() > 0)) {
			url.append("?");
			Set<Map.Entry<String, String>> entrySet = mParams.entrySet();
			Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
			int cnt = 0;
			while(iterator.hasNext()){
				Map.Entry<String, String> entry = iterator.next();
				try {
					// cnt puts '&' before every entry but the first, e.g. a=1 and b='x y' give
					// '?a=1&b=x+y' in map order; keys are appended unencoded.
					if (cnt++ >= 1) {
						url.append("&");	
					}
					url.append(entry.getKey());					
					url.append("=");
					url.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return url.toString();
	}
}
