/*
 * Builds the GET request for the home card list, giving a fixed action id and no custom
 * parameters.
 */
package com.taldatec.changduvoice.home;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class HomeRequest extends DefaultGetRequestor<ResponseObjects.HomeResponseObject> {

    @Override
    public int getActionId() {
        return 22000;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }
}
