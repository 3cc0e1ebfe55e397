/*
 * Sends one HTTP or HTTPS request described by a RequestParams and passes a 2xx response stream to
 * an InputStreamResponseHandler, retrying failed attempts. In request's loop, performRequest opens
 * the connection through HttpsManager and applies the headers, an optional Host override, the
 * method and any body. It then connects and turns a non-2xx status into an IOException. Each
 * caught exception goes to handleException, which counts the attempt and pauses. mCancel and
 * mLastResponseCode are shared across these steps: cancel stops delivery at the next check, and
 * the last status seen is what the failure callback reports.
 */
package com.solrovia.commonlib.requestor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.R;
import com.solrovia.commonlib.requestor.WebRequestTask.RequestType;
import com.solrovia.commonlib.utils.TelephoneUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpURLRequest {

	public static final String TAG = "HttpURLRequest";
	public static final boolean DEBUG = false;

	private RequestParams mRequestParams;
	private String host;
	private boolean mCancel;

	protected Context mContext;

	/**
	 * 如果第一次请求失败后，连接等待时间
	 */
	private final static long SLEEP_TIME_WHILE_REQUEST_FAILED = 1000;

	/**
	 * Attempts used in the current request call; reset at its start and raised only by
	 * handleException.
	 */
	private int mCurrentTryCount = 0;

	/**
	 * Status of the most recent response to reach performRequest's status check, or -1 if none
	 * did; this is the code onResponseFail receives.
	 */
	private int mLastResponseCode = -1;

	private byte[] mRequestBody;

	private HttpURLRequest(Context context, String url,
			RequestType requestType, List<NameValuePair> params,
			RequestParams requestParam, String newHost) {

		// Keeps the application context rather than the one passed in.
		mContext = context.getApplicationContext();
		disableConnectionReuseIfNecessary();

		// A supplied RequestParams wins outright: url, requestType and params are then ignored.
		if (requestParam != null) {

			mRequestParams = requestParam;
		} else {

			mRequestParams = new RequestParams();
			mRequestParams.setUrl(url);
			mRequestParams.setParams(params);
			mRequestParams.setRequestType(requestType);
		}

		host = newHost;

	}

	public HttpURLRequest(Context context, String url,
			RequestType requestType, List<NameValuePair> params,
			String newHost) {
		this(context, url, requestType, params, null, newHost);
	}

	public HttpURLRequest(Context context, String url,
			RequestType requestType, String newHost) {
		this(context, url, requestType, null, null, newHost);
	}

	public HttpURLRequest(Context context, RequestParams requestParam,
			String newHost) {
		this(context, null, null, null, requestParam, newHost);
	}

	public void setRequestBody(byte[] requestBody) {

		mRequestBody = requestBody;
	}

	public void request(InputStreamResponseHandler handler) {

		request(1, handler);
	}

	/**
	 * tryCount is the maximum number of attempts; with 0 or less the loop never runs and
	 * onResponseFail gets -1. Example: tryCount 3 against a server answering 500 makes three
	 * attempts, sleeps one second after each one, the last included, and reports 500.
	 */
	public void request(int tryCount, InputStreamResponseHandler handler) {

		String url = mRequestParams.getUrl();

		int responseCode = -1;

		// A null URL fails at once through onFail, without touching the network or the retry
		// counters.
		if (url == null) {

			handler.onFail(-1, CommonLib.mCtx.getResources().getString(R.string.request_url_null));

			return;
		}

		mCurrentTryCount = 0;
		mLastResponseCode = -1;

		// An interrupt ends the loop and falls through to the failure callback; threadSleep
		// restores the interrupt flag, so an interrupt during the pause also stops further
		// retries.
		while (mCurrentTryCount < tryCount && !Thread.currentThread().isInterrupted()) {

			if (mCancel) {

				// 不响应结果

				return;
			}

			try {

				HttpURLConnection connection = performRequest(mRequestParams,
						host);

				responseCode = connection.getResponseCode();

				// Cancel can arrive while the connection was opening, so it is checked again
				// before any result is delivered.
				if (mCancel) {

					disconnect(connection);
					return;
				}

				// The handler runs inside the try block, so an exception thrown from
				// onResponseSuccess or onSuccess counts as a failed attempt and the request is
				// sent again if tries remain.
				handler.onResponseSuccess(responseCode,
						connection.getContentEncoding(),
						connection.getContentLength(),
						connection.getInputStream());
				return;
			} catch (SocketTimeoutException e) {
				handleException(e);
			} catch (ConnectTimeoutException e) {
				handleException(e);
			} catch (MalformedURLException e) {
				handleException(e);
			} catch (IOException e) {
				handleException(e);
			} catch (Exception e) {
				handleException(e);
			}
		}

		handler.onResponseFail(mLastResponseCode, CommonLib.mCtx.getResources().getString(R.string.request_result_null));
	}

	public String getUrl() {

		return mRequestParams.getUrl();
	}

	public RequestType getRequestType() {

		return mRequestParams.getRequestType();
	}

	public void cancel() {

		// Takes effect only at the next check in the request loop; an attempt already in progress
		// runs until its connection returns a status.
		mCancel = true;
	}

	private HttpURLConnection performRequest(RequestParams requestParams,
			String host) throws IOException, Exception {

		String url = requestParams.getUrl();

		URL urlObj = new URL(url);

		long actionTime = System.currentTimeMillis();

		boolean isWifiEnable = TelephoneUtil.isWifiEnable(CommonLib.mCtx);

		HttpURLConnection connection = openConnection(urlObj);

		HashMap<String, String> headers = requestParams.getHeader();

		if (headers != null) {

			for (String key : headers.keySet()) {
				connection.addRequestProperty(key, headers.get(key));
			}
		}

		// A non-empty host replaces any Host value copied from the header map above, because
		// setRequestProperty overwrites while addRequestProperty appends.
		if (!((host == null) || (host.equals("")))) {

			connection.setRequestProperty("Host", host);
		}

		addTheRequestParams(connection, requestParams);

		connection.connect();

		int responseCode = connection.getResponseCode();
		// Stored before the range check so that a failing status such as 404 still reaches
		// onResponseFail.
		mLastResponseCode = responseCode;

		// Turning non-2xx statuses into exceptions makes the retry loop treat them like network
		// errors; the connection is closed first because the caller never receives it.
		if (responseCode < 200 || responseCode > 299) {
			disconnect(connection);
			throw new IOException("responseCode = " + responseCode);
		}

		return connection;
	}

	private HttpURLConnection openConnection(URL url) throws IOException,
			Exception {

		HttpURLConnection result = createConnection(url);
		result.setConnectTimeout(30000);
		result.setReadTimeout(30000);
		result.setUseCaches(false);
		result.setDoInput(true);
		return result;
	}

	private HttpURLConnection createConnection(URL url) throws IOException {

		return HttpsManager.createSupportHttpsConnection(url);
	}

	private void addTheRequestParams(HttpURLConnection connection,
			RequestParams requestParams) throws IOException {

		// Both POST variants go out as a plain POST; any other type keeps the connection's default
		// method.
		if (requestParams.getRequestType() == RequestType.POST||
				requestParams.getRequestType() == RequestType.POST_ENCRYPT) {

			connection.setRequestMethod("POST");

			if (!addContentBody(connection, requestParams)) {

				// With no body, a fixed length of zero still sends a POST with an empty body.
				connection.setFixedLengthStreamingMode(0);
			}

		} else if (requestParams.getRequestType() == RequestType.GET) {

			connection.setRequestMethod("GET");
		}
	}

	protected boolean addContentBody(HttpURLConnection connection,
			RequestParams requestParams) throws IOException {

		byte[] requestBody;

		if (mRequestBody != null) {

			requestBody = mRequestBody;
		} else {

			if (requestParams.getBody() == null) {

				return false;
			}

			requestBody = requestParams.getBody();
		}

		// Fixed-length mode and doOutput must be set before getOutputStream; the length is taken
		// from the same array that is written.
		connection.setFixedLengthStreamingMode(requestBody.length);

		connection.setDoOutput(true);

		// A Content-Type already set from the caller's headers is kept;
		// requestParams.getContentType() is used only when none was set.
		if (TextUtils.isEmpty(connection.getRequestProperty("Content-Type"))) {

			connection.addRequestProperty("Content-Type",
					requestParams.getContentType());
		}

		DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

		try {
			dos.write(requestBody);
		} finally {
			dos.close();
		}

		return true;
	}

	private void threadSleep() {
		try {
			Thread.sleep(SLEEP_TIME_WHILE_REQUEST_FAILED);
		} catch (InterruptedException inter) {
			Thread.currentThread().interrupt();
		}
	}

	protected void disconnect(HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void handleException(Exception e) {

		// Every exception type ends up here and is treated the same way: one attempt is used and
		// the thread pauses, even after the final attempt.
		mCurrentTryCount++;
		threadSleep();
	}

	private void disableConnectionReuseIfNecessary() {

		// Below Froyo, keep-alive is switched off for the whole process through a system property,
		// so the change reaches every HttpURLConnection and not just this one.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {

			System.setProperty("http.keepAlive", "false");
		}
	}

}
