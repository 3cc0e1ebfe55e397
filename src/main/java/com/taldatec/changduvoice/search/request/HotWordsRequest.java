/*
 * GET request for hot words with action id 12013; it takes no input and contributes no custom
 * parameters, returning null instead of a map.
 */
package com.taldatec.changduvoice.search.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

/**
 * 热词请求
 */
public class HotWordsRequest extends DefaultGetRequestor<ResponseObjects.HotWordsResponseObject> {
    @Override
    public int getActionId() {
        return 12013;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }
}
