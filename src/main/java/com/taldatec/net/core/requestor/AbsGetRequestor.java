/*
 * Base for GET requests: fixes the HTTP method in the constructor, after the superclass has
 * checked the URL.
 */
package com.taldatec.net.core.requestor;

import com.taldatec.net.core.data.HttpMethod;
import com.taldatec.net.listener.HttpListener;

public abstract class AbsGetRequestor<L extends HttpListener> extends AbsRequestor<L> {

    public AbsGetRequestor(final String url) {
        super(url);
        setHttpMethod(HttpMethod.GET);
    }
}
