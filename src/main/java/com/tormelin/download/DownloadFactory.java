package com.tormelin.download;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.tormelin.common.ResultMessage;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Shared pieces of the GET and POST downloaders (HttpGetDownloadUtils, HttpPostDownloadUtils)
 * that run on the CNetHttpTransfer engine, and one downloader of each kind.
 */
public class DownloadFactory {

	public enum HttpType {
		get, post
	}

	/** Events of one transfer; every step is optional. */
	public static abstract class DownloadCallBack<T> {
		public void onConnected(int id) {
		}

		public void onPrepare(int httpStatus) {
		}

		public void onProgress(int process) {
		}

		public void onFinish(T result, String redirectUrl) {
		}

		public void onError(int id, Exception e) {
		}
	}

	public interface OnHttpConnectListener {
		void onConnected(int id);
	}

	private static DownloadUtils getUtils;
	private static DownloadUtils postUtils;

	/** The shared downloader of the kind; its HTTP properties persist between calls. */
	public static synchronized DownloadUtils getDownloadUtils(Context context, HttpType type) {
		if (type == HttpType.post) {
			if (postUtils == null) {
				postUtils = new HttpPostDownloadUtils(context);
			}
			return postUtils;
		}
		if (getUtils == null) {
			getUtils = new HttpGetDownloadUtils(context);
		}
		return getUtils;
	}

	public static void cancelDownload(int sessionId) {
		CNetHttpTransfer.getInstance().netCancelTransfer(sessionId, null);
	}

	public static void removeCacheHeaderFields(int sessionId) {
		CNetHttpTransfer.getInstance().removeCacheHeaderFields(sessionId);
	}

	/** Keeps the cookies the server set on a transfer, so later requests (and web views) send them. */
	public static void syncCookie(Context context, String url, int sessionId) {
		Map<String, List<String>> fields = CNetHttpTransfer.getInstance().getResponseHeaderFields(sessionId);
		if (fields == null || TextUtils.isEmpty(url)) {
			return;
		}
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			for (Map.Entry<String, List<String>> field : fields.entrySet()) {
				if (field.getKey() != null && field.getKey().equalsIgnoreCase("Set-Cookie") && field.getValue() != null) {
					for (String cookie : field.getValue()) {
						cookieManager.setCookie(url, cookie);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A downloader. The blocking calls start the asynchronous one and wait in handlerThreadJoin;
	 * the engine's events arrive on a looper thread of their own (myLooper), so the waiting
	 * thread may be any thread except that one.
	 */
	public static abstract class DownloadUtils {
		private static final int DEFAULT_CONNECT_TIMEOUT = 30000;
		private static final int DEFAULT_READ_TIMEOUT = 30000;
		private static HandlerThread callbackThread;

		private HashMap<String, Object> httpProperties = new HashMap<String, Object>();
		private byte[] uploadBytesData;
		private int internalTime;

		protected DownloadUtils(Context context) {
		}

		public abstract ResultMessage download(String url, String target, int maxsize);

		public abstract ResultMessage download(String url, String target, boolean resume, int maxsize);

		public abstract void download(String url, String target, DownloadCallBack<Integer> callBack, int maxsize);

		public abstract void download(String url, String target, boolean resume, DownloadCallBack<Integer> callBack, int maxsize);

		public abstract byte[] getByteArrays(String url, int maxsize);

		public abstract void getByteArrays(String url, DownloadCallBack<BufferData> callBack, int maxsize);

		public abstract String getContent(String url, int maxsize);

		public abstract String getContent(String url, String charsetName, int maxsize);

		public abstract void getContent(String url, DownloadCallBack<String> callBack, int maxsize);

		public abstract void getContent(String url, String charsetName, DownloadCallBack<String> callBack, int maxsize);

		public abstract InputStream getInputStream(String url, int maxsize);

		public abstract void getInputStream(String url, DownloadCallBack<InputStream> callBack, int maxsize);

		public abstract Document getDocument(String url, int maxsize);

		public abstract void getDocument(String url, DownloadCallBack<Document> callBack, int maxsize) throws Exception;

		/** Parses an XML stream; null when there is none or it doesn't parse. */
		public static Document getDocument(InputStream inputStream) {
			if (inputStream == null) {
				return null;
			}
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
				disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
				disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
				return factory.newDocumentBuilder().parse(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}

		/** Turns a parser feature off where the parser supports it. */
		private static void disableFeature(DocumentBuilderFactory factory, String feature) {
			try {
				factory.setFeature(feature, false);
			} catch (Exception e) {
			}
		}

		/** The looper the engine's events for this downloader are handled on. */
		protected static synchronized Looper myLooper() {
			if (callbackThread == null) {
				callbackThread = new HandlerThread("DownloadUtils");
				callbackThread.start();
			}
			return callbackThread.getLooper();
		}

		/** Waits until a callback has replaced waitValue in result. */
		protected void handlerThreadJoin(ResultMessage result, int waitValue) {
			if (Looper.myLooper() == myLooper()) {
				throw new IllegalStateException("blocking download on its callback thread");
			}
			while (result.getResult() == waitValue) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		public void setHttpProperties(HashMap<String, Object> properties) {
			httpProperties = properties == null ? new HashMap<String, Object>() : new HashMap<String, Object>(properties);
		}

		/** The request headers for url: those set here plus the cookies kept for it. */
		protected HashMap<String, Object> getHttpProperties(String url) {
			HashMap<String, Object> properties = new HashMap<String, Object>(httpProperties);
			try {
				String cookie = TextUtils.isEmpty(url) ? null : CookieManager.getInstance().getCookie(url);
				if (!TextUtils.isEmpty(cookie) && !properties.containsKey("Cookie")) {
					properties.put("Cookie", cookie);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return properties;
		}

		public void setUploadBytesData(byte[] data) {
			uploadBytesData = data;
		}

		protected byte[] getUploadBytesData() {
			return uploadBytesData;
		}

		/** Pause between the engine's reads, in milliseconds. */
		public void setInternalTime(int internalTime) {
			this.internalTime = internalTime;
		}

		public int getInternalTime() {
			return internalTime;
		}

		protected void resetInternalTime() {
			internalTime = 0;
		}

		protected int getConnectTimeOut() {
			return DEFAULT_CONNECT_TIMEOUT;
		}

		protected int getReadTimeOut() {
			return DEFAULT_READ_TIMEOUT;
		}
	}
}
