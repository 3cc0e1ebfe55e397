/*
 * GET request carrying days, begin and end strings fixed at construction. It overrides the
 * DefaultGetRequestor hooks to give a fixed action id and an ordered map of those three values. No
 * value is validated, so null or empty strings go into the map unchanged.
 */
package com.taldatec.changduvoice.goldmember.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class InviteRequest extends DefaultGetRequestor<ResponseObjects.InviteResponseObject> {

    private String mDays, mBegin, mEnd;

    public InviteRequest(String days, String begin, String end) {
        mDays = days;
        mBegin = begin;
        mEnd = end;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        // Insertion order is kept, so iteration yields days, then begin, then end.
        LinkedHashMap<String, String> params = new LinkedHashMap();
        params.put("days", mDays);
        params.put("begin", mBegin);
        params.put("end", mEnd);
        return params;
    }

    @Override
    public int getActionId() {
        return 9051;
    }
}
