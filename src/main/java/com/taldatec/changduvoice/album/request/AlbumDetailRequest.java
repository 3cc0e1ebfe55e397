/*
 * Builds the GET parameters for an album-detail query: the constructor stores a book id and a
 * placement id, getCustomRequestParams returns them as an ordered map, and getActionId supplies
 * the fixed action number that DefaultGetRequestor sends with them.
 */
package com.taldatec.changduvoice.album.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

/**
 * 专辑详情请求
 */

public class AlbumDetailRequest extends DefaultGetRequestor<ResponseObjects.AlbumDetailResponseObject> {

    private String mBookid;
    private int mPlaceId;

    public AlbumDetailRequest(String bookid,int placeId){
        this.mBookid=bookid;
        this.mPlaceId=placeId;
    }


    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String,String> params=new LinkedHashMap<>();
        params.put("bookid",mBookid);
        // placeId is an int, so it is always sent; a value of 0 goes out as "0" rather than being
        // left out.
        params.put("placeid",String.valueOf(mPlaceId));
        return params;
    }

    @Override
    public int getActionId() {
        return 12030;
    }
}
