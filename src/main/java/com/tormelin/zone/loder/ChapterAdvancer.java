/*
 * Runs a book's chapter downloads on a background thread, leaving subclasses to decide what each
 * step fetches through onPreExecute, next and execute. The thread checks connectivity, lets the
 * subclass prepare, then repeats next/execute until the subclass runs out of work, isRunning is
 * cleared or a forced stop is set. Free chapters are fetched from a base URL plus the encoded
 * chapter URL. Paid chapters are bought through PaymentFlowHelper and then fetched as a zip to
 * unpack. Per-chapter progress and the overall percent go to ChapterMenuUserHelper and the
 * listener, and a set of stopped item ids decides which chapters still count as waiting.
 */
package com.tormelin.zone.loder;

import android.app.Activity;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.SystemConst;
import com.tormelin.browser.compressfile.ZIPCompressFile;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.payment.PaymentFlowHelper;
import com.tormelin.util.Conver;
import com.tormelin.util.Utils;
import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.ROChapterDownloadUtil;
import com.tormelin.zone.novelzone.ROChapterLoader;
import com.tormelin.zone.novelzone.TROChapterActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

public abstract class ChapterAdvancer extends Thread
{
	/**
	 * Page size that isDownloadWaiting passes to ChapterMenuUserHelper.getIndex when placing a
	 * chapter by its page and in-page index.
	 */
	public static final int PAGE_SIZE_100 = 100;

	public static final int PAGE_SIZE__LOCAL_COUNT = Integer.MAX_VALUE;

	/**
	 * 下载免费章节
	 */
	public static final int FLAG_DOWNLOAD_FREE_CHAPTER = 0;

	/**
	 * 下载前20章
	 */
	public static final int FLAG_DOWNLOAD_20_CHAPTER = 1;

	/**
	 * 下载剩余章节
	 */
	public static final int FLAG_DOWNLOAD_RESIDUAL_CHAPTER = 2;

	/**
	 * 下载收费章节
	 */
	public static final int FLAG_DOWNLOAD_SALE_CHAPTER = 3;

	/**
	 * 停止下载正在下载的所有章节
	 */
	public static final int FLAG_STOP_DOWNLOAD_ALL_CHAPTER = 0;

	/**
	 * 停止当前正在下载的一章小说（点击章节停止下载！）
	 */
	public static final int FLAG_STOP_DOWNLOAD_CURRENT_CHAPTER = 1;

	/**
	 * Name given to the thread in the constructor.
	 */
	private static final String THREAD_NAME = "chapter_advancer";

	protected OnAdvanceListener loadListener;

	protected ROChapterLoader chapterLoader;

	private String bookId, siteId;

	private String chapterURL;

	private String normalBaseUrl;

	/**
	 * 小说名，内部自用
	 */
	private String bookName;

	/**
	 * 免费标识
	 */
	private String strFreeType;

	/**
	 * 下载标识
	 */
	public int flag;

	/**
	 * Item ids of chapters stopped one at a time; isDownloadWaiting treats a chapter whose id is
	 * in this set as no longer waiting.
	 */
	private HashSet<String> stopChapterSet;

	private String baseSumUrl;

	private boolean querySumQT;

	private String basePayUrl;

	private boolean queryPayQT;

	private String batchMessage;

	/** 当前章节 */
	private boolean isCurrent;

	/** 是否强制停止 */
	private boolean isSpecifyStop;

	/** 是否已删除 */
	private boolean hasDel;

	protected List<ROBookChapter> chapterList;

	protected Activity activity;

	/**
	 * Volatile because cancelAll clears it from another thread while run's loop reads it on each
	 * pass.
	 */
	protected volatile boolean isRunning;

	protected boolean isStopItem;

	/**
	 * 是否触发点击事件
	 */
	private boolean hasClicked;

	public ChapterAdvancer(String bookId, String bookName)
	{
		super(THREAD_NAME);

		// Registers this instance with ChapterMenuUserHelper; the registration is cleared again by
		// run's final cleanup or by cancelAll.
		ChapterMenuUserHelper.setChapterLoder(this);

		this.bookId = bookId;
		this.bookName = bookName;

		chapterLoader = new ROChapterLoader();
		stopChapterSet = new HashSet<String>();
		this.baseSumUrl = null;
		this.querySumQT = true;
		this.basePayUrl = null;
		this.queryPayQT = true;
		this.isCurrent = false;
		this.isSpecifyStop = false;
		this.hasDel = false;
		this.hasClicked = false;
	}

	public void setBaseSumUrl(String baseSumUrl)
	{
		this.baseSumUrl = baseSumUrl;
	}

	public String getBaseSumUrl()
	{
		return this.baseSumUrl;
	}

	public void setQuerySumQT(boolean querySumQT)
	{
		this.querySumQT = querySumQT;
	}

	public boolean isQuerySumQT()
	{
		return this.querySumQT;
	}

	public String getBasePayUrl()
	{
		return basePayUrl;
	}

	public void setBasePayUrl(String basePayUrl)
	{
		this.basePayUrl = basePayUrl;
	}

	public boolean isQueryPayQT()
	{
		return queryPayQT;
	}

	public void setQueryPayQT(boolean queryPayQT)
	{
		this.queryPayQT = queryPayQT;
	}

	public String getBatchMessage()
	{
		return batchMessage;
	}

	public void setBatchMessage(String batchMessage)
	{
		this.batchMessage = batchMessage;
	}

	public boolean isCurrent()
	{
		return isCurrent;
	}

	public void setCurrent(boolean isCurrent)
	{
		this.isCurrent = isCurrent;
	}

	public boolean isHasDel()
	{
		return hasDel;
	}

	public void setHasDel(boolean hasDel)
	{
		this.hasDel = hasDel;
	}

	public boolean isHasClicked()
	{
		return hasClicked;
	}

	public void setHasClicked(boolean hasClicked)
	{
		this.hasClicked = hasClicked;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void setOnLoadListener(OnAdvanceListener loadListener)
	{
		this.loadListener = loadListener;
	}

	public List<ROBookChapter> getChapterList()
	{
		return chapterList;
	}

	public abstract void execute() throws Exception;

	public abstract boolean next();

	public void pretreatLoader(ROBookChapter[] arrChapter, String bookID) throws Exception
	{
	}

	public abstract boolean onPreExecute();

	public boolean onSumPrice(boolean isFirstPageList)
	{
		return true;
	}

	/**
	 * Fires onPayed at most once per instance: hasClicked is set before the callback, so later
	 * calls return at once.
	 */
	protected final void doClickEvent()
	{
		if (isHasClicked() || loadListener == null)
		{
			return;
		}

		setHasClicked(true);

		loadListener.onPayed(this, isCurrent(), getBatchMessage());
	}

	protected void downloadChargeChapter(ROBookChapter chapter, boolean costable)
	{
		if (chapter != null)
		{
			// Returns without purchasing when Utils.isCMBookByBookIDSiteID matches the chapter's
			// book id.
			if (Utils.isCMBookByBookIDSiteID(chapter.getBookId(), ""))
			{
				return;
			}
			// Adds BookId and ChapterId as URL-encoded UTF-8 query parameters only when the
			// loader's VIP URL does not already contain them and the chapter has a value.
			String url = chapterLoader.getVipBaseUrl();
			// 没BookID
			if (!url.contains("BookId") && !TextUtils.isEmpty(chapter.getBookId()))
			{
				try
				{
					url += "&BookId=" + URLEncoder.encode(chapter.getBookId(), "utf-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}

			if (!url.contains("ChapterId") && !TextUtils.isEmpty(chapter.getChapterId()))
			{
				try
				{
					url += "&ChapterId=" + URLEncoder.encode(chapter.getChapterId(), "utf-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}

			ResultMessage result = PaymentFlowHelper.purchase(url, true);
			if (result != null)
			{
				// Only a purchase result code of 10000 goes on to the download, using the URL
				// returned in the result.
				if (result.getResult() == 10000)
				{
					downloadChargeChapter(chapter.getItemId(), chapter.getChapterName(), result.getUrl(),
							chapter.getPageIndex());
				}
			}
		}
	}

	/**
	 * 下载收费章节
	 */
	protected void downloadChargeChapter(String itemId, String chapterName, String downloadUrl, int pageIndex)
	{
		// Returns without doing anything if an id, name or URL is missing, or the book has already
		// been deleted (hasDel).
		if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(chapterName) || TextUtils.isEmpty(downloadUrl) || hasDel)
		{
			return;
		}

		String chapterIndex = ChapterMenuUserHelper.getChapterCode(itemId, chapterName);
		// Progress is shown as a random value between 0 and 37 before the download and between 50
		// and 87 before unpacking, then set to 100 at the end.
		onPercent(pageIndex, chapterIndex, 0, 37);

		// The zip goes to a temp file named by the current time in milliseconds, so each paid
		// download gets its own file under temp/.
		String tmpPath = StorageUtils.getAbsolutePathIgnoreExist("temp/") + System.currentTimeMillis()
				+ ".zip";
		ResultMessage downloadResult = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(downloadUrl, tmpPath, -1);
		// hasDel is checked again after the download so a book deleted in the meantime gets no
		// unpacked files; the temp zip is removed in either failure case.
		if (downloadResult == null || downloadResult.getResult() != 0 || hasDel)
		{
			File tmpFile = new File(tmpPath);
			tmpFile.delete();
			return;
		}

		onPercent(pageIndex, chapterIndex, 50, 87);

		downloadResult = ZIPCompressFile.deCompressZip(tmpPath, getBookDirPath(), chapterName, true);
		// The temp zip is deleted only when unpacking returned 0; the 100 percent report and pause
		// happen whether or not unpacking succeeded.
		if (downloadResult.getResult() == 0)
		{
			File tmpFile = new File(tmpPath);
			if (tmpFile.exists())
			{
				tmpFile.delete();
			}
		}
		onPercent(pageIndex, chapterIndex, 100);
		sleep();
	}

	/**
	 * 下载免费章节
	 */
	protected void downloadFreeChapter(ROBookChapter chapter)
	{
		if (chapter == null)
		{
			return;
		}

		String itemId = chapter.getItemId();
		String chapterName = chapter.getChapterName();
		String chapterIndex = ChapterMenuUserHelper.getChapterCode(itemId, chapterName);
		String filePath = getBookFilePath(chapter.getChapterName(), chapter.getFileEnding());
		if (TextUtils.isEmpty(filePath))
		{
			return;
		}

		String url = chapter.getDownloadURL();
		String downloadURL = "";
		// In traditional mode the URL text is first converted in place to simplified characters by
		// Conver; in both branches "+" is turned into "%20" so spaces reach the server as %20
		// rather than form-style plus signs.
		if (SystemConst.ISTRADITIONAL)
		{
			Conver conver = new Conver();
			String name = chapter.getDownloadURL();
			StringBuffer sb = new StringBuffer(name);
			conver.ConverToSimplified(sb);
			downloadURL = URLEncoder.encode(sb.toString()).replace("+", "%20");
		}
		else
		{
			downloadURL = URLEncoder.encode(url).replace("+", "%20");
		}
		String baseUrl =null;
		// The loader's normal base URL takes priority; this advancer's own normalBaseUrl is the
		// fallback, and with neither set nothing is downloaded.
		if(TextUtils.isEmpty(chapterLoader.getNormalBaseUrl())){
			 baseUrl = getNormalBaseUrl();
			}else{
				baseUrl = chapterLoader.getNormalBaseUrl();
			}
		if(!TextUtils.isEmpty(baseUrl)){
			downloadURL = baseUrl + downloadURL;
		}else{
			return;
		}
		// For a zip chapter, the unpacked .gif or .txt decides whether to fetch. Example: for
		// download/Book/c1.zip the download runs only if c1.gif is absent and c1.txt is absent or
		// empty.
		if (filePath.endsWith(".zip"))
		{
			String filePath1 = filePath.replace(".zip", ".gif");
			File file1 = new File(StorageUtils.getAbsolutePathIgnoreExist(filePath.replace(".zip", ".txt")));
			if (!StorageUtils.isFileExist(filePath1)
					&& (!StorageUtils.isFileExist(filePath1.replace(".gif", ".txt")) || file1.length() <= 0))
			{
				onPercent(chapter.getPageIndex(), chapterIndex, 0, 37);
				downloadFile(chapter.getPageIndex(), itemId, chapterName, downloadURL, filePath, true);
			}
		}
		else
		{
			if (!StorageUtils.isFileExist(filePath))
			{
				onPercent(chapter.getPageIndex(), chapterIndex, 0, 49);
				downloadFile(chapter.getPageIndex(), itemId, chapterName, downloadURL, filePath, false);
			}
		}
	}

	protected void downloadFile(int pageIndex, String itemId, String chapterName, String downloadURL, String filePath,
			boolean isZIP)
	{
		// Passes 20 MB (1024 * 1024 * 20) to StorageUtils.getAbsolutePath along with the target
		// path.
		ResultMessage downloadResult = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(downloadURL,
				StorageUtils.getAbsolutePath(filePath, 1024 * 1024 * 20), -1);
		// A null result or a deleted book ends the method with no progress update and no cleanup
		// of the file.
		if (downloadResult == null || hasDel)
		{
			return;
		}

		int code = downloadResult.getResult();
		if (code == 0)
		{
			String chapterIndex = ChapterMenuUserHelper.getChapterCode(itemId, chapterName);
			if (isZIP)
			{
				onPercent(pageIndex, chapterIndex, 50, 86);
				// Zip chapters are unpacked in place by ROChapterDownloadUtil using the chapter
				// name, before progress reaches 100.
				ROChapterDownloadUtil.deCompressZip(filePath, chapterName);
			}
			onPercent(pageIndex, chapterIndex, 100);
			sleep();
		}
		else
		{
			// -90: 下载被取消
			if (code != -90)
			{
				// Any failure other than a cancel removes the partial file and shows the
				// downloader's description as a toast.
				File file = new File(StorageUtils.getAbsolutePathIgnoreExist(filePath));
				file.delete();
				ToastHelper.shortToastText(downloadResult.getDescription());

				downloadResult.getErrorList();
			}
		}

	}

	@Override
	public final void run()
	{
		// Set first so cancelAll, which clears it, can stop the loop below and skip the cleanup at
		// the end.
		isRunning = true;
		if (DownloadHelper.isConnected())
		{
			if (onPreExecute())
			{
				if (loadListener != null)
				{
					loadListener.onProcess(0);
					putTotalPercent(0);
				}

				// isDone ends true only if some execute call succeeded and the connection was
				// never lost. A thrown exception is printed and the loop moves on to the next
				// step.
				boolean isDone = false;
				while (isRunning && next() && !isSpecifyStop())
				{
					if (DownloadHelper.isConnected())
					{
						try
						{
							execute();
							isDone = true;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						isDone = false;

						if (loadListener != null)
						{
							loadListener.onFinish(OnAdvanceListener.FLAG_ERROR);
						}
						break;
					}
				}

				// When nothing succeeded and there are no chapters, progress is still pushed to
				// 100 so the listener does not stay at 0.
				if (loadListener != null && !isDone && (chapterList == null || chapterList.isEmpty()))
				{
					loadListener.onProcess(100);
					putTotalPercent(100);
				}

				// With an empty or null chapter list onPostExecute runs even if no step succeeded;
				// it does nothing if isRunning was cleared meanwhile.
				if (isDone || chapterList == null || chapterList.isEmpty())
				{
					onPostExecute();
				}
			}
		}
		else
		{
			ToastHelper.shortToastText(R.string.common_message_netConnectFail);
		}

		// Skipped after cancelAll, which has already cleared isRunning and done the same cleanup
		// itself.
		if (isRunning)
		{
			if (chapterList != null)
			{
				chapterList.clear();
			}

			clearStopChapterSet();
			ChapterMenuUserHelper.setChapterLoder(null);
			isRunning = false;
		}
	}

	private String getBookDirPath()
	{
		// Uses the book name, or the book id when the name is empty, passed through
		// Utils.fileNameFilter and placed under "download/".
		String bookDirPath = Utils.fileNameFilter(TextUtils.isEmpty(this.bookName) ? this.bookId : this.bookName);
		bookDirPath = "download/" + bookDirPath;
		return bookDirPath;
	}

	protected String getBookFilePath(String fileName, String fileEnding)
	{
		String bookFilePath = null;
		if (!TextUtils.isEmpty(fileName))
		{
			String bookDirPath = getBookDirPath();
			// Names already ending in .gif keep their own suffix. Example: "p1.gif" stays
			// "p1.gif", while "c1" with ending ".zip" becomes "c1.zip".
			if (fileName.endsWith(".gif"))
			{
				fileEnding = "";
			}
			fileName += fileEnding;
			bookFilePath = bookDirPath + File.separator + fileName;
		}

		return bookFilePath;
	}

	/**
	 * Reports a normal finish and shows the end-of-download toast, but only while isRunning is
	 * still true.
	 */
	public void onPostExecute()
	{
		if (isRunning)
		{
			if (loadListener != null)
			{
				loadListener.onFinish(OnAdvanceListener.FLAG_DEFAULT);
			}

			ToastHelper.longToastText(R.string.end_chapter_download);
		}
	}

	public boolean isSpecifyStop()
	{
		return isSpecifyStop;
	}

	public void setSpecifyStop(boolean isSpecifyStop)
	{
		this.isSpecifyStop = isSpecifyStop;
	}

	/**
	 * onStart is called on the caller's thread before the worker thread begins.
	 */
	@Override
	public synchronized void start()
	{
		if (loadListener != null)
		{
			loadListener.onStart();
		}

		super.start();
	}

	/**
	 * 章节是否在等待下载
	 */
	public final boolean isDownloadWaiting(ROBookChapter chapter)
	{
		boolean result = false;
		if (chapter == null)
		{
			return result;
		}

		// For a ResidualChapterAdvancer a chapter is waiting only if its position, worked out from
		// page index and PAGE_SIZE_100, is at or after the start position and its id is not in the
		// stop set. For other advancers only the stop-set check applies.
		if (this instanceof ResidualChapterAdvancer)
		{
			int startPosition = ((ResidualChapterAdvancer) this).getStartPosition();
			int itemIndex = ChapterMenuUserHelper.getIndex(chapter.getChapterIndex(), chapter.getPageIndex(),
					PAGE_SIZE_100);
			if (itemIndex >= startPosition && stopContains(chapter))
			{
				result = true;
			}
		}
		else
		{
			if (stopContains(chapter))
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Despite its name, returns true when the chapter's item id is NOT in the stop set (or the set
	 * is null); false for a null chapter.
	 */
	private boolean stopContains(ROBookChapter chapter)
	{
		boolean result = false;
		if (chapter == null)
		{
			return result;
		}

		if (stopChapterSet == null || (stopChapterSet != null && !stopChapterSet.contains(chapter.getItemId())))
		{
			result = true;
		}

		return result;
	}

	public void cancel(String itemId)
	{
		// Marks a single-chapter stop. The id goes into the stop set, so isDownloadWaiting
		// reports false for it.
		this.isStopItem = true;

		addStopChapter(itemId);
		if (loadListener != null)
		{
			loadListener.onCancel(itemId);
		}
	}

	/**
	 * Clearing isRunning ends run's loop after the current step and stops onPostExecute from
	 * reporting a finish. The chapter list, stop set and helper registration are cleared here
	 * right away.
	 */
	public void cancelAll(boolean isShowToast)
	{
		this.isRunning = false;

		if (chapterList != null)
		{
			chapterList.clear();
		}
		clearStopChapterSet();
		ChapterMenuUserHelper.setChapterLoder(null);
		if (loadListener != null)
		{
			loadListener.onCancel(null);
		}

		if (isShowToast)
		{
			ToastHelper.shortToastText(R.string.hint_stop_download);
		}
	}

	/**
	 * 从队列中移除章节
	 */
	public boolean removeStopChapter(String itemId)
	{
		// Returns false for an empty id, otherwise whether the id was present and removed.
		return !TextUtils.isEmpty(itemId) ? stopChapterSet.remove(itemId) : false;
	}

	/**
	 * 清空队列
	 */
	public void clearStopChapterSet()
	{
		if (stopChapterSet != null)
		{
			stopChapterSet.clear();
		}
	}

	/**
	 * 向队列中添加章节
	 */
	public boolean addStopChapter(String itemId)
	{
		// Returns false when the set is null or the id is empty, otherwise whether the id was
		// newly added.
		return stopChapterSet != null && !TextUtils.isEmpty(itemId) ? stopChapterSet.add(itemId) : false;
	}

	public String getBookId()
	{
		return bookId;
	}

	public void setBookId(String bookId)
	{
		this.bookId = bookId;
	}

	public String getBookName()
	{
		return this.bookName;
	}

	public void setBookName(String bookName)
	{
		this.bookName = bookName;
	}

	public String getStrFreeType()
	{
		return this.strFreeType;
	}

	public String getChapterURL()
	{
		return this.chapterURL;
	}

	public String getSiteId()
	{
		return this.siteId;
	}

	public void setChapterURL(String chapterURL, String siteId, String strFreeType)
	{
		this.chapterURL = chapterURL;
		this.siteId = siteId;
		this.strFreeType = strFreeType;
	}

	public String getNormalBaseUrl() {
		return normalBaseUrl;
	}

	public void setNormalBaseUrl(String normalBaseUrl) {
		this.normalBaseUrl = normalBaseUrl;
	}

	/**
	 * 进度
	 */
	protected void onPercent(int pageIndex, String chapterIndex, int minPercent, int maxPercent)
	{
		// Example: with min 50 and max 87 the shown percent is a random value from 50 to 87
		// inclusive, since rounding can reach the maximum.
		int percent = getRoundPercent(minPercent, maxPercent);
		onPercent(pageIndex, chapterIndex, percent);
	}

	protected void onPercent(int pageIndex, String chapterIndex, int percent)
	{
		// Stores the percent under the chapter code in ChapterMenuUserHelper, then tells the
		// listener, passing that code as its itemId argument.
		ChapterMenuUserHelper.putPercent(chapterIndex, percent);
		if (loadListener != null)
		{
			loadListener.onLoading(pageIndex, chapterIndex);
		}
	}

	/**
	 * 指定范围内产生随机数
	 */
	private int getRoundPercent(int minPercent, int maxPercent)
	{
		// Math.random is in [0, 1), so before rounding the value lies in [min, max); Math.round
		// can then give max.
		double percent = (maxPercent - minPercent) * Math.random() + minPercent;
		percent = Math.round(percent);
		return (int) percent;
	}

	/**
	 * Pauses 100 ms after each completed chapter; an interrupt is only printed, and the caller
	 * carries on.
	 */
	private void sleep()
	{
		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	protected void putTotalPercent(int percent)
	{
		ChapterMenuUserHelper.putTotalPercent(percent);
	}

	protected void finishTROChapterActivity()
	{
		if (activity != null)
		{
			// Closes the activity only when it is a TROChapterActivity.
			if (activity instanceof TROChapterActivity)
			{
				activity.finish();
			}
		}
	}

	/**
	 * Receives lifecycle and progress callbacks; onPreLoading and onProcess default to doing
	 * nothing.
	 */
	public static abstract class OnAdvanceListener
	{
		/**
		 * Passed to onFinish on a normal end from onPostExecute; FLAG_ERROR is passed when the
		 * connection is lost inside run's loop.
		 */
		public static final int FLAG_DEFAULT = 0;

		public static final int FLAG_ERROR = 1;

		public abstract void onCancel(String itemId);

		public abstract void onStart();

		public abstract void onFinish(int flag);

		public abstract void onLoading(int pageIndex, String itemId);

		public void onPreLoading(ResultMessage result)
		{

		}

		public void onProcess(int percent)
		{

		}

		public abstract void onPayed(ChapterAdvancer advancer, boolean isCurrent, String msg);
	}
}
