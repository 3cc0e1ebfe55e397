/*
 * GET request for action 1001 with no custom parameters; AccountBusiness.login sends it and
 * receives a LoginResponseObject.
 */
package com.taldatec.changduvoice.account;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

@SuppressWarnings("all")
public class LoginRequest extends DefaultGetRequestor<ResponseObjects.LoginResponseObject> {
    @Override
    public int getActionId() {
        return 1001;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }
}
