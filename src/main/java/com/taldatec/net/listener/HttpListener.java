/*
 * Base callback for text responses: the constructor captures the subclass's type argument, onNext
 * parses the JSON body into that type with fastjson and hands it to onResponse, and
 * onError(Throwable) normalises failures through ErrorHandle before calling the abstract onError.
 */
package com.taldatec.net.listener;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.taldatec.net.core.exception.ErrorHandle;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.core.exception.ServerException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class HttpListener<T> {
   protected Type mType;

    public HttpListener() {
        try {
            // Works only when the concrete class directly extends a parameterized listener, as in
            // new X<Foo>(){}; otherwise the cast or index fails, the error is printed and mType
            // stays null.
            mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void onNext(String result) {
        // Without a captured type the body is not parsed and onResponse receives null.
        if (mType == null) {
            onResponse(null);
            return;
        }
        T t = JSON.parseObject(result, mType);
        onResponse(t);
    }

    public void onError(Throwable e) {
        ResponseThrowable ex = ErrorHandle.handleException(e);
        onError(ex);
    }

    public abstract void onError(ResponseThrowable e);

    public abstract void onResponse(T response);

    public void preResponse(T response) {
    }

    public void showServerErrorMessage(Context context, ResponseThrowable ex) {
        // Shows only errors whose cause is a ServerException; showAllErrorMessage below drops that
        // check.
        if (null!=context&&null != ex && !TextUtils.isEmpty(ex.message) && ex.getCause() instanceof ServerException) {
            Toast.makeText(context, ex.message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showAllErrorMessage(Context context, ResponseThrowable ex) {
        if (null!=context&&null != ex && !TextUtils.isEmpty(ex.message)) {
            Toast.makeText(context, ex.message, Toast.LENGTH_SHORT).show();
        }
    }

    public void onCompleted(){
        //完成
    }

}
