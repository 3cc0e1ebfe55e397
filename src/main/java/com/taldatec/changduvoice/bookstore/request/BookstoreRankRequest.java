/*
 * Describes the GET request for a bookstore rank listing, parsed as HomeResponseObject. Its only
 * parameter is the place id given at construction.
 */
package com.taldatec.changduvoice.bookstore.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class BookstoreRankRequest extends DefaultGetRequestor<ResponseObjects.HomeResponseObject> {

    private int placeId;

    public BookstoreRankRequest(int placeId) {
        super();
        this.placeId = placeId;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        // A LinkedHashMap keeps parameters in insertion order; here there is just the single
        // "placeid" entry.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("placeid", String.valueOf(placeId));
        return map;
    }

    @Override
    public int getActionId() {
        return 22006;
    }
}
