/*
 * GET request built from one date string. It overrides the two DefaultGetRequestor hooks: a fixed
 * action id and a one-entry parameter map holding that date. The date is fixed at construction,
 * and no setter exists.
 */
package com.taldatec.changduvoice.goldmember.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class DayEarningsRequest extends DefaultGetRequestor<ResponseObjects.DateEarningsResponseObject> {

    private String mDate;

    public DayEarningsRequest (String date) {
        mDate = date;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap();
        // The date goes in unchanged under key "date". A null date is stored as a null value,
        // because LinkedHashMap accepts null values.
        params.put("date", mDate);
        return params;
    }

    @Override
    public int getActionId() {
        return 9054;
    }
}
