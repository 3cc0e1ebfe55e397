/*
 * GET request with no parameters of its own, defined only by its fixed action id.
 */
package com.taldatec.changduvoice.goldmember.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

/**
 * 开通会员的查询请求
 */

public class OpenGoldMemberRequest extends DefaultGetRequestor<ResponseObjects.OpenGoldeMemberResponseObject> {


    @Override
    public int getActionId() {
        return 22007;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        // The map is null rather than empty, so any code that reads it has to check for null
        // before iterating.
        return null;
    }
}
