/*
 * GET request for keyword suggestions, typed to the associative-word response and identified by
 * action id 12017.
 */
package com.taldatec.changduvoice.search.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

/**
 * 联想请求
 */
public class AssociativeRequest extends DefaultGetRequestor<ResponseObjects.AssociativeWordResponseObject>{
    private String keyword;

    public AssociativeRequest(String keyword){
        this.keyword = keyword;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        // The keyword is URL-encoded with the platform default charset; a null keyword throws
        // NullPointerException here.
        params.put("keyword", URLEncoder.encode(keyword));


        return params;
    }

    @Override
    public int getActionId() {
        return 12017;
    }
}
