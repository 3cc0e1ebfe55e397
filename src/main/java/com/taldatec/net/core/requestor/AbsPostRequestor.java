/*
 * Base for POST requests: sets the method to POST and requires form fields that are kept separate
 * from getRequestParams.
 */
package com.taldatec.net.core.requestor;

import com.taldatec.net.core.data.HttpMethod;
import com.taldatec.net.listener.HttpListener;

import java.util.LinkedHashMap;

public abstract class AbsPostRequestor<L extends HttpListener> extends AbsRequestor<L> {

    public AbsPostRequestor(String url) {
        super(url);
        setHttpMethod(HttpMethod.POST);
    }

    /**
     * getRequestKey does not read these fields, so two posts that differ only here get the same
     * key.
     */
    public abstract LinkedHashMap<String, String> getFieldParams();
}
