/*
 * Carries a book id and a place id for an operation whose action id the caller picks. One class
 * therefore serves every action that takes these two parameters.
 */
package com.taldatec.changduvoice.mine.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class OperationSubRequest extends DefaultGetRequestor<ResponseObjects.OperaionSubResponseObject> {
    private String mBookid;
    private int mPlaceId;
    /**
     * Set from the constructor's first argument and returned as is by getActionId, not a constant.
     */
    private int mActionId;

    public OperationSubRequest(int actionId, String bookid, int place) {
        mActionId = actionId;
        mBookid = bookid;
        mPlaceId = place;
    }

    @Override
    public int getActionId() {
        return mActionId;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
        nameValuePairs.put("bookid", mBookid);
        // Sent as a decimal string, e.g. place 5 becomes "5".
        nameValuePairs.put("placeid", String.valueOf(mPlaceId));

        return nameValuePairs;
    }
}
