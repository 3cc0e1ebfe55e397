/*
 * Downloads the chapters of an online book, fetching the chapter list ten chapters to a page, and
 * records each downloaded file's path in the chapter database. One shared instance is used: the
 * first getInstance call with book details creates it, and recycle clears it. loadChapter turns a
 * 1-based chapter index into a page number and fetches that page through Net if the page has
 * changed. It then downloads the chosen chapter into a folder named after the book. Static helpers
 * open a downloaded .txt or .zip file at its saved reading position and look up a chapter index by
 * file path.
 */
package com.tormelin.zone.novelzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.book.BookChapter;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.compressfile.ZIPCompressFile;
import com.tormelin.database.BookChapterDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.Download;
import com.tormelin.home.msg.Net;

import java.io.IOException;

public class ChapterDownloadUtil {
	private Activity activity = null;
	private String bookName;
	private String sid;
	private String bookId;
	private String chapterUrl;
	private String currentChapterPath;
	private static ChapterDownloadUtil downloadUtil;
	private static final int PAGESIZE = 10;
	private boolean isLoading = false;
	private int currentPageIndex;
	private BookChapter[] bookChapters = null;
	private int chapterIndex;
	private int totalChapterNum;
	private int maxPage;
	private int pageIndex;
	private Download downloader = null;
	
	private ChapterDownloadUtil(Activity activity, String bookId, String chapterUrl, String sid, String bookName) {
		this.activity = activity;
		this.bookId = bookId;
		this.chapterUrl = chapterUrl;
		this.sid = sid;
		this.bookName = bookName;
	}
	
	/**
	 * The arguments take effect only when no instance exists; later calls return the existing
	 * instance unchanged until recycle is called.
	 */
	public static ChapterDownloadUtil getInstance(Activity activity, String bookId, String chapterUrl, String sid, String bookName) {
		if(downloadUtil != null) {
			return downloadUtil;
		}
		downloadUtil = new ChapterDownloadUtil(activity, bookId, chapterUrl, sid, bookName);
		return downloadUtil;
	}
	
	/**
	 * Returns null when no instance has been created yet; the context argument is not used.
	 */
	public static ChapterDownloadUtil getInstance(Context appContext) {
		if(downloadUtil != null) {
			return downloadUtil;
		}
		return null;
	}
	
	/**
	 * For .txt, the viewer gets the saved location, section offset and actual offset from history
	 * columns 2, 3 and 15 when a row exists; .zip goes through ZIPCompressFile and is started for
	 * a result; any other ending does nothing.
	 */
	public static void readChapter(Activity activity, String absolutePath) {
		Bundle bundle = new Bundle();
		if (absolutePath.endsWith(".txt")) {
			Intent i = new Intent(activity, TextViewerActivity.class);
			bundle.putString("absolutePath",absolutePath);
			Cursor c = DataBaseManager.getHistoryDB().selectOneHistory(absolutePath);
			if(c != null && c.getCount() > 0)
			{
				c.moveToFirst();
				bundle.putLong("location", c.getLong(2));// 当前章
				bundle.putInt("sectOffset", c.getInt(3));
				bundle.putInt("actualOffset", c.getInt(15));
			}
			if(c != null)
			{
				c.close();
			}
			bundle.putString("from", "online");
			i.putExtras(bundle);
			activity.startActivity(i);
		} else if (absolutePath.endsWith(".zip")) {
			Intent i;
			try {
				i = ZIPCompressFile.openZip(activity, absolutePath,
						bundle, 0);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (i != null) {
				activity.startActivityForResult(i, 0);
			}
		}
	}
	
	/**
	 * Takes column 4 of the first row for this path, or returns -1 when there is no row or no
	 * cursor.
	 */
	public static int getChapterIndexBy(Context appContext, String path) {
		Cursor c = DataBaseManager.getBookChapterDB().
				selectBookInfo(path, null);
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
			int chapterIndex = c.getInt(4);
			c.close();
			return chapterIndex;
		}
		if(c != null) {
			c.close();
		}
		return -1;
	}
	
	public void writeDownLoadBookInfo(int currentChapterIndex) {
		Book book = new Book();
		book.setName(bookName);
		try {
			book.setId(String.valueOf(bookId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		book.setChapterNum(totalChapterNum);
		book.setSiteID(sid);
		book.setLastReadChapterIndex(currentChapterIndex);
		book.setChaptersUrl(chapterUrl);
		Book.writeDownLoadBookInfo(bookName, book);
	}
	
	public static void recycle() {
		downloadUtil = null;
	}
	
	public void loadData(int pageIndex) {
		// Blocks re-entry while a page is loading; fillChapterList clears the flag when it
		// finishes.
		if(isLoading) {
			return;
		}
		isLoading = true;
		currentPageIndex = pageIndex;
		fillChapterList(pageIndex);
	};
	
	/**
	 * Example: chapterIndex 23 gives page (22 / 10) + 1 = 3 and slot 22 % 10 = 2 within that page.
	 * When mouseClick is true, the stored chapterIndex keeps its earlier value, and that value is
	 * what storeDownloadChapterInfo writes.
	 */
	public synchronized boolean loadChapter(int chapterIndex,boolean mouseClick) {
		if(!mouseClick){
			this.chapterIndex = chapterIndex;
		}
		boolean result = false;
		int pageIndex = (chapterIndex - 1) / PAGESIZE + 1;
		if(pageIndex != currentPageIndex || bookChapters == null) {
			loadData(pageIndex);
		}
		if(bookChapters == null) {
			return false;
		}
		chapterIndex = (chapterIndex - 1) % PAGESIZE;
		// The last page can hold fewer than ten chapters, so a slot past its end fails instead of
		// indexing out of bounds.
		if(chapterIndex >= bookChapters.length) {
			return false;
		}
		downloader = new Download(activity, bookChapters[chapterIndex].getDownloadURL(),
				"/download/" + toFileName(bookName), toFileName(bookChapters[chapterIndex].getChapterName() 
				+ bookChapters[chapterIndex].getFileEnding()));
		// The path is recorded and stored only when startDownload reports success.
		if(downloader.startDownload(true)) {
			result = true;
			currentChapterPath = downloader.getDownloadFilePath();
			storeDownloadChapterInfo();
		}
		return result;
	}
	
	/**
	 * Replaces path separators with underscores so a book or chapter name cannot add folders; "."
	 * becomes "_" and ".." becomes "__".
	 */
	private static String toFileName(String name) {
		if (name == null) {
			return null;
		}
		String fileName = name.replace('/', '_').replace('\\', '_');
		if (fileName.equals(".") || fileName.equals("..")) {
			fileName = fileName.replace('.', '_');
		}
		return fileName;
	}
	
	public void stopDownload() {
		if(downloader != null) {
			downloader.stopDownload();
			downloader.deleteTempFile();
		}
	}
	
	private void storeDownloadChapterInfo() {
		BookChapterDB bookChapterDB = DataBaseManager.getBookChapterDB();
		// Deleting before inserting keeps one row per file path when a chapter is downloaded
		// again.
		bookChapterDB.deleteBookInfo(getCurrentChapterPath(), null);
		bookChapterDB.insertBookInfoOnline(getCurrentChapterPath(), null, getBookId(), 
				getBookName(), getChapterIndex());
	}
	
	/**
	 * Page count, page index and total chapter count all come from the same Net response that
	 * supplied the chapter array.
	 */
	private void fillChapterList(int pageIndex) {
		Net net = new Net(activity);
		bookChapters = net.getNewChapterList(chapterUrl, bookId, pageIndex, PAGESIZE, 0);
		maxPage = net.getPageNum();
		this.pageIndex = net.getPageIndex();
		this.totalChapterNum = net.getRecordNum();
		isLoading = false;
	}

	public BookChapter[] getBookChapter() {
		return bookChapters;
	}
	
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public int getMaxPageNum() {
		return maxPage;
	}

	public String getBookName() {
		return bookName;
	}

	public String getBookId() {
		return bookId;
	}

	public String getSiteId() {
		return sid;
	}

	public String getCurrentChapterPath() {
		return currentChapterPath;
	}

	public int getTotalChapterNum() {
		return totalChapterNum;
	}

	public void setTotalChapterNum(int totalCHapterNum) {
		this.totalChapterNum = totalCHapterNum;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getChaptersUrl() {
		return chapterUrl;
	}
}
