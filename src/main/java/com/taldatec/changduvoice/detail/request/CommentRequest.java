/*
 * Requests a page of comments for a book under action id 12018, sending only the book id and the
 * page index given at construction.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class CommentRequest extends DefaultGetRequestor<ResponseObjects.CommentResponseObject> {
    private String mBookId;
    private int mPageIndex;
    public CommentRequest(String bookId,int pageIndex){
        this.mBookId = bookId;
        this.mPageIndex = pageIndex;
    }

    @Override
    public int getActionId() {
        return 12018;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("bookid",mBookId);
        // No page size is sent here, unlike CommentDetailRequest, so only the index selects the
        // page.
        params.put("pageindex",String.valueOf(mPageIndex));
        return params;
    }
}
