/*
 * Holds no data, so only the type of an instance carries meaning.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 *描    述 ：下载成功消息
 **********************************************/
public class DownloadSucess {
    public DownloadSucess() {
    }

}
