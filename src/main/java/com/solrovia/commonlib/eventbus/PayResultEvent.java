/*
 * Carries one payment outcome flag, readable both as the public field and through isPaySuccess,
 * which returns that same field.
 */
package com.solrovia.commonlib.eventbus;

/**********************************************
 * 描    述 ：支付结果事件
 **********************************************/
public class PayResultEvent {
    public boolean isPaySuccess;

    public PayResultEvent(boolean isPaySuccess) {
        this.isPaySuccess = isPaySuccess;
    }

    public boolean isPaySuccess() {
        return isPaySuccess;
    }

}
