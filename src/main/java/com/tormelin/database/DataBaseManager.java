package com.tormelin.database;

/**
 * Each database wrapper is built on the first call to its getter and the same instance is returned
 * afterwards.
 */
public class DataBaseManager {
	private static BookShelfItemDB mBookShelfItemDB;
	private static HistoryDB mHistoryDB;
    private static BookChapterDB mBookChapterDB;
    private static CdlDB mCdlDB;
    private static BookMarkDB mBookMarkDB;
    private static BookShelfCoversDBHelper mBookShelfCoversDBHelper;
    private static EZineDB mEZineDB;
    private static AppraisedDB mAppraisedDB;
    private static DownloadGiftDB mDownloadGiftDB;
    private static UserSessionInfoDB mUserSessionInfoDB; //用户信息数据库
    
    /**
     * 本地书架
     */
	public static BookShelfItemDB getBookShelfItemDB() {
		if(mBookShelfItemDB == null){
			synchronized (BookShelfItemDB.class) {
				mBookShelfItemDB = new BookShelfItemDB() ;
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
				mHistoryDB = new HistoryDB() ;
			}
		}
		return mHistoryDB;
	}

	/**
	 * 小说章节
	 */
	public static BookChapterDB getBookChapterDB() {
		// Building a BookChapterDB also replaces the database handle that all BookChapterDB
		// instances share.
		if(mBookChapterDB == null){
			synchronized (BookChapterDB.class) {
				mBookChapterDB = new BookChapterDB() ;
			}
		}
		return mBookChapterDB;
	}

	public static CdlDB getCdlDB() {
		if(mCdlDB == null){
			synchronized (CdlDB.class) {
				mCdlDB = new CdlDB() ;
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
				mBookMarkDB = new BookMarkDB() ;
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
				mBookShelfCoversDBHelper = new BookShelfCoversDBHelper() ;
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
				mEZineDB = new EZineDB() ;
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
				mAppraisedDB = new AppraisedDB() ;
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
				mDownloadGiftDB = new DownloadGiftDB() ;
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
				mUserSessionInfoDB = new UserSessionInfoDB();
			}
		}
		return mUserSessionInfoDB;
	}
}
