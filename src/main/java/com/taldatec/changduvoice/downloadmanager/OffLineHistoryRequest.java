/*
 * Builds the parameters for a GET request with the fixed action id 12028, carrying the two
 * constructor values as bookid and index.
 */
package com.taldatec.changduvoice.downloadmanager;

import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class OffLineHistoryRequest extends DefaultGetRequestor {

    private String bookid;

    private String index;

    public OffLineHistoryRequest(String bookid, String index) {
        this.bookid=bookid;
        this.index=index;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        // LinkedHashMap keeps insertion order, so bookid always comes before index; null values
        // are stored unchanged.
        LinkedHashMap<String, String> mParamsHashMap = new LinkedHashMap<>();
        mParamsHashMap.put("bookid", bookid);
        mParamsHashMap.put("index", index);
        return mParamsHashMap;
    }

    @Override
    public int getActionId() {
        return 12028;
    }
}
