/*
 * Runs the book, download and subscription database setup on the shared EZineDB, one caller at a
 * time, and prints any failure instead of throwing it.
 */
package com.tormelin.bookread.ndb.db;

import com.tormelin.database.DataBaseManager;
import com.tormelin.database.EZineDB;

/**
 * 初始化数据库
 */
public class InitDataBase {
	
	public static synchronized void initDB() {
		// If one step throws, the steps after it are skipped.
		try {
			EZineDB ezineDb = DataBaseManager.getEZineDB();
			ezineDb.initBookDB();//初始化书籍数据库
			ezineDb.initDownloadManagerDB(); //初始化下载数据库
			ezineDb.initSubscribeManagerDB();//初始化订阅数据库
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
