/*
 * Adapts a raw response stream to the subclass's onSuccess and onFail callbacks: a null stream is
 * rejected with an IOException, and the stream is wrapped in GZIPInputStream when the encoding
 * names gzip. The length passed on is unchanged, so for gzip it is the compressed size.
 */
package com.solrovia.commonlib.requestor;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public abstract class InputStreamResponseHandler {

	public void onResponseSuccess(int statusCode, String contentEncoding,
						   int contentLength, InputStream inStream) throws IOException {

		if (inStream == null) {

			throw new IOException(CommonLib.mCtx.getResources().getString(R.string.request_data_null));
		}

		if (isGzip(contentEncoding)) {

			inStream = new GZIPInputStream(inStream);
		}

		onSuccess(statusCode, contentLength, inStream);
	}

	public void onResponseFail(int statusCode, String message) {

		onFail(statusCode, message);
	}

	private boolean isGzip(String encoding) {

		// A substring match, so "x-gzip" also counts; a null encoding means no wrapping.
		return encoding != null && encoding.contains("gzip");
	}

	public abstract void onSuccess(int statusCode, int contentLength,
			InputStream inStream) throws IOException;

	public abstract void onFail(int statusCode, String message);

}
