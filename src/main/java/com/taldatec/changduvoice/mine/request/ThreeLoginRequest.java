/*
 * Logs in through a third-party account identified by an open id and a union id. The caller picks
 * the action id, so several actions can share this class and its three fixed parameters.
 */
package com.taldatec.changduvoice.mine.request;

import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class ThreeLoginRequest extends DefaultGetRequestor<ResponseObjects.ThreeLoginResponseObject> {

    private String mOpenId;
    private String mUnionid;
    private int mActionId;
    public ThreeLoginRequest(int actionId,String openId,String unionid){
        mActionId = actionId;
        mOpenId = openId;
        mUnionid = unionid;
    }

    @Override
    public int getActionId() {
        return mActionId;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
        // Keys here are capitalised, unlike the lower-case keys of the other requests in this
        // package, so they must be kept as written.
        nameValuePairs.put("OpenId", StringUtil.nullToString(mOpenId));
        nameValuePairs.put("UnionId", StringUtil.nullToString(mUnionid));
        // "Login" is always the constant "1", whatever ids are given.
        nameValuePairs.put("Login", "1");
        return nameValuePairs;
    }

}
