/*
 * Pairs a comment id with whether it has been supported; both public fields are set by the
 * constructor.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 * 描    述 ：点赞成功事件
 **********************************************/
public class PriseSucessEvent {

    public PriseSucessEvent(long commentId, boolean hasSupport) {
        mCommentId = commentId;
        mHasSupport = hasSupport;
    }

    public long mCommentId;
    //是否赞过
    public boolean mHasSupport;
}
