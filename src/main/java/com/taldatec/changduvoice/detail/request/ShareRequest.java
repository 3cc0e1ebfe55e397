/*
 * Requests share data for one book and index under action id 12024, sending both stored strings as
 * the "bookid" and "index" parameters.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class ShareRequest extends DefaultGetRequestor<ResponseObjects.ShareResponseObject> {
    private String bookid;
    private String index;

    public ShareRequest(String bookid, String index) {
        this.bookid = bookid;
        this.index = index;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        maps.put("bookid", bookid);
        // Unlike DetailRequest, there is no null check, so a null index is put into the map as a
        // null value.
        maps.put("index", index);
        return maps;
    }

    @Override
    public int getActionId() {
        return 12024;
    }
}
