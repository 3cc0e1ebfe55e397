package com.solrovia.commonlib.requestor;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A requestor that keeps its cache as a raw stream instead of the response text.
 */
public interface IStreamSerializable {

	public boolean writeStreamCache(OutputStream os);

	public boolean readStreamCache(InputStream is);
}
