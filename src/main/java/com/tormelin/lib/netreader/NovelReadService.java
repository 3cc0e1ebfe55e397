/*
 * Decides whether a chapter can be read and makes its text available locally. readChapter finds
 * the chapter and reuses a non-empty local .txt if one exists. Free chapters are downloaded and
 * unzipped directly, and charged ones go to readChargeChapter, which posts a buy request (protocol
 * 20002) and downloads the URL it returns. A failed request or download is retried once through
 * reGetChargeChapterProcess or reDownChapter. The outcome goes back in a NovelChargeInfo whose
 * chargeMsg is one of the constants below, and purchased chapter ids are cached in
 * purchasedChapters.
 */
package com.tormelin.lib.netreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.SystemConst;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentFlow;
import com.tormelin.payment.PaymentFlowHelper;
import com.tormelin.util.Conver;
import com.tormelin.util.Utils;
import com.tormelin.zone.loder.RechargeGuideHelper;
import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.ROChapterDownloadUtil;
import com.tormelin.zone.novelzone.ROChapterLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public class NovelReadService {

	/**
	 * Status values stored in NovelChargeInfo.chargeMsg. The values 4, 10 and 15 each appear
	 * twice, so the number alone cannot tell those pairs apart.
	 */
	public static final int RESPONSE_REMIND_PURCHASE = 1;
	public static final int RESPONSE_REQUIRE_PASSWORD = 2;
	public static final int RESPONSE_MONEY_NOT_ENOUGH = 3;
	public static final int RESPONSE_UNKNOWE_CODE = 4;
	public static final int RESPONSE_RECHARGE_CHANGDU_COIN = 15;

	public static final int CHAPTER_PREPARE_HEYUEDU_DOWNING = 16;

	public static final int DISPENSE_XML_ND_RECHARGE = 10;
	public static final int DISPENSE_XML_LOGIN = 4;
	public static final int NETWORK_ERROR = 14;

	public static final int RESPONSE_USER_UNLOGIN = 13;

	public static final int CHAPTER_NOT_FOUND = 7;
	public static final int CHAPTER_PREPARE_ALREADY = 6;

	public static final int UNNKOW_TYPE_VCU = 10;
	public static final int CHAPTER_DOWNLOAD_FAIL = 8;
	public static final int CHAPTER_PAY_FAIL_WITH_MSG = 15;

	public static final int CHAPTER_PAY_FAIL = 9;
	
	/**
	 * 解压文件出错
	 */
	public static final int FILE_DECOMPRESS_FAIL = 12;
	/**
	 * 章节文件找不到
	 */
	public static final int CHAPTER_FILE_ERROR = 11;
	private int bookType;
	public NovelReadService(int bookType) {
		this.bookType = bookType;
	}
	/**
	 * Purchased chapter ids, parsed once and cached for the life of the service.
	 */
	private Set<String> purchasedChapters;
	private Set<String> getPurchasedChapter(String bookId) {

		// Parsed only while the cache is null, so the bookId of the first successful call decides
		// its content and later calls with another bookId get the same set. A parse failure leaves
		// it null, so the next call tries again.
		if (purchasedChapters == null ) {
			try {
				purchasedChapters = PaymentFlowHelper.parsePurchaseCharpters(null,
						bookId, bookType, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return purchasedChapters;
	}
	/**
	 * 读取章节,判断是否收费,是否可读
	 */
	public NovelChargeInfo readChapter(Activity activity, ROChapterLoader loader,
			ROBookChapter[] chapters, int chapterIndex, boolean showHint,
			IDrawablePullover imagePullover) {
		ROBookChapter c = null;
		// Linear scan that takes the first chapter whose index matches; unmatched indexes return
		// CHAPTER_NOT_FOUND.
		for (ROBookChapter chapter : chapters) {
			if (chapter.getChapterIndex() == chapterIndex) {
				c = chapter;
				break;
			}
		}
		if (c == null) {
			NovelChargeInfo info = new NovelChargeInfo();
			info.setChargeMsg(CHAPTER_NOT_FOUND);
			return info;
		}

		return readChapter(activity,loader, c ,chapters, showHint, imagePullover);
	}

	private byte[] syncLock = new byte[0];

	public NovelChargeInfo readChapter(Activity activity, ROChapterLoader loader,
			ROBookChapter currentChapter, ROBookChapter[] chapters,
			boolean showHint, IDrawablePullover imageGetter) {
		// Serializes chapter preparation, so one instance prepares one chapter at a time.
		synchronized (syncLock) {
			NovelChargeInfo info = new NovelChargeInfo();
			info.setCurChapter(currentChapter);
			String chapterFilePath;
			String savePath;

			String path = File.separator + "download" + File.separator
					+ currentChapter.getBookName();

			if (!currentChapter.getChapterName().endsWith(".gif")) {
				String chapterName = currentChapter.getChapterName()
						+ currentChapter.getFileEnding();
				savePath = path + File.separator + chapterName;
				// Here savePath keeps the download name and chapterFilePath the unzipped name:
				// "c1" plus ".zip" gives save path ".../c1.zip" and read path ".../c1.txt".
				chapterFilePath = savePath.replace(".zip", ".txt");
			} else {
				chapterFilePath = path + File.separator
						+ currentChapter.getChapterName();
				savePath = chapterFilePath;
			}

			String downLoadUrl = currentChapter.getDownloadURL();
			// In the traditional-script build, the URL is first converted to simplified characters
			// in place through the StringBuffer.
			if(SystemConst.ISTRADITIONAL)
			{
				Conver conver = new Conver();
				String downloadURL = currentChapter.getDownloadURL();
				StringBuffer sb = new StringBuffer(downloadURL);
				conver.ConverToSimplified(sb);						
				downLoadUrl = sb.toString();
				downLoadUrl = URLEncoder.encode(downLoadUrl).replace("+", "%20");
			} else {
				// URLEncoder form-encodes spaces as "+", which is swapped for "%20", so "my
				// ch.zip" becomes "my%20ch.zip".
				downLoadUrl = URLEncoder.encode(downLoadUrl).replace("+", "%20");
			}
			String imgUrl = loader.getNormalBaseUrl()
					+ downLoadUrl;

			// Only the unzipped file is checked; a zero-length one is deleted so the chapter is
			// fetched again.
			if (StorageUtils.isFileExist(chapterFilePath)) {
				String absolutePath = StorageUtils
						.getAbsolutePath(chapterFilePath);
				File chapterFile = new File(absolutePath);
				if (chapterFile.length() < 1) {
					chapterFile.delete();
				} else {
					info.setChargeMsg(CHAPTER_PREPARE_ALREADY);
					info.setChapterFilePath(absolutePath);
					info.setChapterURL(imgUrl);
					return info;
				}
			}

			if (!currentChapter.isCharge()) {
				// Free chapter: it is downloaded straight to savePath, and a null result or a
				// non-zero result code counts as failure.
				ResultMessage result = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(imgUrl, savePath, -1);
				if (result == null || result.getResult() != 0) {
					info.setChargeMsg(CHAPTER_DOWNLOAD_FAIL);
				} else {
					// deCompressZip returns the extracted file path; an empty return deletes the
					// downloaded archive so the next call starts fresh.
					String sRet = ROChapterDownloadUtil.deCompressZip(savePath, currentChapter.getChapterName());
					if(TextUtils.isEmpty(sRet))
					{						
						File file = new File(StorageUtils.getAbsolutePathIgnoreExist(savePath));
						if(file.exists())
						{
							file.delete();
						}
						info.setChargeMsg(FILE_DECOMPRESS_FAIL);
						return info;
					}
					
					// 6 is CHAPTER_PREPARE_ALREADY.
					info.setChargeMsg(6);
					info.setChapterFilePath(sRet);
					info.setChapterURL(imgUrl);
					return info;
				}
				return info;
			} else {

				// Charged chapters of CM books are not bought here and come back as
				// CHAPTER_DOWNLOAD_FAIL.
				if (Utils.isCMBookByBookIDSiteID(currentChapter.getBookId(),
						currentChapter.getSiteId())) {
					info.setChargeMsg(CHAPTER_DOWNLOAD_FAIL);
					return info;
				}

				return readChargeChapter(activity,loader, currentChapter, chapters,
						savePath, showHint, imageGetter);
			}
		}
	}

	private NovelChargeInfo readChargeChapter(final Activity activity,
			ROChapterLoader loader, ROBookChapter currentChapter,
			ROBookChapter[] chapters, String savePath, boolean showHint,
			IDrawablePullover imageGetter) {
		// Builds a new info object instead of reusing the one readChapter created, so it sets the
		// chapter fields again and carries savePath as its file path.
		NovelChargeInfo chargeInfo = new NovelChargeInfo();
		chargeInfo.setLoader(loader);
		chargeInfo
				.setBookIsMulity(loader != null ? loader.isBookIsMulity() : true);
		chargeInfo.setCurChapter(currentChapter);
		chargeInfo.setChapters(chapters);
		chargeInfo.setChapterFilePath(savePath);

		if (!loginSuccess()) {
			chargeInfo.setChargeMsg(RESPONSE_USER_UNLOGIN);
			return chargeInfo;
		}

		int chapterPayFor;

		// 已购买的章节无需再付费，否则记录章节价格
		if (isPurchasedChapter(currentChapter.getBookId(), currentChapter)) {
			chapterPayFor = 0;
		} else {
			chapterPayFor = currentChapter.getChapterPrice();
		}

		chargeInfo.setChapterPayFor(chapterPayFor);

		// 需要提示时返回购买提醒
		if (chapterPayFor > 0 && Utils.isPurchaseNoHint() && showHint
				&& !isPurchasedChapter(currentChapter.getBookId(), currentChapter)) {
			// Reminder case: the buy message has all whitespace removed ("Buy 5 coins" becomes
			// "Buy5coins"), and nothing is bought before the caller acts on
			// RESPONSE_REMIND_PURCHASE.
			chargeInfo.setHintMessage(PaymentFlow.getBuymessage(
					loader.getBuymessageformat(),
					currentChapter.getBuymessagevalue()).replaceAll("\\s*", ""));
			chargeInfo.setChargeMsg(RESPONSE_REMIND_PURCHASE);
			chargeInfo.purchaseNoHint = true;
			return chargeInfo;
		}

		try {
			// Checked with an empty site id; a match stops the purchase with CHAPTER_PAY_FAIL.
			if (Utils.isCMBookByBookIDSiteID(currentChapter.getBookId(), "")) {
				chargeInfo.setChargeMsg(CHAPTER_PAY_FAIL);
				return chargeInfo;
			}

			NetWriter writer = new NetWriter();
			writer.append("BookId", currentChapter.getBookId());
			writer.append("ChapterId", currentChapter.getChapterId());
			// The request carries BookId and ChapterId and is fetched through DataPullover bound
			// to the main looper.
			String url = writer.url(20002);
			ProtocolData.BuyResponse response = new DataPullover(Looper.getMainLooper()).getNdData(DataPullover.Protocol.ACT, 20002, url, ProtocolData.BuyResponse.class);

			// resultState 10000 means the purchase went through. The chapter id is cached first,
			// so isPurchasedChapter reports it even if the download then fails.
			if (response!=null && response.resultState == 10000) {
				// 购买成功处理
				getPurchasedChapter(currentChapter.getBookId()).add(
						currentChapter.getChapterId());
				String chapterUrl = response.downloadUrl;

				// With an empty downloadUrl nothing is downloaded; control leaves this branch and
				// the method ends with status 10.
				if (!TextUtils.isEmpty(chapterUrl)) {
					// Only the base name of the last path segment is re-encoded. For "a/b c.zip",
					// start is 1 and end is 5, "b c" becomes "b%20c", and the result is
					// "a/b%20c.zip". Without a "/" after position 0 and a "." after it, the URL is
					// used unchanged.
					int start = chapterUrl.lastIndexOf("/");
					int end = chapterUrl.lastIndexOf(".");
					if (start > 0 && end > start) {
						int for1 = start + 1;
						String sub = chapterUrl.substring(for1, end);
						sub = URLEncoder.encode(sub, "utf-8")
								.replace("+", "%20");

						chapterUrl = new StringBuilder().append(
								chapterUrl.substring(0, for1)).append(sub)
								.append(chapterUrl.substring(end)).toString();
					}

					ResultMessage resultchapter = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(chapterUrl, savePath, -1);
					if (resultchapter == null || resultchapter.getResult() != 0) {
						// A failed download gets one more try in reDownChapter, which sets the
						// status on chargeInfo.
						reDownChapter(chapterUrl, savePath, chargeInfo);
						return chargeInfo;
					} else {
						
						String sRet = ROChapterDownloadUtil.deCompressZip(savePath, currentChapter.getChapterName());
						if(TextUtils.isEmpty(sRet))
						{						
							File file = new File(StorageUtils.getAbsolutePathIgnoreExist(savePath));
							if(file.exists())
							{
								file.delete();
							}
							chargeInfo.setChargeMsg(FILE_DECOMPRESS_FAIL);
							return chargeInfo;
						}
						
						chargeInfo.setChargeMsg(6);
						chargeInfo.setChapterFilePath(sRet);
						chargeInfo.setChapterURL(chapterUrl);
						chargeInfo.setReturnMsg(response.errMsg);
						return chargeInfo;

					}
				}
			} else if (response!=null && response.resultState == 10003) {
				chargeInfo.setChargeMsg(RESPONSE_USER_UNLOGIN);
				return chargeInfo;
			} else if (response!=null && response.resultState == 10011) {
				// For result 10011, onToRecharge opens the given intent when both it and the
				// activity are non-null, and onEndClicked dismisses the dialog of the info if one
				// is set.
				RechargeGuideHelper.OnEndClickListener listener = new RechargeGuideHelper.OnEndClickListener() {
					@Override
					public void onToRecharge(Intent linkIntent) {
						if (activity != null && linkIntent != null) {
							activity.startActivity(linkIntent);
						}
					}
					@Override
					public void onEndClicked() {
						if (chargeInfo != null && chargeInfo.getDialog() != null) {
							chargeInfo.getDialog().dismiss();	
						}
					}
				};
				// The recharge fields of the response are copied into a ResultMessage built with
				// code -12 and the result state as text.
				ResultMessage result = new ResultMessage(-12, response.resultState+"", response.errMsg);
				result.imgUrl = response.imgUrl;
				result.linkUrl = response.linkUrl;
				result.money = response.money;
				result.giftMoney = response.giftMoney;
				result.need = response.need;
				chargeInfo.setChargeMsg(RESPONSE_RECHARGE_CHANGDU_COIN);
				return chargeInfo;
			} else {
				// Any other response, or a null one, repeats the same request once; if that retry
				// never reaches a download, chargeInfo keeps status 0.
				reGetChargeChapterProcess(url, savePath, chargeInfo);
				return chargeInfo;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after an exception, or after a success with an empty download URL; 10 is the
		// value of UNNKOW_TYPE_VCU and DISPENSE_XML_ND_RECHARGE.
		chargeInfo.setChargeMsg(10);
		return chargeInfo;
	}




	private void reGetChargeChapterProcess(String url, String savePath,
			NovelChargeInfo chargeInfo) {
		ROBookChapter currentChapter = chargeInfo.getCurChapter();
		// Repeats the buy call and, on 10000, the same cache, encoding, download and unzip steps
		// as readChargeChapter; any other result returns without touching chargeInfo.
		ProtocolData.BuyResponse response = new DataPullover(
Looper.getMainLooper()).getNdData(DataPullover.Protocol.ACT,
				20002, url,
				ProtocolData.BuyResponse.class);
		
		if (response!=null && response.resultState == 10000) {
			// 购买成功处理
			getPurchasedChapter(currentChapter.getBookId()).add(
					currentChapter.getChapterId());
			
			String chapterUrl = response.downloadUrl;
			if (!TextUtils.isEmpty(chapterUrl)) {
				int start = chapterUrl.lastIndexOf("/");
				int end = chapterUrl.lastIndexOf(".");
				if (start > 0 && end > start) {
					int for1 = start + 1;
					String sub = chapterUrl.substring(for1, end);
					// An encoding failure leaves chapterUrl as it was received.
					try {
						sub = URLEncoder.encode(sub, "utf-8")
								.replace("+", "%20");
						
						chapterUrl = new StringBuilder().append(
								chapterUrl.substring(0, for1)).append(sub)
								.append(chapterUrl.substring(end)).toString();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				ResultMessage resultchapter = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(chapterUrl, savePath, -1);
				if (resultchapter == null || resultchapter.getResult() != 0) {
					reDownChapter(chapterUrl, savePath, chargeInfo);
				} else {
					
					String sRet = ROChapterDownloadUtil.deCompressZip(savePath, currentChapter.getChapterName());
					if(TextUtils.isEmpty(sRet))
					{						
						File file = new File(StorageUtils.getAbsolutePathIgnoreExist(savePath));
						if(file.exists())
						{
							file.delete();
						}
						chargeInfo.setChargeMsg(FILE_DECOMPRESS_FAIL);
						return ;
					}
					chargeInfo.setChargeMsg(6);
					chargeInfo.setChapterFilePath(sRet);
					chargeInfo.setChapterURL(chapterUrl);
					chargeInfo.setReturnMsg(response.errMsg);
					return ;
					
				}
			}
		}
		
		
	}

	private void reDownChapter(String chapterUrl, String savePath,
			NovelChargeInfo chargeInfo) {
		ROBookChapter currentChapter = chargeInfo.getCurChapter();

		// Final download attempt; a failure ends with CHAPTER_DOWNLOAD_FAIL and no further retry.
		ResultMessage result = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(chapterUrl, savePath, -1);
		if (result == null || result.getResult() != 0) {
			chargeInfo.setChargeMsg(CHAPTER_DOWNLOAD_FAIL);
		} else {
			
			String sRet = ROChapterDownloadUtil.deCompressZip(savePath, currentChapter.getChapterName());
			if(TextUtils.isEmpty(sRet))
			{						
				File file = new File(StorageUtils.getAbsolutePathIgnoreExist(savePath));
				if(file.exists())
				{
					file.delete();
				}
				chargeInfo.setChargeMsg(FILE_DECOMPRESS_FAIL);
				return ;
			}
			chargeInfo.setChargeMsg(6);
			chargeInfo.setChapterFilePath(sRet);
			chargeInfo.setChapterURL(chapterUrl);
			return ;
		}
		
	}

	/**
	 * True when the cached set holds either the chapter id or the item id; false when the chapter
	 * is null or the set could not be parsed.
	 */
	public boolean isPurchasedChapter(String bookId, ROBookChapter chapter) {
		Set<String> purchasedChapter = getPurchasedChapter(bookId);
		return chapter != null
				&& purchasedChapter != null
				&& (purchasedChapter.contains(chapter.getChapterId()) || purchasedChapter
						.contains(chapter.getItemId()));
	}
	/**
	 * 判断是否已经登录
	 * 
	 * @return
	 */
	public static boolean loginSuccess() {
		// Returns true, so readChargeChapter always goes on to the price check.
		return true;
	}
}
