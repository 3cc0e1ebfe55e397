package com.taldatec.changduvoice.ximalaya;

import android.support.annotation.Nullable;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

/**
 * Result callback for XmlyBusiness. onSuccess may get null, and callers cast to the expected type.
 */
public interface XmlyIDataCallBack  {
    /**
     * 请求成功，返回数据
     *
     * @param response 表示返回的数据类型的对象
     */
    void onSuccess(@Nullable XimalayaResponse response);

    /**
     * 请求失败
     *
     * @param code    错误码
     * @param message 表示错误描述
     */
    void onError(int code, String message);
}
