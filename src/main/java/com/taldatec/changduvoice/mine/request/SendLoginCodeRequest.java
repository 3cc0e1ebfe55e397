/*
 * Asks for a login code for a phone number, sent unchanged as the single "phone" parameter.
 * LoginByPhoneRequest takes the same phone together with an SMS code.
 */
package com.taldatec.changduvoice.mine.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class SendLoginCodeRequest extends
        DefaultGetRequestor<ResponseObjects.SendLoginCodeResponseObject> {

    private String mPhone;

    public SendLoginCodeRequest(String phone) {
        mPhone = phone;
    }

    @Override
    public int getActionId() {
        return 50025;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
        nameValuePairs.put("phone", mPhone);
        return nameValuePairs;
    }


}
