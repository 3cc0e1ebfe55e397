/*
 * Describes the GET request that fetches one book's bookstore detail, which is parsed into
 * BookstoreDetailResponseObject. The book id and place id are fixed at construction and later
 * emitted as query parameters.
 */
package com.taldatec.changduvoice.bookstore.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class BookstoreDetailRequest extends DefaultGetRequestor<ResponseObjects.BookstoreDetailResponseObject> {

    private String bookid;
    private int placeId;

    public BookstoreDetailRequest(String bookid, int placeId) {
        super();
        this.bookid = bookid;
        this.placeId = placeId;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("bookid", bookid);
        // placeId is sent as its decimal text, so 7 becomes "7".
        map.put("placeid", String.valueOf(placeId));
        return map;
    }

    @Override
    public int getActionId() {
        return 22005;
    }

}
