/*
 * Requests one page of a comment's detail for a given book under action id 12019. The constructor
 * stores the book id, comment id and page index, and getCustomRequestParams turns them into string
 * parameters.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.util.LinkedHashMap;

public class CommentDetailRequest extends DefaultGetRequestor<ResponseObjects.CommentDetailResponseObject> {
    private long mCommentId;
    private String mBookId;
    private int mPageIndex;

    public CommentDetailRequest(String bookId, long commentId, int pageIndex) {
        mCommentId = commentId;
        mBookId = bookId;
        mPageIndex = pageIndex;
    }

    @Override
    public int getActionId() {
        return 12019;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        // LinkedHashMap keeps insertion order, so parameters come out as bookid, commentid,
        // pageindex, pagesize.
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("bookid",mBookId);
        params.put("commentid",String.valueOf(mCommentId));
        params.put("pageindex",String.valueOf(mPageIndex));
        // Page size is fixed at 10 whatever the caller passes, so pageindex 2 asks for the second
        // block of ten.
        params.put("pagesize","10");
        return params;
    }
}
