/*
 * Requests book detail under action id 12005, sending the book id, an optional index and the place
 * id as query parameters in that order.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class DetailRequest extends DefaultGetRequestor<ResponseObjects.DetailResponseObject> {
    private String bookid;
    private String index;
    private int placeId;

    public DetailRequest(String bookId, String index, int placeId) {
        this.bookid = bookId;
        this.index = index;
        this.placeId = placeId;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("bookid", bookid);
        // A null index leaves the key out entirely, so DetailRequest("b", null, 5) yields only
        // bookid="b" and placeid="5".
        if (index != null) {
            params.put("index", index);
        }
        params.put("placeid", String.valueOf(placeId));
        return params;
    }

    @Override
    public int getActionId() {
        return 12005;
    }
}
