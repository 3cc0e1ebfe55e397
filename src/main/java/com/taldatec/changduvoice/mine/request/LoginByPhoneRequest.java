/*
 * Logs in with a phone number and an SMS code, sent unchanged as "phone" and "smscode". No
 * password is involved, so unlike AccountLoginRequest nothing is DES-encrypted or URL-encoded
 * here.
 */
package com.taldatec.changduvoice.mine.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class LoginByPhoneRequest extends
        DefaultGetRequestor<ResponseObjects.LoginByPhoneResponseObject> {

    private String mPhone;
    private String mSmscode;

    public LoginByPhoneRequest(String phone, String smscode) {
        mPhone = phone;
        mSmscode = smscode;
    }

    @Override
    public int getActionId() {
        return 50035;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
        nameValuePairs.put("phone", mPhone);
        nameValuePairs.put("smscode", mSmscode);
        return nameValuePairs;
    }


}
