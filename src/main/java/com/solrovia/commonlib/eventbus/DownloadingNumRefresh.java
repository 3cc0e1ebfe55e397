/*
 * Carries a count fixed at construction and readable only through getDownloadingNum, because the
 * field is private and has no setter.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 * 描    述 ：刷新正在下载的数量
 **********************************************/
public class DownloadingNumRefresh {
    private int downloadingNum = 0;
    public DownloadingNumRefresh(int downloadingNum) {
        this.downloadingNum = downloadingNum;
    }

    public int getDownloadingNum() {
        return downloadingNum;
    }
}
