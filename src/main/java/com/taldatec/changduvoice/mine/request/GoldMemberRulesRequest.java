/*
 * Parameterless request for the gold member rules. It has no fields, and getCustomRequestParams
 * returns null instead of building an empty map.
 */
package com.taldatec.changduvoice.mine.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class GoldMemberRulesRequest extends DefaultGetRequestor<ResponseObjects.GoldMemberRulesResponseObject> {

    @Override
    public int getActionId() {
        return 9055;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }


}
