/*
 * Adapts an RxJava string stream to an HttpListener, forwarding each event when a listener is
 * present and dropping it when the listener is null. Before onNext is delivered, the content is
 * converted to traditional Chinese if SystemVal.language is "zh-HK" or "zh-TW".
 */
package com.taldatec.net.core.subscribers;

import android.text.TextUtils;

import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.net.listener.HttpListener;
import com.spreada.utils.chinese.ZHConverter;

import io.reactivex.subscribers.DisposableSubscriber;

public class RequestSubscriber extends DisposableSubscriber<String> {
    private HttpListener mHttpListener;

    public RequestSubscriber(final HttpListener listener) {
        mHttpListener = listener;
    }

    @Override
    public void onNext(final String content) {
        if (mHttpListener != null) {
            // An exception from the conversion or from the listener's onNext is reported through
            // the listener's onError. The subscription is not cancelled, so onCompleted can still
            // follow.
            try {
                mHttpListener.onNext(changeLanguage(content));
            } catch (Exception e) {
                e.printStackTrace();
                mHttpListener.onError(e);
            }
        }
    }

    @Override
    public void onError(final Throwable t) {
        if (mHttpListener != null) {
            mHttpListener.onError(t);
        }
    }

    @Override
    public void onComplete() {
        if (mHttpListener != null) {
            mHttpListener.onCompleted();
        }
    }

    /**
     * 繁简转换
     *
     * @param value 返回内容
     */
    private String changeLanguage(String value) {
        // null or "" is returned unchanged without checking the language.
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        if ("zh-HK".equals(SystemVal.language) || "zh-TW".equals(SystemVal.language)) {
            value = ZHConverter.convert(value, ZHConverter.TRADITIONAL);
        }
        return value;
    }
}
