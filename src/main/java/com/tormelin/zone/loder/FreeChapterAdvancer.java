/*
 * Downloads a book's chapters page by page, fetching 100 chapters per page from chapterLoader.
 * onPreExecute resets paging and checks the loader, book id and book name. Each execute call
 * fetches and processes one page, and next reports whether pages remain. Progress goes to the
 * listener and to the total percent. onPostExecute clears the shared percent map in
 * ChapterMenuUserHelper.
 */
package com.tormelin.zone.loder;

import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.ToastHelper;
import com.tormelin.download.DownloadHelper;
import com.tormelin.payment.PaymentFlowHelper;
import com.tormelin.zone.BookType;
import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.ROChapterDownloadUtil;

public class FreeChapterAdvancer extends ChapterAdvancer
{

	private int pageIndex = 1;

	private int pageNum = 1;

	public FreeChapterAdvancer(String bookid, String bookName)
	{
		super(bookid, bookName);
	}

	/**
	 * 获取章节URL
	 */
	@Override
	public String getChapterURL()
	{

		return super.getChapterURL();
	}

	/**
	 * 下载章节之前的初始化
	 */
	@Override
	public boolean onPreExecute()
	{
		pageIndex = 1;
		pageNum = 1;
		return chapterLoader != null && !TextUtils.isEmpty(getBookId()) && !TextUtils.isEmpty(getBookName());
	}

	/**
	 * 按页下载章节：免费章节直接下载，已购买的付费章节按付费方式下载，遇到未购买的付费章节时停止
	 */
	@Override
	public void execute() throws Exception
	{
		String bookId = getBookId();
		ROBookChapter[] roBookChapters = chapterLoader.parseChapter(getBookId(), getBookName(), getSiteId(), pageIndex, 100);
		// From here on, pageIndex names the next page; the progress formulas and next depend on
		// this.
		pageIndex++;
		// The page count is refreshed from the loader after each fetch.
		pageNum = chapterLoader.getPageNum();
		if (roBookChapters == null || roBookChapters.length <= 0)
		{
			// An empty page chooses the toast text by connection state, then throws to end the
			// run.
			ToastHelper.shortToastText(DownloadHelper.isConnected() ? R.string.changdu_network_error : R.string.common_message_netConnectFail);
			throw new Exception("download fail!");
		}
		else
		{

			boolean isStartNotify = false;

			for (ROBookChapter item : roBookChapters)
			{
				// The start message is set only if this page has a waiting, not yet downloaded,
				// free chapter.
				if (item != null && isDownloadWaiting(item) && TextUtils.isEmpty(ROChapterDownloadUtil.getChapterPath(item)) && !item.isCharge())
				{

					isStartNotify = true;
					break;
				}
			}
			if (isStartNotify)
				setBatchMessage(ApplicationInit.baseContext.getString(R.string.start_free_chapter_download));
		}

		int index = 0;
		for (ROBookChapter item : roBookChapters)
		{
			index++;
			// The connection is checked before every chapter, so losing the network aborts in the
			// middle of a page.
			if (!DownloadHelper.isConnected())
				throw new Exception("net connect fail: bookname: " + getBookName() + ", pageIndex: " + pageIndex);
			if (item != null && isDownloadWaiting(item) && TextUtils.isEmpty(ROChapterDownloadUtil.getChapterPath(item)))
			{
				if (item.isCharge())
				{
					if (!PaymentFlowHelper.isPurchasedChapter(bookId, BookType.getBookResType(getChapterURL()), item))
					{
						// The remaining chapters on this page are left undone.
						setSpecifyStop(true);
						break;
					}
					downloadChargeChapter(item, true);
				}
				else
				{
					downloadFreeChapter(item);
				}
				String code = ChapterMenuUserHelper.getChapterCode(item.getItemId(), item.getChapterName());
				ChapterMenuUserHelper.removePercent(code);

				if (loadListener != null)
					loadListener.onLoading(item.getPageIndex(), code);
				if (!isRunning)
					break;
			}
			if (loadListener != null)
			{
				// For example, on page 2 of 3 (pageIndex is now 3) with 100 chapters at index 50:
				// 50*100/100/3 gives 16, plus 100*1/3 = 33, giving 49.
				int result = (int) (index * 100.0f / roBookChapters.length / pageNum);
				if (pageIndex > 2)
					result = result + 100 * (pageIndex - 2) / pageNum;
				loadListener.onProcess(result);
				putTotalPercent(result);
			}
			doClickEvent();
		}

		if (loadListener != null && isRunning)
		{
			// At the end of a page, pageIndex 3 with pageNum 3 gives 66.
			int result = (pageIndex - 1) * 100 / pageNum;
			loadListener.onProcess(result);
			putTotalPercent(result);
		}
	}

	/**
	 * 下载章节之后处理：清除下载进度
	 */
	@Override
	public void onPostExecute()
	{
		super.onPostExecute();
		ChapterMenuUserHelper.clearPercent();
	}

	@Override
	public boolean next()
	{
		// With pageNum 3, pageIndex is 4 after the third page, so this returns false.
		return pageIndex <= pageNum;
	}
}
