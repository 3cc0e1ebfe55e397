/*
 * Supplies the query for a batch-download confirmation: bookid and index are kept as the strings
 * given and put, in that order, into the map from getCustomRequestParams, while getActionId fixes
 * the action number DefaultGetRequestor uses.
 */
package com.taldatec.changduvoice.album.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class BatchDownLoadConfirmRequest extends DefaultGetRequestor<ResponseObjects.BatchDownLoadConfirmationResponseObject> {

    private String bookid;
    private String index;

    public BatchDownLoadConfirmRequest(String bookid, String index) {
        this.bookid = bookid;
        this.index = index;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String,String> params=new LinkedHashMap<>();
        params.put("bookid",bookid);
        // A null index becomes a null map value rather than being skipped; encoding it is left to
        // DefaultGetRequestor.
        params.put("index",index);
        return params;
    }

    @Override
    public int getActionId() {
        return 12031;
    }
}
