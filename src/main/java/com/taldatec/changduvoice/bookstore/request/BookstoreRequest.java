/*
 * Describes the GET request for the bookstore home listing, parsed as HomeResponseObject. It
 * differs from the rank request only in the action id it returns.
 */
package com.taldatec.changduvoice.bookstore.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class BookstoreRequest extends DefaultGetRequestor<ResponseObjects.HomeResponseObject> {

    private int placeId;

    public BookstoreRequest(int placeId) {
        super();
        this.placeId = placeId;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("placeid", String.valueOf(placeId));
        return map;
    }

    @Override
    public int getActionId() {
        // This action id, together with the "placeid" parameter, is what distinguishes this
        // request from the rank and detail ones.
        return 22004;
    }
}
