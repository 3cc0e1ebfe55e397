/*
 * A GET request for category data whose reply is read into a ClassifyResponseObject. The action id
 * 12033 marks the call, and getCustomRequestParams returns null instead of an empty map.
 */
package com.taldatec.changduvoice.classify.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

/**
 * 获取分类数据
 */
public class ClassifyRequest extends
		DefaultGetRequestor<ResponseObjects.ClassifyResponseObject> {

	@Override
	public int getActionId() {
		return 12033;
	}

	@Override
	public LinkedHashMap<String, String> getCustomRequestParams() {
		return null;
	}

}
