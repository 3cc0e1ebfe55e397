/*
 * Downloads the chapters that remain from a chosen chapter onward, fetching the book's chapter
 * list in pages of 100. It prices the batch, then buys it and collects a download URL for each
 * charged chapter. It then downloads page by page and reports progress to loadListener as one
 * percentage across all pages. The methods must run in the order setPageIndex, pretreatLoader,
 * onSumPrice, onPreExecute, then execute repeatedly while next() is true, because each one reads
 * fields the earlier ones filled.
 */
package com.tormelin.zone.loder;

import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.URLEmender;
import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentFlowHelper;
import com.tormelin.util.MathUtils;
import com.tormelin.zone.BookType;
import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.ROChapterDownloadUtil;

import java.util.HashMap;
import java.util.Set;

/**
 * 余下章节的批量下载
 */
public class ResidualChapterAdvancer extends ChapterAdvancer {
	/**
	 * Maps chapter id to download URL. It is filled only by a successful purchase in onPreExecute
	 * and is read in execute for charge chapters.
	 */
	private HashMap<String, String> urlMap;

	/**
	 * startPageIndex stays on the first page of the batch while pageIndex moves on by one after
	 * each execute; their difference drives the progress math.
	 */
	private int startPageIndex = 1;
	private int pageIndex = 1;
	/**
	 * Last page to fetch. It starts from setPageIndex and is replaced in every execute, so next()
	 * compares against the value set by the most recent page.
	 */
	private int pageNum = 1;
	private int recordNum = 0;
	/**
	 * Position of the chosen chapter in the whole book, from ChapterMenuUserHelper.getIndex;
	 * chapterPosition is its index within the first page and is -1 until setPageIndex runs.
	 */
	private int startPosition;
	private int chapterPosition = -1;
	private ROBookChapter startChapter;
	/**
	 * Purchase item text for startChapter. When it is empty, both onSumPrice and onPreExecute
	 * treat the batch as free.
	 */
	private String postItemString;
	/**
	 * Extra pages beyond startPageIndex that a sale batch covers; it is set only for
	 * SaleChapterAdvancer in onPreExecute.
	 */
	private int extendPageNum = 0;

	public ResidualChapterAdvancer(String baseUrl, String baseNullPriceUrl) {
		super(baseUrl, baseNullPriceUrl);
	}

	/**
	 * Must run before pretreatLoader, which indexes the chapter array with chapterPosition. Both
	 * page fields start on the same page, so the first execute counts as the first page of the
	 * batch.
	 */
	public void setPageIndex(int chapterPosition, int pageIndex, int pageNum, int recordNum) {
		this.chapterPosition = chapterPosition;
		this.startPageIndex = pageIndex;
		this.pageIndex = pageIndex;
		this.pageNum = pageNum;
		this.recordNum = recordNum;
	}

	@Override
	public void pretreatLoader(ROBookChapter chapters[], String message)
			throws Exception {
		startPosition = ChapterMenuUserHelper.getIndex(chapterPosition, pageIndex, 100);
		// chapterPosition must be a valid index whenever chapters is non-empty, or this lookup
		// throws.
		startChapter = chapters != null && chapters.length > 0 ? chapters[chapterPosition] : null;
	}

	/**
	 * Returns false at once when startChapter is null. With no item string the batch costs nothing
	 * and the method returns true.
	 */
	@Override
	public boolean onSumPrice(boolean isContinue) {
		boolean result = false;
		ResultMessage resultMessage = null;
		if (startChapter != null) {
			postItemString = ChapterMenuUserHelper.getPostItemString(startChapter);
			if (!TextUtils.isEmpty(postItemString)) {
				// BookId and ChapterId go first, followed by every query parameter taken from the
				// base sum URL.
				HashMap<String, String> tempParameterMap = NetWriter.splitParameters(getBaseSumUrl());
				NetWriter netWriter = new NetWriter();
				netWriter.append("BookId", startChapter.getBookId());
				netWriter.append("ChapterId", startChapter.getChapterId());

				Set<String> keySet = tempParameterMap.keySet();

				for (String key : keySet) {
					netWriter.append(key, tempParameterMap.get(key));
				}

				resultMessage = PaymentFlowHelper.sumPurchase(netWriter.url(),
						true);

				// On code 10000 the returned link becomes the pay URL that onPreExecute uses. A
				// description with isContinue false returns false so the listener can show it.
				if (resultMessage.getResult() == 10000) {
					String message = resultMessage.getDescription();
					setBasePayUrl(resultMessage.getHrefUrl());

					if (!TextUtils.isEmpty(message) && !isContinue) {
						result = false;
					} else {
						result = true;
					}

				} else if (resultMessage.getResult() == 10003
						|| resultMessage.getResult() == 10011
						|| resultMessage.getResult() == 10001) {
					BaseCommonStruct struct = new BaseCommonStruct();
					struct.obj1 = activity;
					struct.iPara = -1;
				} else {
					ToastHelper.shortToastText(R.string.changdu_network_error);
					finishTROChapterActivity();
				}
			} else {
				result = true;
				resultMessage = new ResultMessage(0);
			}
			// loadListener hears only failures: result is false and the reply is not a continued
			// 10000. That covers codes 10003, 10011 and 10001, any other error, and a 10000 reply
			// that carries a description.
			if ((isContinue && resultMessage.getResult() == 10000)
					|| result
					|| loadListener == null)
				return result;
			loadListener.onPreLoading(resultMessage);
		}
		return result;
	}

	/**
	 * Buys the batch at the pay URL stored by onSumPrice. With no item string or no pay URL, the
	 * batch is treated as free and gets the free-download message.
	 */
	@Override
	public boolean onPreExecute() {
		ResultMessage resultMessage = null;
		boolean result = false;
		if (startChapter != null) {
			if (!TextUtils.isEmpty(postItemString) && getBasePayUrl() != null) {
				resultMessage = PaymentFlowHelper.purchase(URLEmender.signURL(getBasePayUrl()),
						null, true);
				if (resultMessage.getResult() == 10000) {
					urlMap = resultMessage.getUrlMap();
					if (urlMap != null && !urlMap.isEmpty()) {
						PaymentFlowHelper.addPurchaseCharpter(getBookId(), BookType.getBookResType(getChapterURL()), urlMap.keySet());
					}
					result = true;

					if (this instanceof SaleChapterAdvancer) {
						// Counts from the chosen chapter to the last downloadable one and rounds
						// up to pages of 100. For example, 150 downloads from position 30 give
						// 181, so 2 pages and an extendPageNum of 1.
						int counts = resultMessage.getDownloadcount() + getChapterPosition() + 1;
						int pageCount = counts % 100 == 0 ? counts / 100 : counts / 100 + 1;
						extendPageNum = pageCount > 0 ? pageCount - 1 : 0;
						setBatchMessage(resultMessage.getBatchMessage());
					} else {
						result = true;
						setBatchMessage(ApplicationInit.baseContext.getString(R.string.start_free_chapter_download));
					}
				} else {
					// Code -12 carries a server code. 10011 and 10003 end quietly, any other
					// numeric code shows the payment failure and calls finishTROChapterActivity,
					// and a non-numeric code does nothing.
					if (resultMessage.getResult() == -12) {
						String code = resultMessage.getCode();
						if (MathUtils.isNumeric(code)) {
							int c = Integer.parseInt(code);
							if ((c != 10011 && c != 10003)) {
								ToastHelper.shortToastText(R.string.pay_fail);
								finishTROChapterActivity();
							}
						}
					} else if (resultMessage.getResult() == -9) {
						ToastHelper.shortToastText(R.string.pay_fail);
						finishTROChapterActivity();
					}
				}
			} else {
				setBatchMessage(ApplicationInit.baseContext.getString(R.string.start_free_chapter_download));
				result = true;
			}
			// Only a failed purchase reaches onPreLoading, so resultMessage is non-null there.
			if (result || loadListener == null)
				return result;
			loadListener.onPreLoading(resultMessage);
		}
		return result;
	}

	@Override
	public void execute() throws Exception {
		// Fetches page pageIndex of 100 chapters. An empty page or a lost connection throws, which
		// stops the batch.
		ROBookChapter[] chapters = chapterLoader.parseChapter(getBookId(), getBookName(), getSiteId(), pageIndex, 100);
		pageIndex++;
		// A sale batch ends extendPageNum pages after its first page. Other batches run to the
		// loader's own page count, which is read after parseChapter.
		pageNum = this instanceof SaleChapterAdvancer ? startPageIndex + extendPageNum : chapterLoader.getPageNum();
		if (chapters == null || chapters.length <= 0) {
			ToastHelper.shortToastText(DownloadHelper.isConnected() ? R.string.changdu_network_error : R.string.common_message_netConnectFail);
			throw new Exception("download fail!");
		}

		// The first pass only checks whether this page has any waiting chapter without a local
		// file. If none has, the free-download message is cleared.
		boolean showMessage = false;
		ROBookChapter chapter;
		for (int i = 0, n = chapters.length; i < n; i++) {
			chapter = chapters[i];
			if (chapter != null && isDownloadWaiting(chapter)) {
				if (TextUtils.isEmpty(ROChapterDownloadUtil.getChapterPath(chapter))) {
					showMessage = true;
					break;
				}
			}
		}
		if (!showMessage && ApplicationInit.baseContext.getString(R.string.start_free_chapter_download).equals(getBatchMessage())) {
			setBatchMessage("");
		}

		for (int i = 0; i < chapters.length; i++) {
			chapter = chapters[i];
			if (!DownloadHelper.isConnected()) {
				ToastHelper.shortToastText(DownloadHelper.isConnected() ? R.string.changdu_network_error : R.string.common_message_netConnectFail);
				throw new Exception("net connect fail");
			}

			if (chapter != null && isDownloadWaiting(chapter)) {
				if (TextUtils.isEmpty(ROChapterDownloadUtil.getChapterPath(chapter))) {
					String itemId = chapter.getItemId();
					String name = chapter.getChapterName();
					String percentKey = ChapterMenuUserHelper.getChapterCode(itemId, name);
					if (chapter.isCharge()) {
						// A charge chapter downloads from the URL the purchase returned for its
						// chapter id.
						downloadChargeChapter(itemId, name, urlMap.get(chapter.getChapterId()), chapter.getPageIndex());
					} else {
						downloadFreeChapter(chapter);
					}
					ChapterMenuUserHelper.removePercent(percentKey);
					if (loadListener != null) {
						loadListener.onLoading(chapter.getPageIndex(), percentKey);
					}
					// Once isRunning is cleared, the loop stops after the current chapter and the
					// final progress update is skipped.
					if (!isRunning) {
						break;
					}
				}
			}
			if (loadListener != null) {
				int tempProcess = 0;
				// pageIndex has already been incremented, so a difference of 1 means the first
				// page. Chapters up to the chosen one are skipped without progress or
				// doClickEvent. Progress is the share of remaining chapters done, divided by the
				// page span pageNum - startPageIndex + 1, which is at least 1.
				if (pageIndex - startPageIndex == 1) {
					if (i <= getChapterPosition())
						continue;
					int startPositionB = ChapterMenuUserHelper.getIndex(chapters.length, startPageIndex, 100);
					int residueChapters = startPositionB - getStartPosition();
					tempProcess = (i - getChapterPosition()) * 100/ residueChapters / (pageNum - startPageIndex <= 0 ? 1 : pageNum - startPageIndex + 1);
				} else if (pageIndex - startPageIndex > 1) {
					tempProcess = (i + 1) * 100 / chapters.length / (pageNum - startPageIndex <= 0 ? 1 : pageNum - startPageIndex + 1) + (pageIndex - startPageIndex - 1) * 100 / (pageNum - startPageIndex <= 0 ? 1 : pageNum - startPageIndex + 1);
				}
				loadListener.onProcess(tempProcess);
				putTotalPercent(tempProcess);

			}
			doClickEvent();
		}

		if (loadListener != null && isRunning) {
			// After a whole page, progress snaps to finished pages over the span: page 2 of 3
			// gives 2*100/3 = 66, and page 3 gives 100.
			int tempProcess = (pageIndex - startPageIndex) * 100 / (pageNum - startPageIndex > 0 ? (pageNum - startPageIndex + 1) : 1);
			loadListener.onProcess(tempProcess);
			putTotalPercent(tempProcess);
		}

	}

	@Override
	public void onPostExecute() {
		super.onPostExecute();
		ChapterMenuUserHelper.clearPercent();
	}

	@Override
	public boolean next() {
		// execute increments pageIndex before this is checked, so a batch whose startPageIndex
		// equals pageNum runs exactly once.
		return pageIndex <= pageNum;
	}

	@Override
	public String getChapterURL() {
		return super.getChapterURL();
	}

	public int getChapterPosition() {
		// isCurrent() shifts both positions back by one for progress and sale page counts;
		// getRealChapterPosition returns the unshifted value.
		return isCurrent() ? chapterPosition - 1 : chapterPosition;
	}

	public int getStartPosition() {
		return isCurrent() ? startPosition - 1 : startPosition;
	}

	public int getRealChapterPosition() {
		return chapterPosition;
	}

}
