/*
 * Base class for HTTP requestors: subclasses give the URL, parameters and body and parse the
 * response text, and request() ties these into one request. Each call first starts an async cache
 * load if caching is on, then checks the network, then builds a WebRequestTask whose URL filter
 * appends common parameters and signatures. Results, failures and cancels reach the
 * OnRequestListener, posted to the main thread unless turned off. A successful network parse is
 * then written back to the DataCache. Cache setup and flags must be set before request() to affect
 * that call.
 */
package com.solrovia.commonlib.requestor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.R;
import com.solrovia.commonlib.utils.AsyncTask;
import com.solrovia.commonlib.utils.MD5Util;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.SystemVal;
import com.solrovia.commonlib.utils.Utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public abstract class AbstractRequestor implements IStreamSerializable {

	public static final String TAG = "AbstractRequestor";
	public static final boolean DEBUG = false;
	private static final String HTTP_URL_PREFIX = "http://";
	private static final String HTTPS_URL_PREFIX = "https://";
	private static final int HTTP_URL_PREFIX_LENGTH = HTTP_URL_PREFIX.length();
	private static final int HTTPS_URL_PREFIX_LENGTH = HTTPS_URL_PREFIX.length();
	/**
	 * Delay in milliseconds before the network task runs when delayed parsing is on and a cache
	 * file exists, so the cached copy is parsed first.
	 */
	private static final long TIME_INTERVAL = 2000;

	public interface OnCacheLoadListener {
		public void onCacheLoaded(AbstractRequestor requestor);

		public void onCacheFailed();
	}

	public interface OnRequestListener {
		public void onSuccess(AbstractRequestor requestor, String toastMessage);

		public void onFailed(AbstractRequestor requestor, int errorCode, String toastMessage);
	}

	/**
	 * Only listeners that implement this get told of a cancel; a plain OnRequestListener gets no
	 * callback on cancel.
	 */
	public interface OnRequestListenerWithCancel extends OnRequestListener {
		public void onCancel(AbstractRequestor requestor);
	}

	protected Context mContext;
	protected OnRequestListener mOnRequestListener;

	private int mPriority = 0;
	private WebRequestTask.RequestType mRequestType = WebRequestTask.RequestType.POST;
	private boolean mIsCanceled;
	private WebRequestTask mWebRequestTask;
	private String mToastMessage;

	private String mErrorMessage;
	/**
	 * Passed to onFailed when parseResult returns false, so a subclass should set it while
	 * parsing; stays -1 otherwise.
	 */
	private int mErrorCode = -1;
	private boolean mUseMainHandler = true;

	private Handler mHandler;
	/**
	 * Gates the write of a successfully parsed network result into the cache, on top of the
	 * write-cache flag.
	 */
	protected boolean isCacheDataList = true;
	private boolean mIsDataFromAsset = false;
	private boolean mBackgroundPriority = false;
	
	/**
	 * Together with newsApiFlag, picks which common-parameter fragment the URL filter appends.
	 */
	public boolean commonParamFlag = false;
	
	public boolean newsApiFlag = false;
	
	private String host = "";
	
	public void setHost(String host) {
		this.host = host;
	}

	public boolean isBackgroundPriority() {
		return mBackgroundPriority;
	}

	public void setBackgroundPriority(boolean backgroundPriority) {
		mBackgroundPriority = backgroundPriority;
	}

	/**
	 * Keeps the application context so the requestor does not hold an Activity; a null context
	 * falls back to CommonLib.mCtx.
	 */
	public AbstractRequestor(Context context) {
		if(context!=null){
			mContext = context.getApplicationContext();
		}else{
			mContext = CommonLib.mCtx;
		}
	}

	protected abstract String getRequestUrl();

	protected abstract List<NameValuePair> getRequestParams();

	protected abstract byte[] getRequestBody();

	/**
	 * Returns true when the text was understood; used for network, async cache and sync cache
	 * results alike.
	 */
	protected abstract boolean parseResult(String result) throws Exception;

	/**
	 * Returning true switches caching to the stream hooks writeStreamCache/readStreamCache instead
	 * of saving the raw response text.
	 */
	protected boolean useRawCache() {
		return false;
	};

	public void request(OnRequestListener onRequestListener) {
		mOnRequestListener = onRequestListener;
		mIsCanceled = false;
		// cache read
		useCacheIfCould();

		// The network check comes after the cache load starts, so cached data can still arrive
		// offline; the failure code here is -3.
		if (!Utility.isNetWorkEnabled(mContext)) {
			setToastMessage(mContext.getString(R.string.network_available));

			responseRequestFailed(-3, mToastMessage);

			return;
		}

		mWebRequestTask = new WebRequestTask(mContext, getRequestParams(), mPriority,
				mOnWebRequestListener,host);
		mWebRequestTask.setRequestType(mRequestType);
		if (getRequestBody() != null) {
			mWebRequestTask.setRequestBody(getRequestBody());
		}
		mWebRequestTask.setBackgroundPriority(mBackgroundPriority);
		mWebRequestTask.setRequestQueue(mRequestQueue);

		mWebRequestTask.setURLFilter(new WebRequestTask.URLGenerator() {
			@Override
			public String filter(String originUrl, List<NameValuePair> params) {
				// The append order matters: the news-API signature hashes the query as it stands,
				// common parameters included. Example: "api/list?x=1" plus "&imei=1" is signed
				// over "x=1&imei=1".
				if (commonParamFlag && !newsApiFlag) {
					originUrl = originUrl + addCommonParam();
					
				} else if (commonParamFlag && newsApiFlag) {
					originUrl = originUrl + addNewsApiCommonParam();								
				}
				if (mIsSign && !newsApiFlag) {
					originUrl = originUrl + getSign();		
				}else if (mIsSign && newsApiFlag) {
					originUrl = originUrl + getNewsApiSign(originUrl);		
				}
				if(mIsSignForPay) {
					originUrl = originUrl + getPaySign();		
				}				
				// A URL whose only separator is "&" first gets "?" there; then any parameter also
				// in the params list is removed from the URL text.
				String urlModified = modifyParams(originUrl);
				urlModified = filterParams(urlModified, params);
				boolean hasHttpPrefix = urlModified.length() >= HTTP_URL_PREFIX_LENGTH
						&& HTTP_URL_PREFIX.equalsIgnoreCase(urlModified
						.substring(0, HTTP_URL_PREFIX_LENGTH));
				boolean hasHttpsPrefix = urlModified.length() >= HTTPS_URL_PREFIX_LENGTH
						&& HTTPS_URL_PREFIX.equalsIgnoreCase(urlModified
						.substring(0, HTTPS_URL_PREFIX_LENGTH));
				// A URL with neither scheme is treated as relative. Example: "list?a=1" becomes
				// the server address plus "/list?a=1".
				if (urlModified.length() < HTTP_URL_PREFIX_LENGTH
						|| (!hasHttpPrefix && !hasHttpsPrefix)) {
					urlModified = BaseConfigURL.getServerAddress() + "/" + urlModified;
				}
				return urlModified;
			}

			@Override
			public String getUrl() {
				return getRequestUrl();
			}
		});
		// server request
		if (!mParseNetDataDelayed || mDataCache == null || !mDataCache.mFile.exists()) {
			// Runs now when delayed parsing is off or there is no cache file to show first.
			mWebRequestTask.execute();
		}else{
			// Waits TIME_INTERVAL (2000 ms) so the cached result can be parsed and shown before
			// the network result replaces it.
			AsyncTask.schedule(new Runnable() {
				
				@Override
				public void run() {
					mWebRequestTask.execute();
				}
			}, TIME_INTERVAL);
		}
	}

	/**
	 * Changes the first "&" to "?" only when the URL has no "?". Example: "api/list&imei=1&mt=4"
	 * becomes "api/list?imei=1&mt=4".
	 */
	public String modifyParams(String originUrl){
		if(!originUrl.contains("?")){
			originUrl = originUrl.replaceFirst("&", "?");
		}
		return originUrl;		
	};

	/**
	 * Loads and parses the cache on the calling thread, using its own DataCache and not the one
	 * set by turnOnCache. In raw mode a failed or false stream read falls back to the text cache
	 * and deletes the raw file. Returns false on any exception.
	 */
	public boolean requestFromCacheSync(String cacheId) {
		boolean parseResultSuccess = false;
		DataCache cache = new DataCache(cacheId, mContext.getCacheDir(), mContext.getAssets(),
				useRawCache());
		try {
			if (!cache.useRawCache()) { // 不包含流
				parseResultSuccess = parseResult(cache.load());
				// Records whether the text came from the bundled assets and not the cache
				// directory.
				mIsDataFromAsset = cache.isDataFromAsset();
			} else {

				FileInputStream fis = null;
				try {
					fis = new FileInputStream(cache.mFile);
					parseResultSuccess = readStreamCache(fis);
				} catch (Exception e) {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e2) {
						}
					}
					// fall back to the text cache and drop the unreadable raw cache file
					parseResultSuccess = parseResult(new DataCache(cacheId, mContext.getCacheDir(),
							mContext.getAssets(), false).load());
					cache.mFile.delete();
					return parseResultSuccess;
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e2) {
						}
					}
				}
				if (parseResultSuccess) {
					return parseResultSuccess;
				}

				// Reached when readStreamCache returned false: same fallback as the exception
				// path.
				parseResultSuccess = parseResult(new DataCache(cacheId, mContext.getCacheDir(),
						mContext.getAssets(), false).load());
				cache.mFile.delete();
			}
		} catch (Exception e) {
			parseResultSuccess = false;
		}
		return parseResultSuccess;
	}

	/**
	 * Builds a GET URL without common parameters or signing. Parameters are first stripped from
	 * the URL text, then each pair is appended as "&name=value" with the value Uri-encoded.
	 */
	public String makeGetRequestUrl() {
		List<NameValuePair> params = getRequestParams();
		String urlSource = getRequestUrl();
		String urlMade = filterParams(urlSource, params);
		if (params != null) {
			StringBuffer s = new StringBuffer();
			for (NameValuePair param : params) {
				s.append('&').append(param.getName()).append('=')
						.append(Uri.encode(param.getValue()));
			}
			urlMade += s;
		}
		return urlMade;
	}

	/**
	 * For each parameter, finds "?name=..." or "&name=..." up to the next "&" or "?". If the first
	 * match starts with "?", every match becomes "?", otherwise every match is removed. Example:
	 * "a?id=3&x=1" with id gives "a?&x=1"; "a?x=1&id=3" gives "a?x=1".
	 */
	private String filterParams(String originUrl, List<NameValuePair> params) {
		if (params != null) {
			for (NameValuePair param : params) {
				Pattern pattern = Pattern.compile("[\\?\\&]" + param.getName() + "\\=[^\\&\\?]*");
				Matcher matcher = pattern.matcher(originUrl);
				if (matcher.find()) {
					String group = matcher.group();
					if (group.startsWith("?")) {
						originUrl = matcher.replaceAll("?");
					} else {
						originUrl = matcher.replaceAll("");
					}
				}
			}
		}
		return originUrl;
	}

	/**
	 * Bridges WebRequestTask results to the listener: parses, maps errors to codes, then caches.
	 */
	private WebRequestTask.OnWebRequestListener mOnWebRequestListener = new WebRequestTask.OnWebRequestListener() {

		@Override
		public void onSuccess(int statusCode, String rawResult) {
			// A cancel that races a finished request wins: the caller sees onCancel and the result
			// is not parsed.
			if (mIsCanceled) {
				responseRequestCancel();
				return;
			}
			boolean isParsed = false;
			try {
				isParsed = parseResult(rawResult);
				if (isParsed) {
					responseRequestSuccess(mToastMessage);
				} else {
					responseRequestFailed(mErrorCode, mToastMessage);
				}
			} catch (JSONException e) {
				// Codes: -4 for a JSON parse error, -5 for any other exception thrown by
				// parseResult.
				responseRequestFailed(-4, mToastMessage);
				e.printStackTrace();
			} catch (Exception e) {
				responseRequestFailed(-5, mToastMessage);
				e.printStackTrace();
			}
			// The cache is written only after a successful parse, so bad responses never replace
			// good cached data.
			if (isParsed && isCacheDataList) {
				cacheDataIfNeed(rawResult);
			}

		}

		@Override
		public void onFailed(int errorCode) {
			if (mIsCanceled) {
				responseRequestCancel();
				return;
			}
			responseRequestFailed(errorCode, mToastMessage);
		}

		@Override
		public void onCancel() {
			responseRequestCancel();
		}
	};

	/**
	 * Reuses the last listener; request() also clears the cancel flag.
	 */
	public void reload() {
		request(mOnRequestListener);
	}

	private void responseRequestSuccess(final String toastMessage) {
		if (mOnRequestListener == null) {
			return;
		}
		if (mUseMainHandler) {
			getHandler().post(new Runnable() {
				public void run() {
					mOnRequestListener.onSuccess(AbstractRequestor.this, toastMessage);
				}
			});
		} else {
			mOnRequestListener.onSuccess(this, toastMessage);
		}
	}

	private void responseRequestFailed(final int errorCode, final String toastMessage) {
		if (mOnRequestListener == null) {
			return;
		}
		String tmpToastMessage = toastMessage;
		// A null message or the literal text "null" reaches the listener as an empty string.
		if (tmpToastMessage == null || tmpToastMessage.trim().equals("null")) {
			tmpToastMessage = "";
		}
		if (mUseMainHandler) {
			final String tempStr = tmpToastMessage;
			getHandler().post(new Runnable() {
				public void run() {
					mOnRequestListener.onFailed(AbstractRequestor.this, errorCode, tempStr);
				}
			});
		} else {
			mOnRequestListener.onFailed(this, errorCode, tmpToastMessage);
		}
	}

	private void responseRequestCancel() {
		if (mOnRequestListener == null || !(mOnRequestListener instanceof OnRequestListenerWithCancel)) {
			return;
		}
		if (mUseMainHandler) {
			getHandler().post(new Runnable() {
				public void run() {
					((OnRequestListenerWithCancel) mOnRequestListener)
							.onCancel(AbstractRequestor.this);
				}
			});
		} else {
			((OnRequestListenerWithCancel) mOnRequestListener).onCancel(this);
		}
	}

	/**
	 * Lazily made on first use and bound to the main looper; synchronized so one instance is
	 * shared.
	 */
	private synchronized Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	public void setUseMainThreadCallback(boolean flag) {
		mUseMainHandler = flag;
	}

	public boolean isCanceled() {
		return mIsCanceled;
	}

	/**
	 * The flag is set before the task is canceled so any result still arriving is reported as a
	 * cancel.
	 */
	public void cancel() {
		mIsCanceled = true;
		if (mWebRequestTask != null) {
			mWebRequestTask.cancel();
		}
	}

	public int getPriority() {
		return mPriority;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}

	protected WebRequestTask.RequestType getRequestType() {
		return mRequestType;
	}

	protected void setRequestType(WebRequestTask.RequestType requestType) {
		mRequestType = requestType;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(int errorCode) {
		mErrorCode = errorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	/**
	 * Null or empty input gives "", any other text is stored trimmed.
	 */
	public void setToastMessage(String toastMessage) {
		mToastMessage = "";
		if (!TextUtils.isEmpty(toastMessage)) {
			mToastMessage = toastMessage.trim();
		}
	}

	// --------------cache start--------------------//
	private DataCache mDataCache;

	public void turnOnCache(String cacheId, OnCacheLoadListener cacheLoadListener) {
		turnOnCache(cacheId, cacheLoadListener, true, true);
	}

	/**
	 * Turns on writing and keeps the current read flag; turnOnReadCache keeps the current write
	 * flag.
	 */
	public void turnOnWriteCache(String cacheId) {
		turnOnCache(cacheId, null, mReadCacheFlag, true);
	}

	public void turnOnReadCache(String cacheId, OnCacheLoadListener cacheLoadListener) {
		turnOnCache(cacheId, cacheLoadListener, true, mWriteCacheFlag);
	}

	private boolean mReadCacheFlag;
	private boolean mWriteCacheFlag;

	private OnCacheLoadListener mCacheLoadListener;

	/**
	 * An empty cacheId is ignored and leaves the earlier setup in place; each call otherwise makes
	 * a new DataCache.
	 */
	private void turnOnCache(String cacheId, OnCacheLoadListener listener, boolean readCacheFlag,
			boolean writeCacheFlag) {
		if (TextUtils.isEmpty(cacheId)) {
			return;
		}
		mCacheLoadListener = listener;
		mDataCache = new DataCache(cacheId, mContext.getCacheDir(), mContext.getAssets(), useRawCache());
		mReadCacheFlag = readCacheFlag;
		mWriteCacheFlag = writeCacheFlag;
	}

	public void turnOffCache() {
		mDataCache = null;
		mCacheLoadListener = null;
		mReadCacheFlag = false;
		mWriteCacheFlag = false;
	}

	boolean needCacheData() {
		// 下面的条件必须全部满足
		return mDataCache != null && mWriteCacheFlag;
	}

	/**
	 * Reading needs the read flag, a DataCache and an existing entry.
	 */
	public boolean canUseCache() {
		return mReadCacheFlag && mDataCache != null && mDataCache.exist();
	}

	private void cacheDataIfNeed(String rawResult) {
		if (mDataCache == null) {
			return;
		}
		if (needCacheData()) {
			if (!useRawCache()) {
				mDataCache.save(rawResult);
			} else {
				// In raw mode the subclass writes its own data to the stream, which is then
				// closed; a null stream writes nothing.
				OutputStream os = mDataCache.getOutputStream();
				if (os != null) {
					writeStreamCache(os);
					try {
						os.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	/**
	 * When true and a cache file exists, request() delays the network task by TIME_INTERVAL.
	 */
	private boolean mParseNetDataDelayed = false;
	public void setParseNetDataDelayed(boolean delayed){
		this.mParseNetDataDelayed = delayed;
	}
	

	/**
	 * Loads the cache off the caller's thread. A text entry is passed through parseResult and a
	 * stream entry through readStreamCache; only a true result fires onCacheLoaded. A parse
	 * failure gives no callback at all, while a load failure gives onCacheFailed.
	 */
	private void useCacheIfCould() {
		if (mDataCache == null) {
			return;
		}
		if (canUseCache()) {
			CacheRequestTask task = new CacheRequestTask(mDataCache,
					new CacheRequestTask.OnCacheRequestListener() {

						@Override
						public void onSuccess(String toastMessage) {
							boolean isParsed = false;
							try {
								isParsed = parseResult(toastMessage);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (isParsed) {
								onCacheLoaded(true);
							}
						}

						@Override
						public void onFailed(int errorCode) {
							onCacheLoaded(false);
						}

						@Override
						public void onSuccess(InputStream is) {
							if (readStreamCache(is)) {
								onCacheLoaded(true);
							}
						}
					});
			task.execute();
		}
	}

	/**
	 * The listener is read when the runnable runs, so turnOffCache before then suppresses the
	 * callback.
	 */
	private void onCacheLoaded(final boolean successful) {
		if (mUseMainHandler) {
			getHandler().post(new Runnable() {
				public void run() {
					if (mCacheLoadListener != null) {
						if (successful) {
							mCacheLoadListener.onCacheLoaded(AbstractRequestor.this);
						} else {
							mCacheLoadListener.onCacheFailed();
						}
					}
				}
			});
		} else {
			if (mCacheLoadListener != null) {
				if (successful) {
					mCacheLoadListener.onCacheLoaded(AbstractRequestor.this);
				} else {
					mCacheLoadListener.onCacheFailed();
				}
			}
		}
	}

	public boolean isDataFromAsset() {
		return mIsDataFromAsset;
	}

	public void setDataFromAsset(boolean isDataFromAssert) {
		this.mIsDataFromAsset = isDataFromAssert;
	}
	/**
	 * Default stream hooks do nothing and return false, so raw caching needs both overridden;
	 * otherwise the sync load falls back to text.
	 */
	@Override
	public boolean writeStreamCache(OutputStream os) {
		return false;
	}
	@Override
	public boolean readStreamCache(InputStream is) {
		return false;
	}

	// --------------cache end--------------------//
	
	public String addCommonParam(){
		// Builds the "&key=value" fragment of device and app values. An exception stops it and
		// returns what was built so far.
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("&imei=").append(SystemVal.imei);
			// Here mt is fixed at "4"; the news-API variant takes SystemVal.MT.
			sb.append("&mt=").append("4");
			sb.append("&pid=").append(SystemVal.pid);
			sb.append("&sv=").append(SystemVal.versionName);
			sb.append("&osv=").append(SystemVal.firmwareVersion);
			// Free-text values are URL-encoded with the one-argument encode, which uses the
			// platform default charset.
			sb.append("&dm=").append(URLEncoder.encode(SystemVal.model));
			sb.append("&chl=").append(URLEncoder.encode(SystemVal.channel));
			sb.append("&nt=").append(SystemVal.nt);
			sb.append("&lan=").append(SystemVal.language);			
			sb.append("&identifier=").append(CommonLib.mCtx.getPackageName());
			sb.append("&supportad=").append(URLEncoder.encode(SystemVal.supportAd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Same as addCommonParam plus cuid and the stored "sid" preference, which is "" when unset.
	 */
	public String addNewsApiCommonParam() {
		// 通用参数拼装
		StringBuffer sb = new StringBuffer();
		try {
			sb.append("&imei=").append(SystemVal.imei);
			sb.append("&mt=").append(SystemVal.MT);
			sb.append("&pid=").append(SystemVal.pid);
			sb.append("&sv=").append(SystemVal.versionName);
			sb.append("&osv=").append(SystemVal.firmwareVersion);
			sb.append("&dm=").append(URLEncoder.encode(SystemVal.model));
			sb.append("&chl=").append(URLEncoder.encode(SystemVal.channel));
			sb.append("&nt=").append(SystemVal.nt);
			sb.append("&lan=").append(SystemVal.language);
			sb.append("&identifier=").append(CommonLib.mCtx.getPackageName());
			sb.append("&cuid=").append(URLEncoder.encode(SystemVal.cuid));
			sb.append("&sid=").append(PreferenceUtil.getString(mContext,"sid", ""));
			sb.append("&supportad=").append(URLEncoder.encode(SystemVal.supportAd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Signing switches and keys read by the URL filter; public, so callers may set them directly.
	 */
	public boolean mIsSign = false;
	public String mSN = "YOUR_SIGN_KEY";
	public String mNewsApiSN = "YOUR_NEWS_API_SIGN_KEY";
	public Boolean mIsSignForPay = false;
	public String mPayKey = "YOUR_PAY_KEY";

	public void setIsSign(boolean flag) {
		this.mIsSign = flag;
	}

	/**
	 * Signs the sorted sign parameters joined as "k=v&k=v", then "&key=" plus mSN, as uppercase
	 * MD5. Example: entries imei=1, mt=4 sign "imei=1&mt=4&key=K".
	 */
	public String getSign() {
		if (TextUtils.isEmpty(mSN))
			return "";
		String stringForSign = getSignParam();
		stringForSign += "&key=" + mSN;
		return "&sign=" + MD5Util.encode(stringForSign).toUpperCase();
	}
	
	/**
	 * Signs the text after the last "?" with the key appended directly, with no separator.
	 * Example: "api?a=1&b=2" signs "a=1&b=2" plus the key; with no "?" the whole URL is used.
	 */
	public String getNewsApiSign(String originUrl) {
		if (TextUtils.isEmpty(mNewsApiSN))
			return "";
		String stringForSign = originUrl.substring(originUrl.lastIndexOf("?") + 1);
		stringForSign += mNewsApiSN;
		return "&sign=" + MD5Util.encode(stringForSign).toUpperCase();
	}
	
	/**
	 * The signed text is a fixed prefix, the common parameters and the pay key; it does not depend
	 * on the request URL.
	 */
	public String getPaySign() {
		if (TextUtils.isEmpty(mPayKey))
			return "";
		String stringForSign = "act=1022&iv=1" + addCommonParam() + mPayKey;
		String sign = "&sign=" + MD5Util.encode(stringForSign).toUpperCase();
		return sign;
	}


	/**
	 * Sorted by lowercased key, so signing always joins entries in alphabetical order; entries
	 * stay between calls and a repeated key overwrites.
	 */
	private TreeMap<String, String> mTreeMap = new TreeMap<String, String>();

	/**
	 * An empty key or value is skipped, so empty device values are left out of the signature.
	 */
	public void addSignParam(String key, String value) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
			return;
		mTreeMap.put(key.toLowerCase(), value);
	}

	public void addDefaultParams() {
		addSignParam("imei", SystemVal.imei);
		addSignParam("mt", SystemVal.MT);
		addSignParam("pid", SystemVal.pid);
		addSignParam("sv", SystemVal.versionName);
		addSignParam("osv", SystemVal.firmwareVersion);
		addSignParam("dm", SystemVal.model);
		addSignParam("chl", SystemVal.channel);
		addSignParam("nt", SystemVal.nt);
		addSignParam("identifier", CommonLib.mCtx.getPackageName());
	}

	/**
	 * Adds the default values on every call, then joins the entries with "&" between them and none
	 * before the first.
	 */
	public String getSignParam() {
		StringBuffer sb = new StringBuffer();
		addDefaultParams();
		int i = 0;
		Set<Map.Entry<String, String>> set = mTreeMap.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> e = it.next();
			if (i == 0) {
				sb.append(e);
				i++;
			} else {
				sb.append(("&" + e));
			}
		}
		return sb.toString();
	}

	public void setSN(String sn) {
		mSN = sn;
	}

	
	/**
	 * Queue order given to WebRequestTask; LIFO unless changed.
	 */
	private WebRequestTask.RequestQueue mRequestQueue = WebRequestTask.RequestQueue.LIFO;

	public void setRequestQueue(WebRequestTask.RequestQueue queue) {
		mRequestQueue = queue;
	}

	public WebRequestTask.RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * Turning this off stops network results from being written to the cache even when write
	 * caching is on.
	 */
	public void setIsCacheDataList(boolean isCacheDataList) {
		this.isCacheDataList = isCacheDataList;
	}
}
