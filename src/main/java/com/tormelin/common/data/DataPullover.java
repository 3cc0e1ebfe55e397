/*
 * Fetches protocol data over HTTP GET or POST, builds a typed object from the response bytes by
 * reflection, writes successful responses to a cache file, and reads that file back with an age
 * check. The pullNdData, pullNdData4Post and pullCacheData methods each submit a
 * PriorityDataCallable to an executor. On a worker thread, that callable runs getNdData,
 * getNdData4Post or getCacheData and posts an Enta message, which handleMessage turns into a call
 * on the listener carried inside the Enta. getNdDataPath builds cache file paths from the account,
 * protocol, tag, flag fields and parameters. mDownloadSessionId is written by connection callbacks
 * on worker threads and read by cancel() to stop the running download.
 */
package com.tormelin.common.data;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.executor.PriorityCallable;
import com.tormelin.common.executor.PriorityConst;
import com.tormelin.common.executor.PriorityHelper;
import com.tormelin.common.executor.PriorityManager;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.HttpPostDownloadUtils;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdResultData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ResponseInterceptor;
import com.tormelin.netprotocol.SuperByteNdData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.syncdata.UploadHelper;
import com.tormelin.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Runs network and cache pulls on priority executors and delivers results on this handler's
 * looper. MSG_PULL_DATA goes to onPulled and MSG_ON_ERROR to onError. Nothing is delivered once
 * destroy() has run.
 */
public class DataPullover extends Handler implements
		PullConstant, PriorityConst {

	/** 存储位置 */
	public final static String PATH_TEMP = "temp/";
	/** 格式 */
	public final static String PATH_FORMAT_DATA = "temp/%1$s.dat";
	/**
	 * Ten minutes in milliseconds (600000). This is the cache lifetime for QT and for the
	 * one-argument isOverdue.
	 */
	private static final int PULL_QT_EXPIRED_TIME = 1000 * 60 * 10;

	/** 任务优先级 */
	private final int priority;
	/**
	 * Set only by destroy() and cleared only by init(), which runs solely from the constructors.
	 * Once destroyed, an instance stays destroyed.
	 */
	private boolean hasDestroy;
	/**
	 * Holds the id of the latest connected download and is reset to -1 after each handled message.
	 * Before the first reset it keeps the int default 0, which cancel() treats as an active
	 * session.
	 */
	private int mDownloadSessionId ;
	
	/**
	 * Only QT and ACT pass checkCondition and newInstanceByClass. DOM yields result code -103
	 * online and a null object from the cache.
	 */
	public enum Protocol {
		QT,
		ACT,
		DOM
	};

	/**
	 * Passed through unchanged to the listener. Every public field is folded into the cache key by
	 * getNdDataPath, and pullCacheData writes the overdue result into isOverdue.
	 */
	public static class PullFlag{
		public int flag;
		/** 判断数据是否超时 */
		public boolean isOverdue;

		public PullFlag(int flag) {
			this.isOverdue = false;
			this.flag = flag;
		}
	}

	/**
	 * Message payload for handleMessage. The first constructor carries parsed data and leaves
	 * resultCode at 0; the second carries an error code with null data. pullCacheData also reports
	 * errors through the first constructor with null data, so those errors arrive with code 0.
	 */
	public static class Enta<O> {
		public int tag;
		public int resultCode;
		public Protocol protocol;
		public OnPullDataListener<O> pullDataListener;
		public O ndData;
		public PullFlag flag;
		
		public Enta(Protocol protocol, int tag,
				O ndData, PullFlag flag,
				OnPullDataListener<O> pullDataListener) {
			super();
			this.tag = tag;
			this.protocol = protocol;
			this.ndData = ndData;
			this.flag = flag;
			this.pullDataListener = pullDataListener;
		}

		public Enta(Protocol protocol, int tag, int resultCode,
				PullFlag flag, OnPullDataListener<O> pullDataListener) {
			super();
			this.tag = tag;
			this.protocol = protocol;
			this.resultCode = resultCode;
			this.flag = flag;
			this.pullDataListener = pullDataListener;
		}

	}
	  /**
	   * Carries the listener from submission to the moment a result is posted. After destroy()
	   * clears it, getPullDataListener returns null, so any Enta built afterwards is dropped by
	   * handleMessage.
	   */
	  public static abstract class PriorityDataCallable<O> extends
	  	PriorityCallable<O>{

		private OnPullDataListener<O> pullDataListener;

		public PriorityDataCallable(int mPriority, int kind,
				OnPullDataListener<O> pullDataListener) {
			super(mPriority, kind);
			this.pullDataListener = pullDataListener;
		}
		
		public OnPullDataListener<O> getPullDataListener() {
			return pullDataListener;
		}
		
		@Override
		public void destroy() {
			super.destroy();
			pullDataListener = null;
		}
	}
	
	/**
	 * Delivers results on the given looper instead of the looper of the constructing thread.
	 */
	public DataPullover(Looper loop) {
		super(loop);
		priority = PriorityManager.getInstance().getDataPriority();
		init();
	}
	
	/**
	 * Binds to the looper of the constructing thread, so that thread must already have a looper.
	 */
	public DataPullover() {
		priority = PriorityManager.getInstance().getDataPriority();
		init();
	}
	
	private void init(){
		hasDestroy=false;
	}
	
	/**
	 * Marks this instance destroyed and removes the cache and data tasks registered under its
	 * priority. Messages already queued stay in the queue, but handleMessage skips their listeners
	 * because of the flag.
	 */
	public void destroy(){
		try {
			hasDestroy=true;
			PriorityHelper.getInstance().removeCacheTask(priority);
			PriorityHelper.getInstance().removeDataTask(priority);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 直接获取在线数据
	 */
	public final <T> T getNdData(Protocol protocol, int tag, String url,
			Class<T> clazz) {
		// Without a callable, the posted Enta has no listener, so the caller receives the result
		// only as the return value.
		return getNdData(protocol, tag, url, clazz, null, null, null);
	}

	/**
	 * 根据数据创建实体对象
	 */
	public <T> T newInstanceClass(Class<T> clazz, byte[] data)
			throws Exception {
		// A class name containing "$" is treated as nested and built through a (ProtocolData,
		// byte[]) constructor, with the ProtocolData singleton as the first argument. Any other
		// class needs a (byte[]) constructor. Reflection failures propagate to the caller, and
		// every built object passes through ResponseInterceptor.
		T t = null;
		if (clazz.getName().contains("$")) {
			t = clazz.getConstructor(ProtocolData.class, byte[].class)
					.newInstance(ProtocolData.getInstance(), data);
		} else {
			t = clazz.getConstructor(byte[].class).newInstance(new Object[] {
				data
			});
		}
		ResponseInterceptor.intercept(t);
		return t;
	}

	/**
	 * 拉去在线数据根据{@link Protocol}的协议方式，根据NdData的byte[]数据克隆对应的实体类
	 */
	public <T> T getNdData(Protocol protocol, int tag, String url,
			Class<T> clazz, PullFlag flag, String destFileName,
			PriorityDataCallable<T> call) {
		// Stays -104 when the url is empty or clazz is null. Otherwise it takes checkCondition's
		// 0, -103 or -100, becomes -100 when the download returns no bytes, and becomes -108 when
		// parsing the response throws.
		int resultCode = -104;
		T t = null;
		byte[] bytes = null;

		if (!TextUtils.isEmpty(url) && clazz != null) {
			resultCode = checkCondition(protocol);
		}

		if (resultCode == 0) {
			// The URL is signed before the request, and the signed form is the one downloaded.
			url = NetWriter.finalSign(url);
			// This blocks the calling thread until the download ends. The connect callback records
			// the session id so that cancel() can stop the download midway.
			bytes = DownloadHelper.getHttpGetDownloadUtils().getByteArrays(url,-1,new DownloadFactory.OnHttpConnectListener() {
				
				@Override
				public void onConnected(int id) {
					mDownloadSessionId = id; 
				}
			});

			// A null or zero-length response becomes result code -100, the same code as having no
			// network.
			if (bytes != null && bytes.length > 0) {
				try{
					t = newInstanceClass(clazz, bytes);

					if (!TextUtils.isEmpty(destFileName)) {
						// 只缓存json协议的类并且是成功的
						boolean isCache = (t instanceof BaseNdData && ((BaseNdData) t).resultState == 10000);
						// ACT协议中不缓存没有更新间隔的数据
						isCache = isCache&& !(protocol == Protocol.ACT&& t instanceof SuperByteNdData&& ((SuperByteNdData) t).nextUpdateTimeSpan <= 0);
						// Only a BaseNdData with resultState 10000 is cached. Under ACT the object
						// must also be a SuperByteNdData with nextUpdateTimeSpan above 0, so an
						// ACT response with a span of 0 is parsed and delivered but never written
						// to the cache.
						if (isCache) {
							PullHelper.asyncSaveNdData(bytes, destFileName);
						}
					}

					// On success the data is both posted to the listener and returned to the
					// caller.
					Enta<T> enta = new Enta<T>(protocol, tag, t, flag,
							call != null ? call.getPullDataListener() : null);
					obtainMessage(MSG_PULL_DATA, enta).sendToTarget();
				}catch (Exception e) {
					// 遇到CLASS转化没有对应的获取得不到错误码
					resultCode = -108;
					e.printStackTrace();
				}
				
			} else {
				resultCode = -100;
			}
		}
		
		// Every nonzero code posts MSG_ON_ERROR. With -108, t is still returned if the failure
		// came after parsing, for example during the cache save.
		if (resultCode != 0) {
			Enta<T> enta = new Enta<T>(protocol, tag, resultCode, flag,
					call != null ? call.getPullDataListener() : null);
			obtainMessage(MSG_ON_ERROR,enta).sendToTarget();
		}

		return t;
	}

	/**
	 * 获取在线数据，POST方式
	 */
	public <T> T getNdData4Post(Protocol protocol, int tag, String url,
			Class<T> clazz, PullFlag flag, String destFileName,
			PriorityDataCallable<T> call, byte[] body) {
		// Passes converType -1 to the download call.
		return getNdData4Post(protocol, tag, url, clazz, flag, destFileName, call, body, -1);
	}
	
	/**
	 * 获取在线数据，POST方式
	 */
	public <T> T getNdData4Post(Protocol protocol, int tag, String url,
			Class<T> clazz, PullFlag flag, String destFileName,
			PriorityDataCallable<T> call, byte[] body,int converType) {
		int resultCode = -104;
		T t = null;
		byte[] bytes = null;
		if (!TextUtils.isEmpty(url) && clazz != null) {
			resultCode = checkCondition(protocol);
		}
		if (resultCode == 0) {
			// The request body and the upload HTTP properties are set on the POST utility before
			// the request is sent.
			HttpPostDownloadUtils downloadUtils =(HttpPostDownloadUtils) DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.post);
			downloadUtils.setUploadBytesData(body);
			downloadUtils.setHttpProperties(UploadHelper.getUploadHttpProperty());
			bytes = downloadUtils.getByteArrays(NetWriter.finalSign(url),converType ,new DownloadFactory.OnHttpConnectListener() {
				
				@Override
				public void onConnected(int id) {
					mDownloadSessionId = id;
				}
			});
			if (bytes != null && bytes.length > 0) {
				try{
					t = newInstanceClass(clazz, bytes);
					// Unlike the GET path, this caches any BaseNdData with resultState 10000
					// without checking an ACT update span.
					if (!TextUtils.isEmpty(destFileName)) {
						// 只缓存json协议的类并且是成功的
						boolean isCache = (t instanceof BaseNdData && ((BaseNdData) t).resultState == 10000);
						if (isCache) {
							PullHelper.asyncSaveNdData(bytes, destFileName);
						}
					}
					Enta<T> enta = new Enta<T>(protocol, tag, t, flag,
							call != null ? call.getPullDataListener() : null);
					obtainMessage(MSG_PULL_DATA, enta).sendToTarget();
				}catch (Exception e) {
					// 遇到CLASS转化没有对应的获取得不到错误码
					resultCode = -108;
					e.printStackTrace();
				}
				
				
			} else {
				resultCode = -100;
			}
		}
		if (resultCode != 0) {
			Enta<T> enta = new Enta<T>(protocol, tag, resultCode, flag,
					call != null ? call.getPullDataListener() : null);
			obtainMessage(MSG_ON_ERROR,enta).sendToTarget();
		}
		
		return t;
	}
	
	/**
	 * 拉取在线数据并且进行缓存
	 * 
	 * @param protocol
	 *            数据获取方式：{@link Protocol}
	 * @param clazz
	 *            数据类
	 * @param destFileName
	 *            缓存文件名称
	 * @param listener
	 *            数据回调
	 * @param using
	 *            是否强制拉取在线数据
	 * @return Future<?>
	 */
	public <T> Future<?> pullNdData(final Protocol protocol, final int tag,
			final String url, final Class<T> clazz, final PullFlag pullFlag,
			final String destFileName,
			final OnPullDataListener<T> listener, final boolean using) {

		// Runs on the data executor with kind 1. The cached copy is delivered without a network
		// call only while it is fresh and using is false.
		return PriorityHelper.getInstance().getDataExecutor()
				.submit(new PriorityDataCallable<T>(priority, 1,
						listener) {

					@Override
					public T call() throws Exception {

						// 计算cache文件是否超時
						T cacheData = getCacheData(protocol, clazz,
								destFileName);
						// needPull stays true when there is no cache, so a missing or unparsable
						// cache file always leads to a network fetch.
						boolean needPull = true;
						if (null != cacheData) {
							// Lifetime in milliseconds. ACT uses nextUpdateTimeSpan seconds times
							// 1000 (300 gives 300000), QT uses 600000, and anything else stays 0.
							long timeNow = 0;
							//处理ACT协议
							if (protocol == Protocol.ACT) {
								if( cacheData instanceof SuperByteNdData ){
									SuperByteNdData ndData = (SuperByteNdData) cacheData;
									if (ndData.nextUpdateTimeSpan > 0) {
										// 以秒为单位
										timeNow = ndData.nextUpdateTimeSpan * 1000;
									}
								}
							}else if (protocol == Protocol.QT) {
								// 10分钟
								timeNow = PULL_QT_EXPIRED_TIME;
							}

							boolean isOverdue = isOverdue(destFileName, timeNow);
							needPull = using || isOverdue;
							// A lifetime of 0 deletes the cache file. Because any existing file's
							// age is at least 0, isOverdue is then true and the data is always
							// fetched again. Only a fresh cache that is not forced posts the
							// cached copy and skips the network.
							if (timeNow == 0) {
								File tmp = new File(destFileName);
								tmp.delete();
							}else if(!needPull){
								// 在没有要求重新拉取数据的请求下只回调数据（数据没有超过时间的情况）
								obtainMessage(MSG_PULL_DATA,new Enta<T>(protocol, tag, cacheData,
										pullFlag, getPullDataListener())).sendToTarget();
							}
						}
						// A stale or forced pull posts nothing from the cache. The fetch posts its
						// own success or error message, and a failed fetch returns null even when
						// a stale cached copy exists.
						return needPull ? getNdData(protocol, tag, url, clazz,
								pullFlag, destFileName, this) : cacheData;
					}

				});
	}
	
	/**
	 * 拉取在线数据并且进行缓存
	 * 
	 * @param protocol
	 *            数据获取方式：{@link Protocol}
	 * @param clazz
	 *            数据类
	 * @param destFileName
	 *            缓存文件名称
	 * @param listener
	 *            数据回调
	 * @param body 请求的请求参数
	 * @return Future<?>
	 */
	public <T> Future<?> pullNdData4Post(final Protocol protocol, final int tag,
			final String url, final Class<T> clazz, final PullFlag pullFlag,
			final String destFileName, final OnPullDataListener<T> listener, final byte[] body) {
		return PriorityHelper.getInstance().getDataExecutor()
				.submit(new PriorityDataCallable<T>(priority, 1,
						listener) {
					@Override
					public T call() throws Exception {
						return getNdData4Post(protocol, tag, url, clazz, pullFlag, destFileName, this, body);
					}
				});
	}
	
	/**
	 * @param listener
	 *            数据回调
	 * @return Future<?>
	 */
	public final Future<?> pullResult(final int tag, final String url,
			final PullFlag pullFlag, OnPullDataListener<NdResultData> listener) {
		// Passes no cache file and forces a pull (using is true), so the result always comes from
		// the network.
		return pullNdData(Protocol.QT, tag, url, NdResultData.class, pullFlag,
				null, listener, true);
	}

	/**
	 * Returns null if any step throws, including reflective field access.
	 */
	public String getNdDataPath(Protocol protocol, int tag, PullFlag flag,
			ContentValues params, Class<?> clazz) {
		String key = null;
		try {
			// The key is the account, protocol name, tag, a version marker, the class's super
			// version, the flag and the parameters, concatenated. Changing any of these inputs
			// gives a different path, so files written under the old key are no longer found.
			StringBuilder temp = new StringBuilder();
			temp.append(Utils.getAccount());
			temp.append("");
			temp.append(protocol.name());
			temp.append(tag);
			// ver == 包版本号
			temp.append("ver").append("=").append(106);
			temp.append("superver").append("=")
					.append(PullHelper.getSuperVersion(clazz));
			// flag.flag is appended once as a bare value and again as "flag=" with the rest of the
			// public fields. Because isOverdue is one of those fields, a flag that pullCacheData
			// marked overdue produces a different path.
			if (flag != null) {
				temp.append(flag.flag);
				Field[] fields = flag.getClass().getFields();

				if (fields != null && fields.length > 0) {

					for (Field field : fields) {
						temp.append(field.getName());
						temp.append("=");
						Class<?> type = field.getType();
						if (type == int.class) {
							temp.append(field.getInt(flag));
						} else if (type == long.class) {
							temp.append(field.getLong(flag));
						} else if (type == float.class) {
							temp.append(field.getFloat(flag));
						} else if (type == char.class) {
							temp.append(field.getChar(flag));
						} else if (type == boolean.class) {
							temp.append(field.getBoolean(flag));
						} else {
							temp.append(field.get(flag));
						}
					}
				}
			}

			if (params != null && params.size() > 0) {
				for (Map.Entry<String, Object> paramEntry : params.valueSet()) {
					if (paramEntry == null)
						continue;
					String name = paramEntry.getKey();
					Object value = paramEntry.getValue();

					// The nickname parameter, empty names and null values are left out of the key.
					if (TextUtils.isEmpty(name) || name.equals("nickname")
							|| value == null)
						continue;

					temp.append(name);
					temp.append("=");
					temp.append(value);
					temp.append(", ");
				}
			}
			// The key string is hashed with md5 into "temp/<hash>.dat" and then resolved to an
			// absolute storage path.
			key = String.format(PATH_FORMAT_DATA, Utils.md5(temp.toString()));
			key = StorageUtils.getAbsolutePathIgnoreExist(key);

		} catch (Exception e) {
			e.printStackTrace();
			key = null;
		}

		return key;
	}

	/**
	 * 获取本地缓存的数据
	 * 
	 * @param protocol
	 *            数据获取方式：{@link Protocol}
	 * @param clazz
	 *            数据类
	 * @param destFileName
	 *            缓存文件名称
	 * @return
	 */
	public <T> T getCacheData(Protocol protocol, Class<T> clazz,
			String destFileName) {
		T ndData = null;
		// Returns null for a null protocol or class, for an empty or missing file, and for bytes
		// that fail to parse, because newInstanceByClass swallows the exception.
		if (protocol != null && clazz != null) {
			byte[] bytes = PullHelper.getNdData(destFileName);
			if (bytes != null && bytes.length > 0) {
				ndData = newInstanceByClass(protocol, clazz, bytes);
			}
		}
		return ndData;
	}

	/**
	 * 拉取缓存数据
	 * 
	 * @param protocol
	 *            {@link Protocol}获取数据的模式
	 * @param clazz
	 *            需要克隆的实体类型{@link Class}
	 * @param pullFlag
	 *            拉取时标记
	 * @param destFileName
	 *            本地缓存文件
	 * @param using
	 *            是否使用过期缓存
	 * @return
	 */
	public <T> Future<?> pullCacheData(final Protocol protocol, final int tag,
			final Class<T> clazz, final PullFlag pullFlag,
			final String destFileName, final boolean using,
			final OnPullDataListener<T> listener) {

		// Runs on the cache executor with kind 2 and never touches the network.
		return PriorityHelper.getInstance().getCacheExecutor()
				.submit(new PriorityDataCallable<T>(priority, 2,
						listener) {

					@Override
					public T call() throws Exception {
						// 计算cache文件是否超時
						T cacheData = getCacheData(protocol, clazz,
								destFileName);
						boolean isOverdue = false;
						if (null != cacheData) {
							long timeNow = 0;
							if (protocol == Protocol.ACT) {
								// Under ACT the cached object is cast without a type check, so it
								// must be a SuperByteNdData. Otherwise call() throws the
								// ClassCastException into the Future and posts no message.
								SuperByteNdData ndData = (SuperByteNdData) cacheData;
								// 以秒为单位
								if (ndData.nextUpdateTimeSpan > 0) {
									timeNow = ndData.nextUpdateTimeSpan * 1000;
								}
							} else if (protocol == Protocol.QT) {
								// 10分钟
								timeNow = PULL_QT_EXPIRED_TIME;
							}
							// DOM keeps a lifetime of 0, so any cached file for it counts as
							// overdue. The outcome is written into the caller's PullFlag before
							// the message is posted.
							isOverdue = isOverdue(destFileName, timeNow);
							if (pullFlag != null) {
								pullFlag.isOverdue = isOverdue;
							}
							
							// Stale data with using false is reported through MSG_ON_ERROR with
							// null data and result code 0. With using true, stale data is
							// delivered as a success.
							if (isOverdue && !using) {
								// 超时
								obtainMessage(MSG_ON_ERROR,new Enta<T>(
										protocol, tag, null, pullFlag,
										getPullDataListener())).sendToTarget();
							} else {
								obtainMessage(MSG_PULL_DATA,new Enta<T>(
										protocol, tag, cacheData, pullFlag,
										getPullDataListener())).sendToTarget();
							}

						} else {
							// A missing or unparsable cache is also reported as an error with code
							// 0, so the listener cannot tell it apart from a stale cache by code.
							obtainMessage(
									MSG_ON_ERROR, new Enta<T>(protocol,
											tag, null, pullFlag,
											getPullDataListener()))
									.sendToTarget();
						}
						// Returns null exactly when stale data was rejected. Otherwise it returns
						// the cached object, which is null if there was no cache.
						return isOverdue && !using ? null : cacheData;
					}

				});
	}
	

	/**
	 * 根据不同的协议协二进制流转化成不同的实体类
	 * 
	 * @param protocol
	 *            {@link Protocol}的协议获取方式
	 * @param clazz
	 *            需要克隆的实体类
	 * @param bytes
	 *            协议数据
	 * @return 实体类对象
	 */
	private <T> T newInstanceByClass(Protocol protocol, Class<T> clazz,
			byte[] bytes) {
		T ndData = null;
		try {
			if (null != protocol && null != clazz) {
				// DOM has no case here, so it leaves the result null.
				switch (protocol) {
				case QT:
				case ACT:
					ndData = newInstanceClass(clazz, bytes);
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ndData;
	}

	/**
	 * Runs on the handler's looper. Exceptions thrown by the listener are caught so that one
	 * failing callback does not stop the message loop.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PULL_DATA:
			if (msg.obj != null
					&& msg.obj instanceof Enta) {
				Enta enta = (Enta) msg.obj;
				if (enta.pullDataListener != null&&!hasDestroy) {
					try {
						enta.pullDataListener.onPulled(enta.tag,
								enta.ndData, enta.flag);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The session id is reset after every result message, even when the listener was
			// skipped. A later cancel() then has no download to stop.
			mDownloadSessionId = -1 ;
			break;
		case MSG_ON_ERROR:
			if (msg.obj != null
					&& msg.obj instanceof Enta) {
				Enta enta = (Enta) msg.obj;
				if (enta.pullDataListener != null&&!hasDestroy) {
					try{
						enta.pullDataListener.onError(enta.tag,
								enta.resultCode, enta.flag);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			mDownloadSessionId = -1 ;
			break;
		}
	}

	/**
	 *	结束
	 */
	public void finish() {
		// Same effect as cancel().
		cancel();
	}
	
	/**
	 * 取消
	 */
	public void cancel() {
		// Aborts the active download, then drops result messages not yet delivered.
		// MSG_UPDATE_DATA is removed as well.
		if(mDownloadSessionId!=-1){
			// Only the most recently connected session is cancelled.
			DownloadFactory.cancelDownload(mDownloadSessionId);
		}
		removeMessages(MSG_ON_ERROR);
		removeMessages(MSG_PULL_DATA);
		removeMessages(MSG_UPDATE_DATA);
	}

	/**
	 * 释放
	 */
	public void release() {
		// Same effect as cancel().
		cancel();
	}

	/**
	 * 文件缓存超过10分钟
	 * 
	 * @param destFileName
	 * @return
	 */
	public final boolean isOverdue(String destFileName){
		// Uses the 10-minute QT lifetime.
		return isOverdue(destFileName, PULL_QT_EXPIRED_TIME);
	}
	
	/**
	 * 判断文件是否超过设置
	 * 
	 * @param destFileName
	 * @param valueTime
	 * @return
	 */
	public boolean isOverdue(String destFileName, long valueTime) {
		// An empty name or a missing file counts as overdue. Otherwise the file is overdue when
		// its age is at least valueTime: a file modified 5 minutes ago is fresh against 600000 ms
		// and overdue against 240000 ms.
		boolean isOverdue = true;
		if (!TextUtils.isEmpty(destFileName)) {
			File tmp = new File(destFileName);
			
			isOverdue = !tmp.exists()
					|| (System.currentTimeMillis() - tmp.lastModified() >= valueTime);
			
		}
		return isOverdue;
	}
/**
 * 检测是否联网
 * @param protocol
 * @return 0表示正常
 */
	public static int checkCondition(Protocol protocol){
		int code = 0;
		// The protocol is checked before the connection, so DOM returns -103 even when offline.
		if (protocol != Protocol.ACT && protocol != Protocol.QT) {
			// 协议类型不匹配
			code = -103;
		} else if (!DownloadHelper.isConnected()) {
			// 未联网
			code = -100;
		}
		return code;
	}
}
