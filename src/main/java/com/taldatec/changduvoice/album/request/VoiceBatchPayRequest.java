/*
 * Builds the parameters for the batch-pay request: the same bookid and index pair as the
 * batch-download confirmation, in the same order, sent under its own action number from
 * getActionId.
 */
package com.taldatec.changduvoice.album.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class VoiceBatchPayRequest extends DefaultGetRequestor<ResponseObjects.VoiceBatchPayResponseObject> {

    private String bookid;
    private String index;


    public VoiceBatchPayRequest(String bookId, String index) {
        this.bookid=bookId;
        this.index=index;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String,String> params=new LinkedHashMap<>();
        params.put("bookid",bookid);
        params.put("index",index);
        return params;
    }

    @Override
    public int getActionId() {
        return 12032;
    }
}
