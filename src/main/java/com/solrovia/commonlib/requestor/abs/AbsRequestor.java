/*
 * Base request holding a URL and HTTP method; request passes this object and the listener to the
 * RetrofitClient singleton to run.
 */
package com.solrovia.commonlib.requestor.abs;

import android.text.TextUtils;

import com.taldatec.net.core.RetrofitClient;
import com.taldatec.net.core.data.HttpMethod;
import com.taldatec.net.listener.HttpListener;

import java.util.LinkedHashMap;

public abstract class AbsRequestor<L extends HttpListener> {
    protected String mUrl;
    /**
     * Package-private and null until set; AbsPostRequestor sets it to POST.
     */
    HttpMethod mHttpMethod;

    public AbsRequestor(String url) {
        // Null and empty URLs both throw NullPointerException.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL cannot be empty");
        } else {
            this.mUrl = url;
        }
    }

    public HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    public void setHttpMethod(HttpMethod mHttpMethod) {
        this.mHttpMethod = mHttpMethod;
    }

    /**
     * 接口地址
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 请求头公用参数
     */
    public LinkedHashMap<String, String> getHeaderMap() {
        // Returns a fresh empty map on each call, so there are no headers unless this is
        // overridden.
        return new LinkedHashMap<>();
    }

    /**
     * 请求参数
     */
    public abstract LinkedHashMap<String, String> getRequestParams();

    public void request(L mListener) {
        RetrofitClient.getInstance().execute(this, mListener);
    }
}
