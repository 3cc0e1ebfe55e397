/*
 * Holds no data, so only the type of an instance carries meaning.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 * 描    述 ：切换用户事件
 **********************************************/
public class SwichUserEvent {
    public SwichUserEvent() {

    }

}
