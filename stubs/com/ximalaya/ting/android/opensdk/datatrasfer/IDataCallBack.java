// A stand-in for the Ximalaya open SDK's IDataCallBack: the answer to one CommonRequest call, on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
