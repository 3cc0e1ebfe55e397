/*
 * Static helpers handle chapter purchasing. They look up which chapters of a book were bought,
 * send single and batch purchase and price-check requests, and turn each reply into a
 * ResultMessage: 10000 on success, -90 when there is no reply, -20 for an empty request, and -12
 * for any other server state. Bought chapter ids live in PaymentInfo and are fetched from the
 * server only when that cache is missing or expired, or when a refresh is forced.
 * PurchaseAsyncTask runs a purchase off the main thread. DownloadAsyncTask takes ResultMessages
 * carrying a URL and either unzips the download or passes the URL to a PaymentFlowCallBack, and
 * both tasks report through that callback.
 */
package com.tormelin.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dravonia.lib.R;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.browser.compressfile.ZIPCompressFile;
import com.tormelin.changdulib.util.URLEncoder;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.Utils;
import com.tormelin.zone.novelzone.ROBookChapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PaymentFlowHelper {

	// 获取购买章节信息
	public static Set<String> parsePurchaseCharpters(
			final PaymentEntity paymentEntity) {
		// Only resource type 5 is looked up, and always with the cache bypassed. Any other type, a
		// null entity or any exception gives an empty set, never null.
		Set<String> purgedIdsSet = new HashSet<String>();
		if (paymentEntity != null
				&& paymentEntity.getResourceType() == 5) {
			try {
				purgedIdsSet.addAll(PaymentFlowHelper.parsePurchaseCharpters(
						null, paymentEntity.getEntityId4String(),
						paymentEntity.getBookType(), true));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return purgedIdsSet;
	}

	// 获取购买章节信息，forceRefresh为false时优先使用有效缓存
	public static Set<String> parsePurchaseCharpters(String iImgs,
			final String bookId, int bookType, final boolean forceRefresh)
			throws Exception {
		// A cache hit returns PaymentInfo's own stored set, so callers that add to it change the
		// cache. On a miss, hasPaymentInfo stores an empty placeholder stamped now, so any call
		// within the next four hours returns that placeholder without contacting the server, even
		// if the fetch below fails.
		if (!forceRefresh && PaymentInfo.hasPaymentInfo(bookId)) {
			return PaymentInfo.getBookPayInfo(bookId);
		}
		Set<String> purgedIdsSet = new HashSet<String>();
		// When offline, when the stream is null, when the reply state is not 10000 or when reading
		// throws IOException, the result is a fresh empty set and the placeholder is left as is.
		// Other exceptions propagate to the caller.
		if (DownloadHelper.isConnected()) {
			NetWriter netWriter = new NetWriter();
			netWriter.append("BookId", bookId);
			String url = netWriter.url(20005);
			InputStream inputStream = DownloadHelper
					.getDownloadUtils(DownloadFactory.HttpType.get)
					.getInputStream(url, -1);
			if (inputStream != null) {
				try {
					byte[] bytes = CDLUtil.readInputStream(inputStream);
					ProtocolData protocolData = ProtocolData.getInstance();
					ProtocolData.GetBuyChaptersInfoResponse bookImgsResponse = protocolData.new GetBuyChaptersInfoResponse(
							bytes);
					if (bookImgsResponse.resultState == 10000) {
						for (Long item : bookImgsResponse.items) {
							// Ids are kept as decimal strings, e.g. 1024L becomes "1024", which is
							// the form isPurchasedChapter compares with chapter and item ids.
							purgedIdsSet.add("" + item.longValue());
						}
						// Replaces the placeholder with this set and starts a new four-hour
						// window; the set returned below is the cached instance.
						PaymentInfo.setBookPayInfo(bookId, purgedIdsSet,
								true);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return purgedIdsSet;
	}

	private final static String TAG = "PaymentFlowHelper";

	// 请求购买总额度
	public static ResultMessage sumPurchase(String params,
			boolean isReGetData) {
		// -90 stands when the protocol 20004 request gets no reply. A reply's own resultState
		// replaces it.
		ResultMessage rm = new ResultMessage(-90);
		DataPullover pullover = new DataPullover(Looper.getMainLooper());
		ProtocolData.MultiBuyCheckResponse response = pullover.getNdData(
				DataPullover.Protocol.ACT, 20004,
				params, ProtocolData.MultiBuyCheckResponse.class);
		if (response != null) {
			rm = new ResultMessage(response.resultState);
			// A reply with an item takes its message, link and tips flag; without one only errMsg
			// is used.
			if(response.item!=null){
				rm.setDescription(response.item.message);
				rm.setHrefUrl(response.item.href);
				rm.setNeedTips(response.item.needTips);
			}else{
				rm.setDescription(response.errMsg);
			}
			
		}
		// Balance fields are copied only when isReGetData is set. For state 10011, errMsg
		// overrides any item message set above, and 10003 is only logged.
		if (isReGetData && response != null) {
			if (response.resultState == 10011) {
				rm.setDescription(response.errMsg);
			}
			rm.imgUrl = response.imgUrl;
			rm.linkUrl = response.linkUrl;
			rm.money = response.money;
			rm.giftMoney = response.giftMoney;
			rm.need = response.need;
			if (response != null
					&& response.resultState == 10003) {
				Log.e(TAG, "sumPurchase reglogin");
			}
		}
		return rm;
	}
	
	public static ResultMessage purchase(String params, byte[] button, boolean isReGetData){
		ResultMessage rm = new ResultMessage(-90);
		// An empty params string gives -20 without any request, and a missing reply gives -90.
		// Otherwise the protocol 20003 batch reply is decoded by purchase(MultiBuyResponse).
		if (!TextUtils.isEmpty(params)) {
			DataPullover pullover = new DataPullover(Looper.getMainLooper());
			ProtocolData.MultiBuyResponse response = pullover.getNdData(
					DataPullover.Protocol.ACT, 20003,
					params, ProtocolData.MultiBuyResponse.class);
			if (response != null) {
				rm = purchase(response);
				if (isReGetData) {
					if (response != null
							&& response.resultState == 10003) {
						Log.e(TAG, "sumPurchase reglogin");
					}
				}
			}
		} else {
			rm = new ResultMessage(-20);
		}
		return rm;
		
	}

	public static ResultMessage purchase(ProtocolData.MultiBuyResponse response) {
		// Yields 10000 with a map from item id to download URL, -12 carrying the server state as
		// text plus errMsg, or -90 for a null reply. An exception inside the loop is only printed,
		// so the message keeps whatever was filled in before it.
		ResultMessage rm = new ResultMessage(-90);
		if (response != null) {
			try {
				if (response.resultState == 10000) {
					rm = new ResultMessage(10000);// 表示成功
					rm.setDownloadcount(response.downloadCount);
					rm.setBatchMessage(response.errMsg);
					ArrayList<ProtocolData.MultiBuyItem> list = response.items;
					if (list != null && list.size() > 0) {
						for (ProtocolData.MultiBuyItem item : list) {
							if (item != null) {
								// An item id of exactly three underscore-separated parts is keyed
								// by its last part, e.g. "a_b_c" gives "c"; any other shape keeps
								// the whole id.
								String[] temp = item.itemId.split("_");
								String itemId = item.itemId;
								if (temp.length == 3) {
									itemId = temp[2];
								}
								String url = item.downloadUrl;
								// Items with no id or no URL are skipped, so the map can hold
								// fewer entries than the reply.
								if (!TextUtils.isEmpty(itemId)
										&& !TextUtils.isEmpty(url)) {
									// Only the file name between the last slash and the last dot
									// is encoded. This needs a slash past index 0 and a dot after
									// it; otherwise the URL stays as is. For "files/my book.zip",
									// if the encoder yields "my+book", the URL becomes
									// "files/my%20book.zip".
									int startIndex = url.lastIndexOf("/");
									int endIndex = url.lastIndexOf(".");
									if (startIndex > 0 && endIndex > startIndex) {
										String filenameTemp = url.substring(
												startIndex + 1, endIndex);
										filenameTemp = URLEncoder.encode(
												filenameTemp, "utf-8");
										filenameTemp = filenameTemp.replace(
												"+", "%20"); // 避免URLEncoder将空格编译成+
										url = (new StringBuilder(url.substring(0,
												startIndex + 1))).append(
												filenameTemp).append(
												url.substring(endIndex)).toString();
									}
									rm.putUrl(itemId, url);
								}
							}
						}
					}
				} else {
					// 失败
					rm = new ResultMessage(-12,
							response.resultState + "", response.errMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rm;
	}

	// 添加已购买章节
	public static void addPurchaseCharpter(String bookId, int bookType,
			String... items) {
		// Null or empty varargs do nothing; otherwise the array is wrapped as a list and passed
		// on.
		if (items != null && items.length > 0) {
			addPurchaseCharpter(bookId, bookType, Arrays.asList(items));
		}
	}

	// 添加已购买章节
	public static void addPurchaseCharpter(String bookId, int bookType,
			Collection<String> items) {
		if (!TextUtils.isEmpty(bookId) && items != null && !items.isEmpty()) {
			try {
				Set<String> bookBuyedSet = parsePurchaseCharpters(null, bookId,
						bookType, false);
				// The identity check tells whether the set is the cached instance. If so, the
				// items are added in place and the entry keeps its old save time. Otherwise the
				// fetch failed and returned a fresh empty set, so a new set holding only these
				// items is stored, which restarts the four-hour window.
				if (bookBuyedSet != null
						&& bookBuyedSet == PaymentInfo.getBookPayInfo(bookId)) {
					bookBuyedSet.addAll(items);
				} else {
					bookBuyedSet = new HashSet<String>();
					bookBuyedSet.addAll(items);
					PaymentInfo.setBookPayInfo(bookId, bookBuyedSet, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 检测章节是否已经购买
	public static boolean isPurchasedChapter(String bookId, int bookType,
			ROBookChapter chapter) {
		// Matches when the cached or fetched set holds either the chapter id or the item id. A
		// cache miss can trigger a blocking network fetch. A null chapter, an empty set or any
		// exception gives false.
		boolean exit = false;
		try {
			Set<String> bookBuyedSet = parsePurchaseCharpters(null, bookId,
					bookType, false);
			if (chapter != null && bookBuyedSet != null
					&& !bookBuyedSet.isEmpty()) {
				if (bookBuyedSet.contains(chapter.getChapterId())
						|| bookBuyedSet.contains(chapter.getItemId())) {
					exit = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exit;
	}

	/**
	 * Single purchase over protocol 20002. Success gives 10000 with the rewritten download URL if
	 * any, the resource type and the server message. Any other state gives -12 with the state as
	 * text and errMsg, plus balance fields when isReGetData is set. An empty cmd or no reply
	 * leaves -90, and any exception gives a bare -12.
	 */
	public static ResultMessage purchase(String cmd, boolean isReGetData) {
		ResultMessage rm = new ResultMessage(-90);
		if (!TextUtils.isEmpty(cmd)) {
			DataPullover pullover = new DataPullover(Looper.getMainLooper());
			ProtocolData.BuyResponse response = pullover.getNdData(DataPullover.Protocol.ACT,
					20002, cmd, ProtocolData.BuyResponse.class);
			if (response != null) {
				try {
					if (response.resultState == 10000) {
						rm = new ResultMessage(10000);// 表示成功
						String url = response.downloadUrl;
						if (!TextUtils.isEmpty(url)) {
							rm = new ResultMessage(10000);

							// Same file-name encoding as in the batch purchase above.
							int startIndex = url.lastIndexOf("/");
							int endIndex = url.lastIndexOf(".");
							if (startIndex > 0 && endIndex > startIndex) {
								String filenameTemp = url.substring(
										startIndex + 1, endIndex);
								filenameTemp = URLEncoder.encode(filenameTemp,
										"utf-8");
								filenameTemp = filenameTemp.replace("+", "%20"); // 避免URLEncoder将空格编译成+
								url = (new StringBuilder(url.substring(0,
										startIndex + 1))).append(filenameTemp)
										.append(url.substring(endIndex))
										.toString();
							}
							rm.setUrl(url);
						}
						rm.setResourceType(response.type);
						rm.setReturnmsg(response.errMsg);
					} else {
						String errorMessage = response.errMsg;
						rm = new ResultMessage(-12,
								response.resultState + "", errorMessage);
						if (isReGetData) {
							rm.imgUrl = response.imgUrl;
							rm.linkUrl = response.linkUrl;
							rm.money = response.money;
							rm.giftMoney = response.giftMoney;
							rm.need = response.need;
							if (response != null
									&& response.resultState == 10003) {
								Log.e(TAG, "sumPurchase reglogin");
							}
						}
					}
				} catch (Exception e) {
					rm = new ResultMessage(-12);
					e.printStackTrace();
				}
			}
		}
		return rm;
	}

	// 显示未知错误信息
	public static void hintUnknownError(ResultMessage msg) {
		// The toast is the description followed, when errors exist, by a colon and each non-empty
		// error with a semicolon, e.g. "Failed" with errors x and y shows "Failed:x;y;". Only when
		// that text is empty is a fixed string picked by result code: -11 network error, -13 data
		// format error, anything else the download failure string. A null message shows nothing.
		if (msg != null) {
			StringBuilder sb = new StringBuilder(
					TextUtils.isEmpty(msg.getDescription()) ? ""
							: msg.getDescription());
			List<String> errors = msg.getErrorList();
			if (errors != null && !errors.isEmpty()) {
				sb.append(":");
				for (String error : errors) {
					if (!TextUtils.isEmpty(error)) {
						sb.append(error);
						sb.append(";");
					}
				}
			}
			if (!TextUtils.isEmpty(sb)) {
				ToastHelper.longToastText(sb.toString());
			} else {
				int resId = R.string.changdu_download_fail;
				switch (msg.getResult()) {
				case -11:// 网络失败
					resId = R.string.changdu_network_error;
					break;
				case -13:
					resId = R.string.hint_data_format_error;
					break;
				default:
					break;
				}
				ToastHelper.longToastText(resId);
			}
		}
	}

	/**
	 * Listeners must be registered before createAlertDialogBuilder, which reads them at build
	 * time. A button is added only for a registered listener, and the builder is returned unshown.
	 */
	public static class AlertDialogCreater {
		private Activity activity;
		private DialogInterface.OnClickListener positiveListener;
		private int btnPositiveId;
		private DialogInterface.OnClickListener negativeListener;
		private int btnNegativeId;

		public AlertDialogCreater(Activity activity) {
			this.activity = activity;
		}

		public com.tormelin.common.widget.dialog.AlertDialog.Builder createAlertDialogBuilder(
				int titleId, ResultMessage rm, int unknownErrorResId) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(titleId);
			// Message priority: the description, then the first error, then unknownErrorResId.
			if (rm != null && !TextUtils.isEmpty(rm.getDescription())) {
				builder.setMessage(rm.getDescription());
			} else {
				if (rm != null && rm.getErrorList() != null
						&& rm.getErrorList().size() > 0) {
					builder.setMessage(rm.getErrorList().get(0));
				} else {
					builder.setMessage(unknownErrorResId);
				}
			}
			if (positiveListener != null)
				builder.setPositiveButton(btnPositiveId, positiveListener);
			if (negativeListener != null)
				builder.setNegativeButton(btnNegativeId, negativeListener);
			return builder;
		}

		public void registerPositiveListener(int btnPositiveId,
				DialogInterface.OnClickListener positiveListener) {
			this.btnPositiveId = btnPositiveId;
			this.positiveListener = positiveListener;
		}

		public void registerNegativeListener(int btnNegativeId,
				DialogInterface.OnClickListener negativeListener) {
			this.btnNegativeId = btnNegativeId;
			this.negativeListener = negativeListener;
		}
	}

	public static DownloadAsyncTask createDownloadAsyncTask(Activity activity,
			PaymentEntity entity, String destineRelativeDirectory,
			PaymentFlowCallBack callback) {
		return new DownloadAsyncTask(activity, entity,
				destineRelativeDirectory, callback);
	}

	/**
	 * onResultMessage is called on the UI thread from both tasks' onPostExecute. doInBackground is
	 * called on DownloadAsyncTask's worker thread for resource types other than 6.
	 */
	public interface PaymentFlowCallBack {

		public void onResultMessage(ResultMessage msg);

		public void doInBackground(String url, String fileName, int resourceType);
	}

	public static class DownloadAsyncTask extends
			AsyncTask<ResultMessage, Long, ResultMessage> {
		private Activity activity;
		private String templFilePath;// 下载zip文件临时保存地址
		private String destineRelativeDirectory;
		private String desFileName;
		private int resourceType;
		private PaymentEntity entity;
		private PaymentFlowCallBack callback;

		private DownloadAsyncTask(Activity activity, PaymentEntity entity,
				String destineRelativeDirectory, PaymentFlowCallBack callback) {
			this.activity = activity;
			this.entity = entity;
			this.destineRelativeDirectory = destineRelativeDirectory;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground and sets the fields it
			// reads, so entity must be non-null here. An empty directory defaults to "download/".
			// The temp zip is named by the current time in ms, as temp/<millis>.zip under
			// StorageUtils' root.
			destineRelativeDirectory = TextUtils
					.isEmpty(destineRelativeDirectory) ? "download/"
					: destineRelativeDirectory;
			desFileName = entity.getName();
			resourceType = entity.getResourceType();
			templFilePath = (new StringBuilder(StorageUtils.getAbsolutePath("temp/"))).append(System.currentTimeMillis()).append(".zip").toString();
		}

		@Override
		protected ResultMessage doInBackground(ResultMessage... msgs) {
			ResultMessage result = new ResultMessage(-90);
			if (msgs != null && msgs.length > 0) {
				for (ResultMessage msg : msgs) {
					// Only results 0 and 10000 are processed. With several messages, the returned
					// result is the one from the last type-6 message.
					if (msg.getResult() == 0
							|| msg.getResult() == 10000) {
						// download
						String url = msg.getUrl();
						// Type 6 is downloaded to the temp zip and unpacked into
						// destineRelativeDirectory under desFileName, and either failure yields
						// -9. The temp file is deleted only after an unpack result of 0, so a
						// failed unpack leaves it on disk.
						if (resourceType == 6) {
							ResultMessage tempResult = DownloadHelper
									.getDownloadUtils(
											DownloadFactory.HttpType.get)
									.download(url, templFilePath, -1);
							if (tempResult != null
									&& tempResult.getResult() == 0) {
								// 解压到目标目录
								result = ZIPCompressFile.deCompressZip(
										templFilePath,
										destineRelativeDirectory, desFileName,
										true);
								if (result == null) {
									// 解压失败
									result = new ResultMessage(-9);
									Log.e(TAG,
											"DownloadAsyncTask deCompressZip fail");
								} else {
									if (result.getResult() == 0) {
										// 解压成功
										// 删除临时文件
										File dir = new File(templFilePath);
										if (dir.exists()) {
											dir.delete();
										}
									}
								}
							} else {
								// 下载失败
								result = new ResultMessage(-9);
							}
						} else if (null != callback) {
							// Other types hand the URL to the callback on this worker thread and
							// leave result at -90.
							callback.doInBackground(url, desFileName,
									resourceType);
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			super.onPostExecute(result);
			// Delivers the result on the UI thread; with no callback it is dropped.
			if (callback != null) {
				callback.onResultMessage(result);
			}
		}

	}

	public static PurchaseAsyncTask createPurchasedAsyncTask(
			PaymentFlowCallBack callback) {
		return new PurchaseAsyncTask(callback);
	}

	public static class PurchaseAsyncTask extends
			AsyncTask<PaymentEntity, Long, ResultMessage> {
		private PaymentFlowCallBack callback;

		private PurchaseAsyncTask(PaymentFlowCallBack callback) {
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultMessage doInBackground(PaymentEntity... entitys) {
			// Returns -20 when no entity is given or every entity is skipped. Otherwise it returns
			// the last purchase's result, since each purchase overwrites rm.
			ResultMessage rm = new ResultMessage(-20);
			if (entitys != null && entitys.length > 0) {
				for (PaymentEntity entity : entitys) {
					// Entities for which Utils.isCMBookByBookIDSiteID returns true with an empty
					// site id are not purchased here.
					if (!Utils.isCMBookByBookIDSiteID(entity.getId(), "")) {
						NetWriter netWriter = new NetWriter();
						netWriter.append("BookId", entity.getId());
						netWriter.append("ChapterId", entity.getSubId());
						// Each purchase blocks this worker thread. isReGetData is true, so
						// failures carry the balance fields.
						rm = purchase(netWriter.url(20002),
								true);
					}
				}
			}
			return rm;
		}

		@Override
		protected void onPostExecute(ResultMessage result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.onResultMessage(result);
			}
		}
	}
}
