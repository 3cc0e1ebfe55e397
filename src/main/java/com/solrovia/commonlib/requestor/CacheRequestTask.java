/*
 * Loads a DataCache on one shared single-thread executor, so cache reads run one at a time in the
 * order they were submitted. A raw cache reaches the listener as an open file stream; otherwise
 * the listener gets the cached text, or onFailed(-1) when there is none.
 */
package com.solrovia.commonlib.requestor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads a DataCache on a worker thread: a raw cache as a stream, a text cache as its text.
 */
public class CacheRequestTask {

	public interface OnCacheRequestListener {
		public void onSuccess(String toastMessage);

		public void onFailed(int errorCode);

		public void onSuccess(InputStream is);
	}

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	private final DataCache mDataCache;
	private final OnCacheRequestListener mListener;

	public CacheRequestTask(DataCache dataCache, OnCacheRequestListener listener) {
		mDataCache = dataCache;
		mListener = listener;
	}

	public void execute() {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// With no listener, nothing would receive the result, so the cache is not read at
				// all.
				if (mListener == null) {
					return;
				}
				if (mDataCache.useRawCache()) {
					InputStream is = null;
					try {
						is = new FileInputStream(mDataCache.mFile);
						// The stream is closed as soon as onSuccess returns, so the listener must
						// read it before returning.
						mListener.onSuccess(is);
					} catch (Exception e) {
						mListener.onFailed(-1);
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (Exception e) {
							}
						}
					}
				} else {
					String data = mDataCache.load();
					if (data == null) {
						mListener.onFailed(-1);
					} else {
						mListener.onSuccess(data);
					}
				}
			}
		});
	}
}
