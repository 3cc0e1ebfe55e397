/*
 * Runs one HTTP request on a shared pool of four threads whose waiting tasks sit in a
 * PriorityBlockingQueue ordered by compareTo. execute stamps the task with a global sequence
 * number and queues it. run builds RequestParams from the URL generator, params and method, then
 * passes them to HttpURLRequest. The response is read fully as text and reaches the listener on
 * the worker thread. cancel may be called from another thread.
 */
package com.solrovia.commonlib.requestor;

import android.content.Context;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.NameValuePair;

/**
 * Runs one request of an AbstractRequestor on a shared pool of worker threads. Waiting tasks
 * run by priority (higher first), then newest first (LIFO) or oldest first (FIFO). The result
 * text reaches the listener on the worker thread.
 */
public class WebRequestTask implements Runnable, Comparable<WebRequestTask> {

	public enum RequestType {
		GET, POST, POST_ENCRYPT
	}

	public enum RequestQueue {
		LIFO, FIFO
	}

	public interface URLGenerator {
		public String filter(String originUrl, List<NameValuePair> params);

		public String getUrl();
	}

	public interface OnWebRequestListener {
		public void onSuccess(int statusCode, String rawResult);

		public void onFailed(int errorCode);

		public void onCancel();
	}

	private static final int TRY_COUNT = 2;
	private static final AtomicLong SEQUENCE = new AtomicLong();
	/**
	 * With an unbounded queue the pool never grows past its four core threads, so extra tasks wait
	 * in priority order.
	 */
	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 4, 30,
			TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());

	static {
		// Idle core threads stop after 30 seconds, so an unused pool holds no threads.
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	private final Context mContext;
	private final List<NameValuePair> mParams;
	private final int mPriority;
	private final OnWebRequestListener mListener;
	private final String mHost;

	private RequestType mRequestType = RequestType.POST;
	private RequestQueue mRequestQueue = RequestQueue.LIFO;
	private byte[] mRequestBody;
	private boolean mBackgroundPriority;
	private URLGenerator mURLGenerator;
	private long mSequence;
	private volatile boolean mCanceled;
	/**
	 * Set in run before the request starts, and volatile, so a cancel from another thread can
	 * abort the request in flight.
	 */
	private volatile HttpURLRequest mRequest;

	public WebRequestTask(Context context, List<NameValuePair> params, int priority,
			OnWebRequestListener listener, String host) {
		mContext = context;
		mParams = params;
		mPriority = priority;
		mListener = listener;
		mHost = host;
	}

	public void setRequestType(RequestType requestType) {
		mRequestType = requestType;
	}

	public void setRequestBody(byte[] requestBody) {
		mRequestBody = requestBody;
	}

	public void setBackgroundPriority(boolean backgroundPriority) {
		mBackgroundPriority = backgroundPriority;
	}

	public void setRequestQueue(RequestQueue queue) {
		mRequestQueue = queue;
	}

	public void setURLFilter(URLGenerator generator) {
		mURLGenerator = generator;
	}

	public void execute() {
		// The sequence must be set before queuing, because the queue compares tasks as soon as one
		// is offered.
		mSequence = SEQUENCE.incrementAndGet();
		EXECUTOR.execute(this);
	}

	/**
	 * A task still waiting is dropped from the queue; a running one stops at its next step. The
	 * listener hears onCancel either way.
	 */
	public void cancel() {
		mCanceled = true;
		HttpURLRequest request = mRequest;
		if (request != null) {
			request.cancel();
		}
		// remove succeeds only while the task is still queued; run will then never start, so
		// onCancel has to be sent here.
		if (EXECUTOR.remove(this)) {
			notifyCancel();
		}
	}

	@Override
	public int compareTo(WebRequestTask other) {
		if (mPriority != other.mPriority) {
			return mPriority > other.mPriority ? -1 : 1;
		}
		int order = mSequence < other.mSequence ? -1 : (mSequence == other.mSequence ? 0 : 1);
		// Higher priority runs first. At equal priority, sequence 3 against 7 gives -1: FIFO keeps
		// it so task 3 runs first, LIFO negates it so task 7 runs first.
		return mRequestQueue == RequestQueue.FIFO ? order : -order;
	}

	@Override
	public void run() {
		// Pool threads are reused, so the thread priority is set again on every run.
		if (mBackgroundPriority) {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		} else {
			Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
		}
		if (mCanceled) {
			notifyCancel();
			return;
		}
		String url = null;
		// Without a generator, or when getUrl returns null, url stays null; filter may rewrite the
		// URL using the params.
		if (mURLGenerator != null) {
			url = mURLGenerator.getUrl();
			if (url != null) {
				url = mURLGenerator.filter(url, mParams);
			}
		}
		RequestParams requestParams = new RequestParams();
		requestParams.setRequestType(mRequestType);
		// GET carries the params in the URL; other methods give them to RequestParams, which turns
		// them into a form body.
		if (mRequestType == RequestType.GET) {
			url = appendParams(url);
		} else {
			requestParams.setParams(mParams);
		}
		requestParams.setUrl(url);
		HttpURLRequest request = new HttpURLRequest(mContext, requestParams, mHost);
		request.setRequestBody(mRequestBody);
		mRequest = request;
		request.request(TRY_COUNT, new InputStreamResponseHandler() {

			@Override
			public void onSuccess(int statusCode, int contentLength, InputStream inStream)
					throws IOException {
				// The text is read even when the task is canceled, but a canceled task then
				// reports onCancel instead of the result.
				String result = read(inStream);
				if (mCanceled) {
					notifyCancel();
				} else if (mListener != null) {
					mAnswered = true;
					mListener.onSuccess(statusCode, result);
				}
			}

			@Override
			public void onFail(int statusCode, String message) {
				if (mCanceled) {
					notifyCancel();
				} else if (mListener != null) {
					mAnswered = true;
					mListener.onFailed(statusCode);
				}
			}
		});
		if (mCanceled) {
			// HttpURLRequest answers nothing once canceled.
			notifyCancel();
		}
	}

	private boolean mAnswered;

	private synchronized void notifyCancel() {
		// Sends onCancel only if no result, failure or earlier cancel was delivered; synchronized
		// so cancel and the worker do not both send it.
		if (!mAnswered && mListener != null) {
			mAnswered = true;
			mListener.onCancel();
		}
	}

	private String appendParams(String url) {
		if (url == null || mParams == null || mParams.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		try {
			for (NameValuePair param : mParams) {
				// Adds '?' if the URL has none yet, otherwise '&': url a with x=1 and y="b c"
				// gives a?x=1&y=b+c. Only the values are encoded.
				sb.append(sb.indexOf("?") < 0 ? '?' : '&');
				sb.append(param.getName()).append('=')
						.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	static String read(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			// All bytes are collected before decoding, so a multi-byte character split across two
			// reads stays whole.
			return bos.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
