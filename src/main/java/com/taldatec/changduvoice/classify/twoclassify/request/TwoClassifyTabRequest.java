/*
 * Request for the second-level classify tabs of one classify id, typed to return a
 * TwoClassifyTabResponseObject.
 */
package com.taldatec.changduvoice.classify.twoclassify.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class TwoClassifyTabRequest extends DefaultGetRequestor<ResponseObjects.TwoClassifyTabResponseObject> {
    private String classifyId;

    public TwoClassifyTabRequest(String classifyId) {
        this.classifyId = classifyId;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("id", classifyId);
        return map;
    }

    @Override
    public int getActionId() {
        return 12034;
    }
}
