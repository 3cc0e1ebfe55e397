/*
 * Fetches the user's info with a parameterless GET. Apart from its fixed action id and response
 * type it matches GetGoldInfoRequest, including returning null for custom parameters.
 */
package com.taldatec.changduvoice.mine.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class UserInfoRequest extends DefaultGetRequestor<ResponseObjects.UserInfoResponseObject> {

    @Override
    public int getActionId() {
        return 12006;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }


}
