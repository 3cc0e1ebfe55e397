/*
 * Parameterless request for gold info. getCustomRequestParams returns null rather than an empty
 * map, so only its action id and response type set it apart.
 */
package com.taldatec.changduvoice.mine.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class GetGoldInfoRequest extends DefaultGetRequestor<ResponseObjects.GetGoldInfoResponseObject> {

    @Override
    public int getActionId() {
        return 22010;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }


}
