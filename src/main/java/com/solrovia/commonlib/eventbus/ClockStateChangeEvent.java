/*
 * Holds no data, so only the type of an instance carries meaning.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 *描    述 ：定时器状态变化
 **********************************************/
public class ClockStateChangeEvent {
    public ClockStateChangeEvent() {

    }

}
