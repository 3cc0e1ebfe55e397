/*
 * Lazily creates one instance of each database helper and hands that same instance to every later
 * caller. Each getter uses double-checked locking: an unlocked null check, then a lock on the
 * helper's class object and a second check. This way two threads racing on first use build only
 * one instance. Different helpers lock on different classes, so they can be created at the same
 * time. Nothing here resets a field, so a cached instance is returned for the life of the process.
 */
package com.tormelin.database;

public class DataBaseManager {
	/**
	 * volatile makes a fully constructed instance visible to threads that skip the lock after the
	 * first check.
	 */
	private static volatile BookShelfItemDB mBookShelfItemDB;
	private static volatile HistoryDB mHistoryDB;
    private static volatile BookChapterDB mBookChapterDB;
    private static volatile CdlDB mCdlDB;
    private static volatile BookMarkDB mBookMarkDB;
    private static volatile BookShelfCoversDBHelper mBookShelfCoversDBHelper;
    private static volatile EZineDB mEZineDB;
    private static volatile AppraisedDB mAppraisedDB;
    private static volatile DownloadGiftDB mDownloadGiftDB;
    private static volatile UserSessionInfoDB mUserSessionInfoDB; //用户信息数据库
    
    /**
     * 本地书架
     */
	public static BookShelfItemDB getBookShelfItemDB() {
		if(mBookShelfItemDB == null){
			synchronized (BookShelfItemDB.class) {
				if(mBookShelfItemDB == null) mBookShelfItemDB = new BookShelfItemDB() ;
			}
		}
		return mBookShelfItemDB;
	}

	/**
	 * 历史记录
	 */
	public static HistoryDB getHistoryDB() {
		if(mHistoryDB == null){
			synchronized (HistoryDB.class) {
				if(mHistoryDB == null) mHistoryDB = new HistoryDB() ;
			}
		}
		return mHistoryDB;
	}

	/**
	 * 小说章节
	 */
	public static BookChapterDB getBookChapterDB() {
		if(mBookChapterDB == null){
			synchronized (BookChapterDB.class) {
				// The BookChapterDB constructor swallows open failures, so the cached instance may
				// have no database; its isDbEnable method tells the caller whether it does.
				if(mBookChapterDB == null) mBookChapterDB = new BookChapterDB() ;
			}
		}
		return mBookChapterDB;
	}

	public static CdlDB getCdlDB() {
		if(mCdlDB == null){
			synchronized (CdlDB.class) {
				if(mCdlDB == null) mCdlDB = new CdlDB() ;
			}
		}
		return mCdlDB;
	}

	/**
	 * BookMark表记录
	 */
	public static BookMarkDB getBookMarkDB() {
		if(mBookMarkDB == null){
			synchronized (BookMarkDB.class) {
				if(mBookMarkDB == null) mBookMarkDB = new BookMarkDB() ;
			}
		}
		return mBookMarkDB;
	}

	/**
	 * 封面
	 */
	public static BookShelfCoversDBHelper getBookShelfCoversDBHelper() {
		if(mBookShelfCoversDBHelper == null){
			synchronized (BookShelfCoversDBHelper.class) {
				if(mBookShelfCoversDBHelper == null) mBookShelfCoversDBHelper = new BookShelfCoversDBHelper() ;
			}
		}
		return mBookShelfCoversDBHelper;
	}

	/**
	 * 电子杂志
	 */
	public static EZineDB getEZineDB() {
		if(mEZineDB == null){
			synchronized (EZineDB.class) {
				if(mEZineDB == null) mEZineDB = new EZineDB() ;
			}
		}
		return mEZineDB;
	}

	/**
	 * 点评
	 */
	public static AppraisedDB getAppraisedDB() {
		if(mAppraisedDB == null){
			synchronized (AppraisedDB.class) {
				if(mAppraisedDB == null) mAppraisedDB = new AppraisedDB() ;
			}
		}
		return mAppraisedDB;
	}
	
	
	/**
	 * 下载礼品
	 */
	public static DownloadGiftDB getDownloadGiftDB() {
		if(mDownloadGiftDB == null){
			synchronized (DownloadGiftDB.class) {
				if(mDownloadGiftDB == null) mDownloadGiftDB = new DownloadGiftDB() ;
			}
		}
		return mDownloadGiftDB;
	}
	
	/**
	 * 用户信息
	 */
	public static UserSessionInfoDB getUserSessionInfoDB(){
		if(mUserSessionInfoDB == null){
			synchronized (UserSessionInfoDB.class) {
				if(mUserSessionInfoDB == null) mUserSessionInfoDB = new UserSessionInfoDB();
			}
		}
		return mUserSessionInfoDB;
	}
}
