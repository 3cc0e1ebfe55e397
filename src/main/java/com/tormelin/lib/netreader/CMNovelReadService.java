/*
 * Resolves a chapter for reading on the CM path: it finds the chapter by index, builds its local
 * paths and returns a NovelChargeInfo whose chargeMsg holds a NovelReadService status code. A
 * non-empty local file ends the work early with CHAPTER_PREPARE_ALREADY. Otherwise, a book that
 * Utils.isCMBookByBookIDSiteID accepts goes to readHeyueduChapter, which records the info in
 * mCMBakChapters, posts to mCmHandler and fills mCMObject. Both readChapter overloads end up under
 * syncLock, so one instance prepares one chapter at a time.
 */
package com.tormelin.lib.netreader;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.bookread.text.OnlineHanderObject;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.payment.PaymentFlow;
import com.tormelin.util.Utils;
import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.ROChapterLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 阅读器
 */
public class CMNovelReadService {

	/**
	 * Chapter infos waiting for download, keyed by chapter id. The map is created on first use in
	 * readHeyueduChapter, and a later entry for the same id replaces the earlier one.
	 */
	private Map<String, NovelChargeInfo> mCMBakChapters;
	private Activity activity;
	private String bookName;

	public CMNovelReadService(Activity activity, int bookType, String bookName,
			Handler mHandler, OnlineHanderObject object) {
		this.activity = activity;
		this.bookName = bookName;
		this.mCmHandler = mHandler;
		this.mCMObject = object;
	}

	/**
	 * 读取章节,判断是否收费,是否可读
	 */
	public NovelChargeInfo readChapter(ROChapterLoader loader,
			ROBookChapter[] chapters, int chapterIndex, boolean showHint,
			IDrawablePullover imagePullover, boolean fromclick) {
		// Linear scan that takes the first chapter whose index matches; a null chapters array
		// makes the for-each throw NullPointerException.
		ROBookChapter c = null;
		for (ROBookChapter chapter : chapters) {
			if (chapter.getChapterIndex() == chapterIndex) {
				c = chapter;
				break;
			}
		}
		// When nothing matches, the result carries CHAPTER_NOT_FOUND (7) and has no current
		// chapter.
		if (c == null) {
			NovelChargeInfo info = new NovelChargeInfo();
			info.setChargeMsg(NovelReadService.CHAPTER_NOT_FOUND);
			return info;
		}

		return readChapter(loader, c, chapters, showHint, imagePullover,
				fromclick);
	}

	public NovelChargeInfo readChapter(ROChapterLoader loader,
			ROBookChapter currentChapter, ROBookChapter[] chapters,
			boolean showHint, IDrawablePullover imageGetter, boolean fromclick) {
		synchronized (syncLock) {
			NovelChargeInfo info = new NovelChargeInfo();
			info.setCurChapter(currentChapter);
			String chapterFilePath;
			String savePath;

			// Paths are relative and resolved by StorageUtils; for example, book "B" gives
			// "/download/B".
			String path = File.separator + "download"
					+ File.separator + currentChapter.getBookName();

			if (!currentChapter.getChapterName().endsWith(".gif")) {
				String chapterName = currentChapter.getChapterName()
						+ currentChapter.getFileEnding();
				chapterFilePath = path + File.separator + chapterName;
				// For name "c1" with ending ".zip", chapterFilePath is "/download/B/c1.zip" and
				// savePath is "/download/B/c1.txt"; replace changes every ".zip" in the path, not
				// just the suffix.
				savePath = chapterFilePath.replace(".zip", ".txt");
			} else {
				// A .gif chapter name is used as it is, with no file ending, and one path serves
				// both roles.
				chapterFilePath = path + File.separator
						+ currentChapter.getChapterName();
				savePath = chapterFilePath;
			}

			String downLoadUrl = currentChapter.getDownloadURL();

			String imgUrl = loader.getNormalBaseUrl() + downLoadUrl;

			if (StorageUtils.isFileExist(savePath)) {
				String absolutePath = StorageUtils
						.getAbsolutePath(savePath);
				File chapterFile = new File(absolutePath);
				// A zero-length file counts as absent: it is deleted and preparation continues
				// instead of returning it.
				if (chapterFile.length() < 1) {
					chapterFile.delete();
				} else {
					info.setChargeMsg(NovelReadService.CHAPTER_PREPARE_ALREADY);
					info.setChapterFilePath(absolutePath);
					info.setChapterURL(imgUrl);
					return info;
				}
			}

			if (Utils.isCMBookByBookIDSiteID(currentChapter.getBookId(),
					currentChapter.getSiteId())) {
				// Arguments are matched by position, so the savePath parameter of
				// readHeyueduChapter receives chapterFilePath, and its chapterFilePath parameter
				// receives the .txt savePath.
				return readHeyueduChapter(loader, currentChapter, chapters,
						chapterFilePath, showHint, info, savePath, fromclick);
			}
			// Chapters that are not CM books get no status, so chargeMsg stays 0, which matches
			// none of the NovelReadService codes.
			return info;
		}
	}



	/**
	 * 和阅读版章节判断提示是否已经在下载
	 */
	private NovelChargeInfo readHeyueduChapter(ROChapterLoader loader,
			ROBookChapter currentChapter, ROBookChapter[] chapters,
			String savePath, boolean showHint, NovelChargeInfo info,
			String chapterFilePath, boolean fromclick) {
		String filePath = StorageUtils.getAbsolutePath(chapterFilePath);
		// Checks the .txt path again; an empty file is deleted, so isFile then returns false and
		// the method goes on to queue the download.
		if (StorageUtils.isFileExist(chapterFilePath)) {
			File chapterFile = new File(filePath);
			if (chapterFile.length() < 1) {
				chapterFile.delete();
			}
			if (chapterFile.isFile()) {
				info.setChargeMsg(NovelReadService.CHAPTER_PREPARE_ALREADY);
				return info;
			}
		}

		String key = currentChapter.getBookId();

		// Drops the last three characters when the id is longer than three, e.g. "1234567" becomes
		// "1234"; shorter or empty ids stay as they are.
		if (!TextUtils.isEmpty(key) && key.length() > 3) {
			key = key.substring(0, key.length() - 3);
		}

		if (mCMBakChapters == null) {
			mCMBakChapters = new HashMap<String, NovelChargeInfo>();
		}
		info.setChapterURL(StorageUtils.getAbsolutePathIgnoreExist(chapterFilePath));
		info.setBookId(currentChapter.getBookId());
		info.setChapterId(currentChapter.getChapterId());

		// CHAPTER_PREPARE_HEYUEDU_DOWNING (16) marks the chapter as pending; chapterURL holds the
		// absolute local path even if the file does not exist yet.
		info.setChargeMsg(NovelReadService.CHAPTER_PREPARE_HEYUEDU_DOWNING);
		mCMBakChapters.put(currentChapter.getChapterId(), info);
		Log.e("readHeyueduChapter", (key + ":" + currentChapter.getChapterId()+ ":" + currentChapter.getChapterName()));

		if (mCmHandler != null) {
			// The hint is set only when a handler is present, and then an empty message with what
			// 13 is posted to it.
			info.setHintMessage(PaymentFlow.getBuymessage(loader.getBuymessageformat(), currentChapter.getBuymessagevalue()));
			mCmHandler.sendEmptyMessage(13);
		}
		if (mCMObject != null) {
			// mCMObject receives this same info object, so later changes to info are visible
			// through it.
			mCMObject.setPath(info.getChapterURL());
			mCMObject.setNovelChargeInfo(info);
		}

		return info;
	}



	protected void onCMForceDownNext(OnlineHanderObject object) {
		NovelChargeInfo novelChargeInfo = object.getNovelChargeInfo();
		String bookId = novelChargeInfo.getBookId();
		if (!TextUtils.isEmpty(bookId) && bookId.length() > 3) {
			bookId = bookId.substring(0, bookId.length() - 3);
		}

		// The background subscription runs only when mCMChapterAutoBuy is true; its initial value
		// is false.
		if (mCMChapterAutoBuy) {
			try {
				subscribeInBackground();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	private void subscribeInBackground() throws UnsupportedEncodingException {
	 
	}

	private boolean mCMChapterAutoBuy = false;
	private Handler mCmHandler;
	/**
	 * Zero-length array used only as the monitor for readChapter.
	 */
	private byte[] syncLock = new byte[0];

	/**
	 * Public holder that readHeyueduChapter fills with the path and charge info; it may be null.
	 */
	public OnlineHanderObject mCMObject;
	private Handler getChapterInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};
}
