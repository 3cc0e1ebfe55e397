/*
 * Sends HTTP POST requests through the CNetHttpTransfer singleton and returns the response as a
 * saved file, raw bytes, decoded text, an input stream or a parsed XML Document. The asynchronous
 * methods build a MessageHandler on myLooper(). Its listeners turn connect, status, redirect,
 * completion, error, progress and cancel events into DownloadCallBack calls. The blocking wrappers
 * create a ResultMessage, start the asynchronous method and wait with handlerThreadJoin. If the
 * outcome is not 0, they try once more with NetWriter.replaceUrlHost(urlStr) and call
 * Utils.onUrlChangeEvent when that attempt also fails. Text, stream and document results are built
 * on getByteArrays, and every request first writes its timeouts and sleep interval to the shared
 * transfer instance.
 */
package com.tormelin.download;

import android.content.Context;
import android.text.TextUtils;

import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.download.DownloadFactory.DownloadCallBack;
import com.tormelin.download.DownloadFactory.OnHttpConnectListener;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.Utils;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;
import com.nd.net.netengine.MessageHandler.OnBuildConnectListener;
import com.nd.net.netengine.MessageHandler.OnProcessCompleteListener;
import com.nd.net.netengine.MessageHandler.OnProcessErrorListener;
import com.nd.net.netengine.MessageHandler.OnProcessUpdateListener;
import com.nd.net.netengine.MessageHandler.OnReDirectListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * The helpers called here without a qualifier (getUploadBytesData, getHttpProperties,
 * getConnectTimeOut, getReadTimeOut, getInternalTime, resetInternalTime, myLooper,
 * handlerThreadJoin) are not defined in this class, so they come from DownloadUtils.
 */
public final class HttpPostDownloadUtils extends DownloadFactory.DownloadUtils {

	/**
	 * Passed to each OnGetHTTPStatusListener and to every CNetHttpTransfer request, besides being
	 * handed to the superclass.
	 */
	private Context context;

	/**
	 * The class is final and the constructor is protected, so only code in the
	 * com.tormelin.download package can create an instance.
	 */
	protected HttpPostDownloadUtils(Context context){
		super(context);
		this.context = context;
	}

	@Override
	public ResultMessage download(String urlStr, String filePath, int readTimeout) {

		// Blocking download with content-length counting off and no connect listener.
		return download(urlStr, filePath, false, readTimeout);
	}

	@Override
	public ResultMessage download(String urlStr, String filePathName, boolean countContentLength, int readTimeout) {
		return download(urlStr, filePathName, countContentLength,readTimeout,null);
	}
	
	/**
	 * Blocks until the POST finishes and returns a ResultMessage whose result is 0 on success. It
	 * starts at -90, the same value given to handlerThreadJoin. onFinish copies the code, which
	 * the asynchronous overload always passes as 0, plus the redirect URL; onError writes -9. Any
	 * value other than 0 after the wait, including an untouched -90, leads to one retry.
	 */
	public ResultMessage download(final String urlStr, final String filePathName, final boolean countContentLength, int readTimeout,final OnHttpConnectListener httpConnectListener) {
		final ResultMessage result = new ResultMessage(-90);
		
		download(urlStr, filePathName, countContentLength, new DownloadCallBack<Integer>() {

			@Override
			public void onConnected(int threadId){
				super.onConnected(threadId);
				if(httpConnectListener != null){
					httpConnectListener.onConnected(threadId);
				}
			}
			
			@Override
			public void onFinish(Integer data, String url) {
				result.setResult(data);
				result.setUrl(url);
			}

			@Override
			public void onError(int threadId, Exception e) {
				result.setResult(-9);
			}
		},readTimeout);

		// If no callback fires, result keeps -90 and the check below treats the attempt as failed.
		handlerThreadJoin(result, -90);
		if (result.getResult() != 0) {
			// Set back to the starting value so the second join begins in the same state as the
			// first, not with the first attempt's -9.
			result.setResult(-90);
			// Second attempt against NetWriter.replaceUrlHost(urlStr), with the same file path,
			// flag, timeout and listener.
			download(NetWriter.replaceUrlHost(urlStr), filePathName, countContentLength, new DownloadCallBack<Integer>() {

				@Override
				public void onConnected(int threadId){
					super.onConnected(threadId);
					if(httpConnectListener != null){
						httpConnectListener.onConnected(threadId);
					}
				}
				
				@Override
				public void onFinish(Integer data, String url) {
					result.setResult(data);
					result.setUrl(url);
				}

				@Override
				public void onError(int threadId, Exception e) {
					result.setResult(-9);
				}
			},readTimeout);
			handlerThreadJoin(result, -90);
			// Both attempts failed: Utils.onUrlChangeEvent gets the original host and the
			// replacement URL. new URL may throw MalformedURLException, which is printed so the
			// failed ResultMessage is still returned.
			if(result.getResult() != 0){
				try {
					Utils.onUrlChangeEvent(new URL(urlStr).getHost(),NetWriter.replaceUrlHost(urlStr));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		 
		// After a retry, both the result code and the URL describe only the second attempt.
		return result;
	}
	
	/**
	 * Same two-attempt flow as the overload above, but takes no connect listener. The PostCallback
	 * is passed to each attempt, so it receives progress, completion, error, cancel and a session
	 * id from each request it sees.
	 */
	public ResultMessage download(final String urlStr, final String filePathName, final boolean countContentLength,final PostCallback postCallback, int readTimeout){
		final ResultMessage result = new ResultMessage(-90);
		download(urlStr, filePathName, countContentLength, new DownloadCallBack<Integer>() {

			@Override
			public void onFinish(Integer data, String url) {
				result.setResult(data);
				result.setUrl(url);
			}

			@Override
			public void onError(int threadId, Exception e) {
				result.setResult(-9);
			}
		},postCallback, readTimeout);

		handlerThreadJoin(result, -90);
		if (result.getResult() != 0) {
			result.setResult(-90);
			// The PostCallback is reused here, so after a retry it has received two session ids
			// and two sets of events.
			download(NetWriter.replaceUrlHost(urlStr), filePathName, countContentLength, new DownloadCallBack<Integer>() {

				@Override
				public void onFinish(Integer data, String url) {
					result.setResult(data);
					result.setUrl(url);
				}

				@Override
				public void onError(int threadId, Exception e) {
					result.setResult(-9);
				}
			},postCallback,readTimeout);
			handlerThreadJoin(result, -90);
			if(result.getResult() != 0){
				try {
					Utils.onUrlChangeEvent(new URL(urlStr).getHost(),NetWriter.replaceUrlHost(urlStr));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		 
		return result;
	}
	
	@Override
	public void download(String urlStr, String filePathName, DownloadFactory.DownloadCallBack<Integer> callBack, int readTimeout){
		// Asynchronous download with countLength set to false.
		download(urlStr, filePathName, false, callBack, readTimeout);
	}
	
	@Override
	public void download(String urlStr, String filePathName, boolean countLength,DownloadCallBack<Integer> callBack, int readTimeout){
		// Collects redirect targets. Each redirect event appends its URL, so with no redirect the
		// URL handed to onFinish stays empty.
		final StringBuilder uriStringBuilder =new StringBuilder(); 
		if (!TextUtils.isEmpty(urlStr)) {
			// URL规则检查
			UrlChecker.checkUrl(urlStr);
			
			// The name is filtered before StorageUtils resolves it to an absolute path, so the
			// resolver receives the filtered name.
			filePathName = Utils.fileNameFilter(filePathName);
			filePathName = StorageUtils.getAbsolutePathIgnoreExist(filePathName);

			// A final copy so the anonymous listeners below can capture the callback.
			final DownloadCallBack<Integer> finalCallBack = callBack;

			// Every listener is registered on this handler before the transfer is started at the
			// end of the method.
			MessageHandler messageHandler = new MessageHandler(myLooper());
						
			messageHandler.setOnBuildConnectListener(new OnBuildConnectListener() {
				
				@Override
				public void onBuildConnect(int threadId, int responseCode) {
					// responseCode 0 means the connection was built. Any other value is passed to
					// onError in the slot the callback names threadId.
					if (responseCode == 0) {
						if(finalCallBack!= null){
							finalCallBack.onConnected(threadId);
						}
					} else {
						if (finalCallBack != null) {
							finalCallBack.onError(responseCode, null);
						}
					}
				}
			});
			messageHandler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, urlStr) {

				@Override
				public void onGetHttpStatus(int threadId, int statusCode) {
					// 2xx goes to onPrepare and 4xx or 5xx to onError with -9. For example,
					// 302/100 is 3 and 101/100 is 1, so redirects and informational codes produce
					// no callback here.
					if (statusCode >= 200 && statusCode < 300) {
						if (finalCallBack != null) {
							finalCallBack.onPrepare(statusCode);
						}
					} else if (statusCode / 100 == 4 || statusCode / 100 == 5) {
						if (finalCallBack != null) {
							finalCallBack.onError(-9, null);
						}
					}
				}
			});
			messageHandler.setOnReDirectListener(new OnReDirectListener() {
				
				@Override
				public void onReDirectListener(int threadId, String url) {
					uriStringBuilder.append(url);
				}
			});
			messageHandler.setOnProcessCompleteListener(new OnProcessCompleteListener() {
				@Override
				public void onProcessComplete(int threadId, int code) {
					if (finalCallBack != null) {
						// Code 0 is success: onFinish gets 0 and the collected redirect URL, and
						// any other code goes to onError with a null exception.
						if (code == 0) {
							//返回下载的文件URL
							finalCallBack.onFinish(0,uriStringBuilder.toString());
						} else {
							finalCallBack.onError(code, null);
						}
					}
					// Runs even when no callback is set: it resets the inherited sleep interval
					// and removes the cached header fields kept for this thread id.
					resetInternalTime();
					DownloadFactory.removeCacheHeaderFields(threadId);
				}
			});

			messageHandler.setOnProcessErrorListener(new OnProcessErrorListener() {
				@Override
				public void onProcessError(int threadId, int code, Exception e) {
					// Error events with code 0 are ignored entirely. Only non-zero codes reach the
					// callback and trigger the cleanup.
					if (code != 0) {
						if (finalCallBack != null) {
							finalCallBack.onError(code, e);
						}
						e.printStackTrace();
						resetInternalTime();
						DownloadFactory.removeCacheHeaderFields(threadId);
					}
				}
			});

			messageHandler.setOnProcessUpdateListener(new OnProcessUpdateListener() {

				@Override
				public void onProcessUpdate(int threadId, int percent) {

				}
			});

			// The transfer is a shared singleton, so these settings must be written just before
			// the request that uses them; the next request from any caller overwrites them. A
			// readTimeout of 0 or below falls back to getReadTimeOut().
			CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
			CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
			CNetHttpTransfer.getInstance().setReadTimeout(readTimeout <= 0 ? getReadTimeOut() : readTimeout);
			// Posts getUploadBytesData() with headers from getHttpProperties(urlStr) and writes
			// the response to the resolved path. The session id it returns is not kept in this
			// overload.
			CNetHttpTransfer.getInstance().netPostGetFile(urlStr,getUploadBytesData(), filePathName, getHttpProperties(urlStr), messageHandler, context);
		} else {
			// TextUtils.isEmpty treats null and "" alike, so both end here.
			throw new NullPointerException("URL is null");
		}

	}
	
	/**
	 * Same as the overload above plus a PostCallback. It is told of each progress percentage, of
	 * completion, of non-zero errors and of cancellation. After the request has been issued, it
	 * also receives the session id together with the handler.
	 */
	public void download(String urlStr, String filePathName, boolean countLength,DownloadCallBack<Integer> callBack,final PostCallback postCallback, int readTimeout){
		final StringBuilder uriStringBuilder =new StringBuilder(); 
		if (!TextUtils.isEmpty(urlStr)) {
			// URL规则检查
			UrlChecker.checkUrl(urlStr);
			
			filePathName = Utils.fileNameFilter(filePathName);
			filePathName = StorageUtils.getAbsolutePathIgnoreExist(filePathName);

			final DownloadCallBack<Integer> finalCallBack = callBack;

			MessageHandler messageHandler = new MessageHandler(myLooper());
						
			messageHandler.setOnBuildConnectListener(new OnBuildConnectListener() {
				
				@Override
				public void onBuildConnect(int threadId, int responseCode) {
					if (responseCode == 0) {
						if(finalCallBack!= null){
							finalCallBack.onConnected(threadId);
						}
					} else {
						if (finalCallBack != null) {
							finalCallBack.onError(responseCode, null);
						}
					}
				}
			});
			messageHandler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, urlStr) {

				@Override
				public void onGetHttpStatus(int threadId, int statusCode) {
					if (statusCode >= 200 && statusCode < 300) {
						if (finalCallBack != null) {
							finalCallBack.onPrepare(statusCode);
						}
					} else if (statusCode / 100 == 4 || statusCode / 100 == 5) {
						if (finalCallBack != null) {
							finalCallBack.onError(-9, null);
						}
					}
				}
			});
			messageHandler.setOnReDirectListener(new OnReDirectListener() {

				@Override
				public void onReDirectListener(int threadId, String url) {
					uriStringBuilder.append(url);
				}
			});
			messageHandler.setOnProcessCompleteListener(new OnProcessCompleteListener() {
				@Override
				public void onProcessComplete(int threadId, int code) {
					// PostCallback.onComplete fires for every completion code, before the download
					// callback learns whether the transfer succeeded.
					if(postCallback !=null){
						postCallback.onComplete();
					}
					if (finalCallBack != null) {
						if (code == 0) {
							//返回下载的文件URL
							finalCallBack.onFinish(0,uriStringBuilder.toString());
						} else {
							finalCallBack.onError(code, null);
						}
					}
					resetInternalTime();
					DownloadFactory.removeCacheHeaderFields(threadId);
				}
			});

			messageHandler.setOnProcessErrorListener(new OnProcessErrorListener() {
				@Override
				public void onProcessError(int threadId, int code, Exception e) {
					if (code != 0) {
						// On errors the PostCallback is notified first, then the download
						// callback.
						if(postCallback !=null){
							postCallback.onError();
						}
						if (finalCallBack != null) {
							finalCallBack.onError(code, e);
						}
						e.printStackTrace();
						resetInternalTime();
					}
				}
			});

			messageHandler.setOnProcessUpdateListener(new OnProcessUpdateListener() {

				@Override
				public void onProcessUpdate(int threadId, int percent) {
					if(postCallback !=null){
						postCallback.updateProgress(percent);
					}
				}
			});

			messageHandler.setOnProcessCancelListener(new MessageHandler.OnProcessCancelListener() {

				@Override
				public void onProcessCancel(int threadId) {
					// Cancellation reaches the download callback as onError with 0 and a null
					// exception, then PostCallback.onCancel. The blocking wrapper therefore
					// records -9 for a cancelled attempt and goes on to retry.
					if (finalCallBack != null) {
						finalCallBack.onError(0, null);
					}
					if(postCallback !=null){
						postCallback.onCancel();
					}
					resetInternalTime();
				}
			});

			CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
			CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
			CNetHttpTransfer.getInstance().setReadTimeout(readTimeout <= 0 ? getReadTimeOut() : readTimeout);
			// The session id is only known once the request has been issued, so the PostCallback
			// is given it after the listeners are already live.
			int sessionid = CNetHttpTransfer.getInstance().netPostGetFile(urlStr,getUploadBytesData(), filePathName, getHttpProperties(urlStr), messageHandler, context);
			if(postCallback !=null){
				postCallback.onGetSessionid(sessionid, messageHandler);
			}
		} else {
			throw new NullPointerException("URL is null");
		}

	}
	
	
	
	@Override
	public byte[] getByteArrays(String urlStr, int readTimeout) {
		return getByteArrays(urlStr, readTimeout, null);
	}
	
	/**
	 * Blocking fetch of the response body as bytes, with the same single retry against
	 * NetWriter.replaceUrlHost(urlStr). Both attempts write into one byteData holder, so the
	 * returned array comes from whichever attempt finished. If neither finished, it is whatever
	 * getByteBuffer() of a fresh BufferData gives.
	 */
	public byte[] getByteArrays(final String urlStr,int readTimeout,final OnHttpConnectListener httpConnectListener) {
		final BufferData byteData = new BufferData();
		final ResultMessage result = new ResultMessage(-90);
		getByteArrays(urlStr, new DownloadCallBack<BufferData>() {
			@Override
			public void onConnected(int threadId){
				super.onConnected(threadId);
				if(httpConnectListener != null){
					httpConnectListener.onConnected(threadId);
				}
			}
			
			@Override
			public void onFinish(BufferData data, String url) {
				// The callback's buffer is handed to byteData, and the result becomes 0 whatever
				// the buffer holds.
				byteData.setByteBuffer(data.getByteBuffer());
				result.setResult(0);
			}

			@Override
			public void onError(int threadId, Exception e) {
				result.setResult(-9);
			}
		},readTimeout);

		handlerThreadJoin(result, -90);

		if (result.getResult() != 0) {
			result.setResult(-90);
			getByteArrays(NetWriter.replaceUrlHost(urlStr), new DownloadCallBack<BufferData>() {

				@Override
				public void onConnected(int threadId){
					super.onConnected(threadId);
					if(httpConnectListener != null){
						httpConnectListener.onConnected(threadId);
					}
				}
				
				@Override
				public void onFinish(BufferData data, String url) {
					byteData.setByteBuffer(data.getByteBuffer());
					result.setResult(0);
				}

				@Override
				public void onError(int threadId, Exception e) {
					result.setResult(-9);
				}
			},readTimeout);
			handlerThreadJoin(result, -90);
			if(result.getResult() != 0){
				try {
					Utils.onUrlChangeEvent(new URL(urlStr).getHost(),NetWriter.replaceUrlHost(urlStr));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		 
		return byteData.getByteBuffer();
	}

	@Override
	public void getByteArrays(String urlStr, DownloadCallBack<BufferData> callBack, int readTimeout) {
		if (!TextUtils.isEmpty(urlStr)) {
			// URL规则检查
			UrlChecker.checkUrl(urlStr);
			final DownloadCallBack<BufferData> finalCallBack = callBack;
			// Created per call and captured by the completion listener, so each request fills its
			// own buffer.
			final BufferData bufferData = new BufferData();
			final StringBuilder uriStringBuilder =new StringBuilder(); 
			MessageHandler messageHandler = new MessageHandler(myLooper());
			messageHandler.setOnBuildConnectListener(new OnBuildConnectListener() {
				
				@Override
				public void onBuildConnect(int threadId, int responseCode) {
					if (responseCode == 0) {
						if(finalCallBack!= null){
							finalCallBack.onConnected(threadId);
						}
					} else {
						if (finalCallBack != null) {
							finalCallBack.onError(responseCode, (Exception)null);
						}
					}
				}
			});
			messageHandler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, urlStr) {

				@Override
				public void onGetHttpStatus(int threadId, int statusCode) {

					if (statusCode >= 200 && statusCode < 300) {
						if (finalCallBack != null) {
							finalCallBack.onPrepare(statusCode);
						}
					} else if (statusCode / 100 == 4 || statusCode / 100 == 5) {
						if (finalCallBack != null) {
							finalCallBack.onError(-9, null);
						}
					}
				}
			});
			messageHandler.setOnReDirectListener(new OnReDirectListener() {
				
				@Override
				public void onReDirectListener(int threadId, String url) {
					uriStringBuilder.append(url);
				}
			});
			messageHandler.setOnProcessCompleteListener(new OnProcessCompleteListener() {
				@Override
				public void onProcessComplete(int threadId, int code) {
					if (finalCallBack != null) {
						if (code == 0) {
							finalCallBack.onFinish(bufferData,uriStringBuilder.toString());
						} else {
							finalCallBack.onError(code, null);
						}
					}
					resetInternalTime();
					DownloadFactory.removeCacheHeaderFields(threadId);
				}
			});

			messageHandler.setOnProcessErrorListener(new OnProcessErrorListener() {
				@Override
				public void onProcessError(int threadId, int code, Exception e) {
					// The callback and the stack trace are limited to non-zero codes, but
					// resetInternalTime runs for every error event here, code 0 included.
					if (code != 0) {
						if (finalCallBack != null) {
							finalCallBack.onError(code, e);
						}
						e.printStackTrace();
					}
					resetInternalTime();
				}
			});

			messageHandler.setOnProcessUpdateListener(new OnProcessUpdateListener() {

				@Override
				public void onProcessUpdate(int threadId, int percent) {

				}
			});

			CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
			CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
			CNetHttpTransfer.getInstance().setReadTimeout(readTimeout <= 0 ? getReadTimeOut() : readTimeout);
			try {
				CNetHttpTransfer.getInstance().netPostGetData(urlStr, getUploadBytesData(), bufferData, getHttpProperties(urlStr), messageHandler, context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			throw new NullPointerException("URL is null");
		}

	}

	/**
	 * Sends the file named by filePathName through netPostFileGetData and collects the response
	 * bytes for onFinish. The path is passed as given, without the filtering and resolution the
	 * download methods apply. There is no retry and no PostCallback.
	 */
	public void getByteArrays(String urlStr, String filePathName, DownloadCallBack<BufferData> callBack, int readTimeout) {
		if (!TextUtils.isEmpty(urlStr)) {
			// URL规则检查
			UrlChecker.checkUrl(urlStr);
			final DownloadCallBack<BufferData> finalCallBack = callBack;
			final BufferData bufferData = new BufferData();
			final StringBuilder uriStringBuilder =new StringBuilder(); 
			MessageHandler messageHandler = new MessageHandler(myLooper());
			messageHandler.setOnBuildConnectListener(new OnBuildConnectListener() {
				
				@Override
				public void onBuildConnect(int threadId, int responseCode) {
					if (responseCode == 0) {
						if(finalCallBack!= null){
							finalCallBack.onConnected(threadId);
						}
					} else {
						if (finalCallBack != null) {
							finalCallBack.onError(responseCode, (Exception)null);
						}
					}
				}
			});
			messageHandler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, urlStr) {

				@Override
				public void onGetHttpStatus(int threadId, int statusCode) {

					if (statusCode >= 200 && statusCode < 300) {
						if (finalCallBack != null) {
							finalCallBack.onPrepare(statusCode);
						}
					} else if (statusCode / 100 == 4 || statusCode / 100 == 5) {
						if (finalCallBack != null) {
							finalCallBack.onError(-9, null);
						}
					}
				}
			});
			messageHandler.setOnReDirectListener(new OnReDirectListener() {
				
				@Override
				public void onReDirectListener(int threadId, String url) {
					uriStringBuilder.append(url);
				}
			});
			messageHandler.setOnProcessCompleteListener(new OnProcessCompleteListener() {
				@Override
				public void onProcessComplete(int threadId, int code) {
					if (finalCallBack != null) {
						if (code == 0) {
							finalCallBack.onFinish(bufferData,uriStringBuilder.toString());
						} else {
							finalCallBack.onError(code, null);
						}
					}
					resetInternalTime();
					DownloadFactory.removeCacheHeaderFields(threadId);
				}
			});

			messageHandler.setOnProcessErrorListener(new OnProcessErrorListener() {
				@Override
				public void onProcessError(int threadId, int code, Exception e) {
					if (code != 0) {
						if (finalCallBack != null) {
							finalCallBack.onError(code, e);
						}
						e.printStackTrace();
					}
					resetInternalTime();
				}
			});

			messageHandler.setOnProcessUpdateListener(new OnProcessUpdateListener() {

				@Override
				public void onProcessUpdate(int threadId, int percent) {

				}
			});

			CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
			CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
			CNetHttpTransfer.getInstance().setReadTimeout(readTimeout <= 0 ? getReadTimeOut() : readTimeout);
			// Unlike the getUploadBytesData() variant, this call is not wrapped in try/catch, so
			// exceptions from starting the request reach the caller.
			CNetHttpTransfer.getInstance().netPostFileGetData(urlStr, filePathName, bufferData, getHttpProperties(urlStr), messageHandler, context);
		} else {
			throw new NullPointerException("URL is null");
		}
	}
	
	
	/**
	 * File-posting variant that also forwards progress, completion, error and cancel events to the
	 * PostCallback, then gives it the session id returned by netPostFileGetData.
	 */
	public void getByteArrays(String urlStr, String filePathName, DownloadCallBack<BufferData> callBack,final PostCallback postCallback, int readTimeout) {
		if (!TextUtils.isEmpty(urlStr)) {
			// URL规则检查
			UrlChecker.checkUrl(urlStr);
			final DownloadCallBack<BufferData> finalCallBack = callBack;
			final BufferData bufferData = new BufferData();
			final StringBuilder uriStringBuilder =new StringBuilder(); 
			MessageHandler messageHandler = new MessageHandler(myLooper());
			messageHandler.setOnBuildConnectListener(new OnBuildConnectListener() {
				
				@Override
				public void onBuildConnect(int threadId, int responseCode) {
					if (responseCode == 0) {
						if(finalCallBack!= null){
							finalCallBack.onConnected(threadId);
						}
					} else {
						if (finalCallBack != null) {
							finalCallBack.onError(responseCode, (Exception)null);
						}
					}
				}
			});
			messageHandler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, urlStr) {

				@Override
				public void onGetHttpStatus(int threadId, int statusCode) {

					if (statusCode >= 200 && statusCode < 300) {
						if (finalCallBack != null) {
							finalCallBack.onPrepare(statusCode);
						}
					} else if (statusCode / 100 == 4 || statusCode / 100 == 5) {
						if (finalCallBack != null) {
							finalCallBack.onError(-9, null);
						}
					}
				}
			});
			messageHandler.setOnReDirectListener(new OnReDirectListener() {
				
				@Override
				public void onReDirectListener(int threadId, String url) {
					uriStringBuilder.append(url);
				}
			});
			messageHandler.setOnProcessCompleteListener(new OnProcessCompleteListener() {
				@Override
				public void onProcessComplete(int threadId, int code) {
					if(postCallback !=null){
						postCallback.onComplete();
					}
					if (finalCallBack != null) {
						if (code == 0) {
							finalCallBack.onFinish(bufferData,uriStringBuilder.toString());
						} else {
							finalCallBack.onError(code, null);
						}
					}
					resetInternalTime();
					DownloadFactory.removeCacheHeaderFields(threadId);
				}
			});

			messageHandler.setOnProcessErrorListener(new OnProcessErrorListener() {
				@Override
				public void onProcessError(int threadId, int code, Exception e) {
					if (code != 0) {
						if(postCallback !=null){
							postCallback.onError();
						}
						if (finalCallBack != null) {
							finalCallBack.onError(code, e);
						}
						e.printStackTrace();
					}
					resetInternalTime();
				}
			});

			messageHandler.setOnProcessUpdateListener(new OnProcessUpdateListener() {

				@Override
				public void onProcessUpdate(int threadId, int percent) {
					if(postCallback !=null){
						postCallback.updateProgress(percent);
					}
				}
			});
			
			messageHandler.setOnProcessCancelListener(new MessageHandler.OnProcessCancelListener() {
				
				@Override
				public void onProcessCancel(int threadId) {
					// As with the file download, a cancel is reported to the download callback as
					// onError with code 0, then to PostCallback.onCancel.
					if (finalCallBack != null) {
						finalCallBack.onError(0, null);
					}
					if(postCallback !=null){
						postCallback.onCancel();
					}
					resetInternalTime();
				}
			});

			CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
			CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
			CNetHttpTransfer.getInstance().setReadTimeout(readTimeout <= 0 ? getReadTimeOut() : readTimeout);
			int sessionid = CNetHttpTransfer.getInstance().netPostFileGetData(urlStr, filePathName, bufferData,getHttpProperties(urlStr), messageHandler, context);
			if(postCallback !=null){
				postCallback.onGetSessionid(sessionid, messageHandler);
			}
		} else {
			throw new NullPointerException("URL is null");
		}
	}

	@Override
	public String getContent(String urlStr, int readTimeout) {
		// UTF-8 is the default encoding for the blocking text fetch.
		return getContent(urlStr, "UTF-8", readTimeout);
	}

	@Override
	public String getContent(String urlStr, String encoding, int readTimeout) {
		return getContent(urlStr, encoding, readTimeout, null);
	}
	
	/**
	 * Blocking text fetch with the same retry as getByteArrays. The decoded text of a successful
	 * attempt is appended to builder, so the result is an empty string when neither attempt
	 * finished.
	 */
	public String getContent(final String urlStr, final String encoding, int readTimeout,final OnHttpConnectListener httpConnectListener) {
		final StringBuilder builder = new StringBuilder();
		final ResultMessage result = new ResultMessage(-90);
		getContent(urlStr, encoding, new DownloadCallBack<String>() {
			@Override
			public void onConnected(int threadId){
				super.onConnected(threadId);
				if(httpConnectListener != null){
					httpConnectListener.onConnected(threadId);
				}
			}
			
			@Override
			public void onFinish(String data, String url) {
				builder.append(data);
				result.setResult(0);
			}

			@Override
			public void onError(int threadId, Exception e) {
				result.setResult(-9);
			}
		},readTimeout);

		handlerThreadJoin(result, -90);
		if (result.getResult() != 0) {
			result.setResult(-90);
			getContent(NetWriter.replaceUrlHost(urlStr), encoding, new DownloadCallBack<String>() {

				@Override
				public void onConnected(int threadId){
					super.onConnected(threadId);
					if(httpConnectListener != null){
						httpConnectListener.onConnected(threadId);
					}
				}
				
				@Override
				public void onFinish(String data, String url) {
					builder.append(data);
					result.setResult(0);
				}

				@Override
				public void onError(int threadId, Exception e) {
					result.setResult(-9);
				}
			},readTimeout);
			handlerThreadJoin(result, -90);
			if(result.getResult() != 0){
				try {
					Utils.onUrlChangeEvent(new URL(urlStr).getHost(),NetWriter.replaceUrlHost(urlStr));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		 
		return builder.toString();
	}

	@Override
	public void getContent(String urlStr, DownloadCallBack<String> callBack, int readTimeout) {
		getContent(urlStr, "UTF-8", callBack, readTimeout);
	}

	@Override
	public void getContent(final String urlStr, final String encoding, final DownloadCallBack<String> callBack, int readTimeout) {
		final DownloadCallBack<String> finalCallBack = callBack;
		getByteArrays(urlStr, new DownloadCallBack<BufferData>() {

			@Override
			public void onFinish(BufferData data, String url) {
				String result = null;
				byte[] byteBuffer = data.getByteBuffer();
				if (null != byteBuffer) {
					try {
						result = new String(byteBuffer, TextUtils.isEmpty(encoding) ? "UTF-8" : encoding);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (finalCallBack != null) {
					finalCallBack.onFinish(result, url);
				}
			}

			@Override
			public void onError(int threadId, Exception e) {
				if (finalCallBack != null) {
					finalCallBack.onError(threadId, e);
				}
			}
		},readTimeout);
	}

	@Override
	public InputStream getInputStream(String urlStr, int readTimeout) {
		return getInputStream(urlStr, readTimeout, null);
	}
	
	/**
	 * Wraps the bytes from the blocking getByteArrays in a buffered in-memory stream, and null
	 * bytes give a null stream. The stream reads only from memory, so closing it releases no
	 * network resource.
	 */
	public InputStream getInputStream(String urlStr, int readTimeout, final OnHttpConnectListener listener) {
		byte[] byteArrays = getByteArrays(urlStr, readTimeout, listener);

		InputStream is = null;
		if (null != byteArrays) {
			is = new BufferedInputStream(new ByteArrayInputStream(byteArrays));
		}

		return is;
	}

	@Override
	public void getInputStream(final String urlStr, final DownloadCallBack<InputStream> callBack, int readTimeout) {
		getByteArrays(urlStr, new DownloadCallBack<BufferData>() {

			@Override
			public void onConnected(int threadId){
				super.onConnected(threadId);
			}
			
			@Override
			public void onFinish(BufferData data, String url) {
				if ((null != callBack) && (null != data)) {
					byte[] byteBuffer = data.getByteBuffer();
					if (null != byteBuffer && byteBuffer.length > 0) {
						InputStream is = new BufferedInputStream(new ByteArrayInputStream(byteBuffer));
						callBack.onFinish(is, url);
					}
				}
			}

			@Override
			public void onError(int threadId, Exception e) {
				if (callBack != null) {
					callBack.onError(threadId, e);
				}
			}
		},readTimeout);
	}

	@Override
	public Document getDocument(String urlStr, int readTimeout) {
		return getDocument(urlStr, readTimeout, null);
	}

	/**
	 * Parses the stream from getInputStream with the inherited getDocument(InputStream); a null
	 * stream is passed on unchanged.
	 */
	public Document getDocument(String urlStr, int readTimeout, final OnHttpConnectListener listener) {
		return getDocument(getInputStream(urlStr, readTimeout, listener));
	}

	@Override
	public void getDocument(String urlStr, final DownloadCallBack<Document> callBack, int readTimeout) throws Exception {
		getByteArrays(urlStr, new DownloadCallBack<BufferData>() {

			@Override
			public void onConnected(int threadId){
				super.onConnected(threadId);
			}
			
			@Override
			public void onFinish(BufferData data, String url) {
				byte[] byteBuffer = data.getByteBuffer();
				if (null != byteBuffer) {
					InputStream is = new BufferedInputStream(new ByteArrayInputStream(byteBuffer));

					Document document = null;
					try {
						document = DownloadFactory.DownloadUtils.getDocument(is);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					callBack.onFinish(document, url);
				}
			}

			@Override
			public void onError(int threadId, Exception e) {
				callBack.onError(threadId, e);
			}
		},readTimeout);
	}

}
