/*
 * GET request that always reports action id 12023, parses its reply as a
 * DefaultVoiceResponseObject, and adds no custom parameters of its own, since
 * getCustomRequestParams returns null.
 */
package com.taldatec.changduvoice.other;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class DefaultVoiceRequest extends DefaultGetRequestor<ResponseObjects.DefaultVoiceResponseObject>{

    @Override
    public int getActionId() {
        return 12023;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }
}
