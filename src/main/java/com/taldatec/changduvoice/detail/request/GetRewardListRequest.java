/*
 * Declares the reward-list fetch under action id 12014 and holds no state.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class GetRewardListRequest extends DefaultGetRequestor<ResponseObjects.GetRewardListResponseObject> {
    @Override
    public int getActionId() {
        return 12014;
    }

    @Override
    public LinkedHashMap<String,String> getCustomRequestParams(){
        return null;
    }
}
