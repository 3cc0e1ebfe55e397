/*
 * GET requestor typed to HomeResponseObject that reports action id 22003 and supplies no custom
 * request parameters (returns null).
 */
package com.taldatec.changduvoice.rank.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class RankRequest extends DefaultGetRequestor<ResponseObjects.HomeResponseObject> {

    @Override
    public int getActionId() {
        return 22003;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        return null;
    }
}
