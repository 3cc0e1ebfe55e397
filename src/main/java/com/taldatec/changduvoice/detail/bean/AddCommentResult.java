/*
 * Holds the response to posting a comment or a reply: a message string plus the created
 * CommentBean, both plain fields with no checks.
 */
package com.taldatec.changduvoice.detail.bean;

import java.io.Serializable;

/**
 * Description 回复评论或者发表评论返回
 * <p>
 */
public class AddCommentResult implements Serializable {

    /**
     * Either field stays null if never set, and the getters return exactly what was stored.
     */
    private String Message;

    private CommentBean Comment;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public CommentBean getComment() {
        return Comment;
    }

    public void setComment(CommentBean Comment) {
        this.Comment = Comment;
    }

}
