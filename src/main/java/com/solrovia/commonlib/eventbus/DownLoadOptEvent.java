/*
 * Pairs an operation code with an item position, where CANCLE is 0 and DELETE is 1.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 * 描    述 ：下载项操作事件
 **********************************************/
public class DownLoadOptEvent {
    public static int CANCLE=0;
    public static int DELETE=1;
    /**
     * The DELETE default is always overwritten, since the only constructor assigns mState.
     */
    public int mState=DELETE;
    public int mPosition;

    public DownLoadOptEvent(int mState, int position) {
        this.mState = mState;
        this.mPosition = position;
    }
}
