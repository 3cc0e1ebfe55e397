/*
 * Caller-side callbacks for a share's success, failure or cancellation.
 */
package com.taldatec.bridge.umengshare;

public interface UmengShareInterface {
    /**
     * 成功回调
     */
    void onSuccess();

    /**
     * 错误回调
     */
    void onError();

    /**
     * 取消回调
     */
    void onCancel();
}
