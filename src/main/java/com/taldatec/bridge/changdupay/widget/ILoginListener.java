/*
 * Callback pair reporting whether an asynchronous login succeeded or failed.
 */
package com.taldatec.bridge.changdupay.widget;

/**
 * 类描述：登录监听接口（登录是异步的，这里通过接口实现回调或者工具类的传入Context 的实现跳转去登录界面）
 */
public interface ILoginListener {
    public void onLoginSuccess();
    public void onLoginFailed();
}
