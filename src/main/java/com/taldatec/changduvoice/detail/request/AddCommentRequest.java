/*
 * Builds the query parameters for posting a comment on a book, filling the "bookId" and "content"
 * keys from constructor arguments plus fixed score and source values.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class AddCommentRequest extends DefaultGetRequestor<ResponseObjects.AddCommentResponseObject> {
    private String mBookId;
    private String mContent;


    public AddCommentRequest(String bookId, String content) {
        mContent = content;
        mBookId = bookId;
    }

    @Override
    public int getActionId() {
        return 30001;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        maps.put("bookId",mBookId);
        // The text is URL-encoded with the platform default charset before going into the map, so
        // a space or "&" is sent escaped; a null content makes encode throw NullPointerException.
        maps.put("content", URLEncoder.encode(mContent));
        maps.put("score","0");
        maps.put("commentsource","1");
        return maps;
    }
}
