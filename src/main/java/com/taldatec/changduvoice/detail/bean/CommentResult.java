/*
 * Holds one page of comments together with PageCount and CommentCount, both plain ints that
 * default to 0.
 */
package com.taldatec.changduvoice.detail.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description 评论返回结果
 * <p>
 */
public class CommentResult implements Serializable {

    private int PageCount;
    /**
     * CommentCount is stored apart from CommentList, so it need not equal the list size; nothing
     * here keeps the two in step.
     */
    private int CommentCount;

    private List<CommentBean> CommentList;

    public int getPageCount() {
        return PageCount;
    }

    public void setPageCount(int PageCount) {
        this.PageCount = PageCount;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int CommentCount) {
        this.CommentCount = CommentCount;
    }

    public List<CommentBean> getCommentList() {
        return CommentList;
    }

    public void setCommentList(List<CommentBean> CommentList) {
        this.CommentList = CommentList;
    }

}
