/*
 * Describes the GET request for the configuration list: action id 22001, no custom parameters, and
 * a response typed as ConfigResponseObject.
 */
package com.taldatec.changduvoice.config;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class ConfigRequest extends DefaultGetRequestor<ResponseObjects.ConfigResponseObject> {
    @Override
    public int getActionId() {
        return 22001;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }
}
