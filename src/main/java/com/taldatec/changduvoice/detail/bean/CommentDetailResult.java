/*
 * Holds one comment's detail view: the comment itself, a separate list of replies, and a PageCount
 * int that defaults to 0.
 */
package com.taldatec.changduvoice.detail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description 评论详情返回
 * <p>
 */
public class CommentDetailResult implements Serializable {

    private int PageCount;

    private CommentBean Comment;

    /**
     * This list is a separate field from Comment.getReplyList(), so setting one does not change
     * the other.
     */
    private List<CommentBean.ReplyBean> ReplyList;

    public int getPageCount() {
        return PageCount;
    }

    public void setPageCount(int PageCount) {
        this.PageCount = PageCount;
    }

    public CommentBean getComment() {
        return Comment;
    }

    public void setComment(CommentBean Comment) {
        this.Comment = Comment;
    }

    public List<CommentBean.ReplyBean> getReplyList() {
        return ReplyList;
    }

    public void setReplyList(List<CommentBean.ReplyBean> ReplyList) {
        this.ReplyList = ReplyList;
    }

}
