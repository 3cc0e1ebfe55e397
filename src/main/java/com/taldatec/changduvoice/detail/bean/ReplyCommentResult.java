/*
 * Holds the response to replying to a comment: a message and the created ReplyBean, reusing
 * CommentBean's nested type.
 */
package com.taldatec.changduvoice.detail.bean;

import java.io.Serializable;

/**
 * Description 回复评论返回
 * <p>
 */
public class ReplyCommentResult implements Serializable {

    private String Message;

    /**
     * Reply is null if unset, so check it before reading its ids.
     */
    private CommentBean.ReplyBean Reply;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public CommentBean.ReplyBean getReply() {
        return Reply;
    }

    public void setReply(CommentBean.ReplyBean Reply) {
        this.Reply = Reply;
    }
}
