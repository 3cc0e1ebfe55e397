/*
 * Observer told when a coin refresh completes, receiving isOnline, code and gouPrice.
 */
package com.taldatec.bridge.changdupay.widget;

/**
 * 类描述：支付的时候如果是M币支付，需要在刷新M币的时候，通知订阅M币刷新的所有订阅者 更新彼此的UI TODO：刷新M币
 */
public interface IRefreshCoinObserver {
    public void refreshCoin(boolean isOnline, int code, int gouPrice);
}
