/*
 * Requests recommendations for one book, sending only "bookid". Its action id comes from
 * ActionConstants.ACTION_RECOMMEND rather than a literal number.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.data.constants.ActionConstants;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class RecommendRequest extends DefaultGetRequestor<ResponseObjects.RecommendResponseObject> {
    private String mBookid;
    public RecommendRequest(String bookid){
        this.mBookid = bookid;
    }

    @Override
    public int getActionId() {
        return ActionConstants.ACTION_RECOMMEND;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        // The book id is passed through unchanged, with no null check.
        params.put("bookid",mBookid);
        return params;
    }
}
