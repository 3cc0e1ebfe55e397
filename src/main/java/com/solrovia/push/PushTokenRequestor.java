/*
 * Defines a GET request whose single "token" parameter carries the push token under a fixed action
 * id; PushSDK.reportToken creates one for each report.
 */
package com.solrovia.push;

import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class PushTokenRequestor extends DefaultGetRequestor {

    private String token;

    public PushTokenRequestor(String token) {
        this.token = token;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> mapParams = new LinkedHashMap<String, String>();
        mapParams.put("token", this.token);
        return mapParams;
    }

    @Override
    public int getActionId() {
        return 12027;
    }

}
