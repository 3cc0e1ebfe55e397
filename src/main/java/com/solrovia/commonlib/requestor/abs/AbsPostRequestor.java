/*
 * Sets the HTTP method to POST in its constructor and requires each subclass to supply its request
 * body as a PostBody.
 */
package com.solrovia.commonlib.requestor.abs;

import com.taldatec.net.core.data.HttpMethod;
import com.taldatec.net.core.data.PostBody;
import com.taldatec.net.listener.HttpListener;

public abstract class AbsPostRequestor<L extends HttpListener> extends AbsRequestor<L> {

    public AbsPostRequestor(String url) {
        super(url);
        setHttpMethod(HttpMethod.POST);
    }

    /**
     * body-内容
     */
    public abstract PostBody getBody();

}
