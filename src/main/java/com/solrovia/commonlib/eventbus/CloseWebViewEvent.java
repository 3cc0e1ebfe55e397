/*
 * Holds no data, so only the type of an instance carries meaning.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 *描    述 ：关闭WebView用Event
 **********************************************/
public class CloseWebViewEvent {
    public CloseWebViewEvent() {

    }
}
