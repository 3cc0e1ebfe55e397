/*
 * Parameterless sign request. It defines only a fixed action id, and getCustomRequestParams
 * returns null, supplying no parameters of its own.
 */
package com.taldatec.changduvoice.mine.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class SignRequest extends DefaultGetRequestor<ResponseObjects.SignResponseObject> {


    @Override
    public int getActionId() {
        return 4002;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }


}
