/*
 * Posts a reply to an existing comment under action id 30004. The comment id, reply id and text
 * are stored at construction, and the text is URL-encoded when the parameter map is built.
 */
package com.taldatec.changduvoice.detail.request;

import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.requestor.DefaultGetRequestor;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ReplyCommentRequest extends DefaultGetRequestor<ResponseObjects.ReplyCommentResponseObject> {
    private String mContent;
    private long mCommentId;
    private long mReplyId;


    public ReplyCommentRequest(long commentId, long replyId, String content) {
        mContent = content;
        mCommentId = commentId;
        mReplyId = replyId;
    }

    @Override
    public int getActionId() {
        return 30004;
    }

    @Override
    public LinkedHashMap<String, String> getCustomRequestParams() {
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        maps.put("commentId",String.valueOf(mCommentId));
        // The content is URL-encoded with the default charset, so spaces and symbols arrive
        // escaped; a null content throws NullPointerException here.
        maps.put("content", URLEncoder.encode(mContent));
        // The source value "1" matches the one AddCommentRequest sends.
        maps.put("commentsource", "1");
        maps.put("replyId", String.valueOf(mReplyId));
        return maps;
    }
}
