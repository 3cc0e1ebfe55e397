/*
 * Requests catalog data for one book and page under action id 12009, turning the stored book id
 * and page number into the "bookid" and "pi" query entries.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class CataLogRequest extends DefaultGetRequestor<ResponseObjects.CataLogResponseObject> {
    private String bookid;
    private int pi;

    public CataLogRequest(String bookid, int pi) {
        this.bookid = bookid;
        this.pi = pi;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        maps.put("bookid", bookid);
        // The int page is sent as its decimal string, e.g. 3 becomes "3".
        maps.put("pi", String.valueOf(pi));
        return maps;
    }

    @Override
    public int getActionId() {
        return 12009;
    }
}
