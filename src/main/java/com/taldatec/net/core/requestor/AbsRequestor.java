/*
 * Describes one request (URL, method, headers, parameters), hands it to the RetrofitClient
 * singleton to run, and builds a string key from the same data. Subclasses supply the parameters
 * and usually set the method in their constructors. The key concatenates the URL, the headers and
 * then the parameters in map iteration order.
 */
package com.taldatec.net.core.requestor;

import android.text.TextUtils;

import com.taldatec.net.core.RetrofitClient;
import com.taldatec.net.core.data.HttpMethod;
import com.taldatec.net.listener.HttpListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbsRequestor<L extends HttpListener>{
    protected String mUrl;

    /**
     * Stays null unless a subclass or caller sets it; the GET and POST bases set it in their
     * constructors.
     */
    HttpMethod mHttpMethod;

    public AbsRequestor(final String url) {
        // Both null and "" are rejected, and both throw NullPointerException.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL cannot be empty");
        }
        mUrl = url;
    }

    public HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    public void setHttpMethod(final HttpMethod httpMethod) {
        mHttpMethod = httpMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Returns a new, empty map on each call; subclasses override it to add headers.
     */
    public LinkedHashMap<String, String> getHeaderMap() {
        return new LinkedHashMap<>();
    }

    public abstract LinkedHashMap<String, String> getRequestParams();

    public void request(final L listener) {
        RetrofitClient.getInstance().execute(this, listener);
    }

    /**
     * 由URL、请求头和请求参数拼接成的请求key
     */
    public String getRequestKey() {
        // Example: URL "u", headers {a=1} and params {b=2,c=3} give "ua=1b=2&c=3", with no
        // separator between the three parts.
        StringBuffer keyBuffer = new StringBuffer();
        keyBuffer.append(getUrl());

        LinkedHashMap<String, String> headerMap = getHeaderMap();
        LinkedHashMap<String, String> paramMap = getRequestParams();

        keyBuffer.append(getMapString(headerMap));
        keyBuffer.append(getMapString(paramMap));

        return keyBuffer.toString();
    }

    /**
     * Joins entries as key=value with "&", keeping insertion order for a LinkedHashMap, so the
     * same entries added in another order give a different key. A null value is written as "null".
     */
    private String getMapString(final Map map) {
        if (map == null) {
            return "";
        }

        StringBuilder keyBuilder = new StringBuilder();
        for (String key : (Set<String>) map.keySet()) {
            keyBuilder.append(key);
            keyBuilder.append("=");
            keyBuilder.append(map.get(key));
            keyBuilder.append("&");
        }

        // Drops the trailing "&"; an empty map yields "" and skips this.
        if (keyBuilder.length() > 0) {
            return keyBuilder.substring(0, keyBuilder.length() - 1);
        }
        else {
            return keyBuilder.toString();
        }
    }
}
