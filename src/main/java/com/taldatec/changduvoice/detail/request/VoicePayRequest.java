/*
 * Sends a voice payment request under action id 12010. It always sends the book id, index and
 * place id, and adds a pay type only when one is given.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class VoicePayRequest extends DefaultGetRequestor<ResponseObjects.VoicePayResponseObject> {
    private String bookid;
    private String index;
    private int bookpaytype;
    private int mPlaceId;

    public VoicePayRequest(String bookid, String index, int bookpaytype, int placeId) {
        this.bookid = bookid;
        this.index = index;
        this.bookpaytype = bookpaytype;
        mPlaceId = placeId;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        maps.put("bookid", bookid);
        maps.put("index", index);
        // A pay type of 0 leaves the key out. For example, 0 gives bookid, index, placeid, while 2
        // inserts bookpaytype="2" before placeid.
        if(bookpaytype != 0){
            maps.put("bookpaytype", String.valueOf(bookpaytype));
        }
        maps.put("placeid", String.valueOf(mPlaceId));
        return maps;
    }

    @Override
    public int getActionId() {
        return 12010;
    }
}
