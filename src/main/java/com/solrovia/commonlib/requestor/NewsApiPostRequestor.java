/*
 * Binds AbsNewsApiPostRequestor to CommonConfigURL.NEWSAPI_HOST_URL with NewsApiHttpListener<O> as
 * its listener type, leaving request details to subclasses.
 */
package com.solrovia.commonlib.requestor;

import com.solrovia.commonlib.requestor.abs.AbsNewsApiPostRequestor;
import com.solrovia.commonlib.requestor.listener.NewsApiHttpListener;
import com.solrovia.commonlib.requestor.response.NewsApiResponseObject;

public abstract class NewsApiPostRequestor<O extends NewsApiResponseObject>
		extends
		AbsNewsApiPostRequestor<O, NewsApiHttpListener<O>> {

	public NewsApiPostRequestor() {
		super(CommonConfigURL.NEWSAPI_HOST_URL);
	}

}
