/*
 * Holds a login/session table in its own SQLite database and upgrades its schema in steps tracked
 * by SQLite's user_version. The constructor first copies a backup from external storage into place
 * when the database file is missing, so that the restored file is the one opened. It then opens
 * the shared static handle and walks the upgrade chain. backUpDataBase copies the live file out to
 * the same backup path that restoreDataBase reads.
 */
package com.tormelin.database;

import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.util.file.FileUtil;

import java.io.File;

/**
 * 此类存放用户的sessionid及用户是否是自动登录的相关信息
 *
 */
public class UserSessionInfoDB {
	public static final String USER_SESSION_INFO_DATABASE = DatabaseConfig.prefix +  "userSessionInfoDB";
	public static final String USER_SESSION_INFO_TABLE = "userSessionInfo";
	
	/**
	 * Static and shared by every instance, so creating a second instance reuses the handle that
	 * is still open.
	 */
	private static SQLiteDatabase db = null;

	/**
	 * @return db 数据库
	 */
	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * 创建数据库实例，用户已登录成功的userid,password
	 */
	public UserSessionInfoDB() {
		// 数据库文件不存在时从备份恢复
		restoreDataBase();
		// Any failure while opening or upgrading is only logged. If the open itself failed, db
		// stays null and getDb returns null.
		try {
			// 打开或创建数据库
			if (db == null || !db.isOpen()) {
				db = ApplicationInit.baseContext.openOrCreateDatabase(USER_SESSION_INFO_DATABASE, 0, null);
			}
			// A new database reports version 0, so it gets the base table and moves to version 1.
			if (db.getVersion() < 1) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_SESSION_INFO_TABLE
						+ " (userId VARCHAR, password VARCHAR,autoLogin int,remember int,login int);");
				db.setVersion(1);
			}

			// These are sequential ifs, not else-ifs, and each tests the version the previous step
			// just set. A fresh database therefore climbs from 0 to 9 in one constructor call,
			// while one already at 4 runs only the steps for 4 through 8.
			if (db.getVersion() == 1) {
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add flag int");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The version advances even when the ALTER threw, because the exception is caught
				// inside the step.
				db.setVersion(2);
			}
			if (db.getVersion() == 2) {
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add lastLoginTime DateTime");
				} catch (Exception e) {
					e.printStackTrace();
				}
				db.setVersion(3);
			}
			if (db.getVersion() == 3) {
				// The six ALTERs share one try, so if one fails (for instance because the column
				// already exists) the rest of the block is skipped. The version still becomes 4.
				try {
				db.execSQL("alter table " + USER_SESSION_INFO_TABLE
						+ " add nickName VARCHAR");
				db.execSQL("alter table " + USER_SESSION_INFO_TABLE
						+ " add sex int");
				db.execSQL("alter table " + USER_SESSION_INFO_TABLE
						+ " add money int");
				db.execSQL("alter table " + USER_SESSION_INFO_TABLE
						+ " add giftMoney int");
				db.execSQL("alter table " + USER_SESSION_INFO_TABLE
						+ " add payUrl VARCHAR");
				db.execSQL("alter table " + USER_SESSION_INFO_TABLE
						+ " add userHeadImg VARCHAR");
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				db.setVersion(4);
			}
			if (db.getVersion() == 4) {
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add uid Integer");
				}catch (Exception e) {
					e.printStackTrace();
				}
				db.setVersion(5);
			}
			if (db.getVersion() == 5) {
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add viplv int default 0");
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add acc int default 0");
				}catch (Exception e) {
					e.printStackTrace();
				}
				db.setVersion(6);
			}
			if (db.getVersion() == 6) {
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add eMail VARCHAR");
				}catch (Exception e) {
					e.printStackTrace();
				}
				db.setVersion(7);
			}
			if (db.getVersion() == 7) {
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add explv int default 0");
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add phone VARCHAR");
				}catch (Exception e) {
					e.printStackTrace();
				}
				db.setVersion(8);
			}
			// 逐列补齐可能缺失的字段，已存在的列会抛异常并被忽略
			if (db.getVersion() == 8) {
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add nickName VARCHAR");
				}catch (Exception e) {
				}
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add sex int");
				}catch (Exception e) {
				}
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add money int");
				}catch (Exception e) {
				}
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add giftMoney int");
				}catch (Exception e) {
				}
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add payUrl VARCHAR");
				}catch (Exception e) {
				}
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add userHeadImg VARCHAR");
				}catch (Exception e) {
				}
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add uid Integer");
				}catch (Exception e) {
				}
				
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add viplv int default 0");
				}catch (Exception e) {
				}
				
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add acc int default 0");
				}catch (Exception e) {
				}
				
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add eMail VARCHAR");
				}catch (Exception e) {
				}
				
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add phone VARCHAR");
				}catch (Exception e) {
				}
				
				try {
					db.execSQL("alter table " + USER_SESSION_INFO_TABLE
							+ " add phone VARCHAR");
				}catch (Exception e) {
				}
				
				// Version 9 is the last step. A new schema change needs another if that tests for
				// 9 and sets 10.
				db.setVersion(9);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
public String getBackUpDataBasePath() {
		
		// The backup lives under /download/backup/ and is named after the database plus ".db".
		// StorageUtils resolves it to an absolute path, with the numeric second argument passed as
		// is.
		return StorageUtils.getAbsolutePath("/download/backup/"+ USER_SESSION_INFO_DATABASE + ".db", 20971520L);
	}

	/**
	 * Does nothing when the database file does not exist yet. Otherwise the old backup is deleted,
	 * parent folders are created and the live file is copied over.
	 */
	public void backUpDataBase() {
		File dbFile = ApplicationInit.baseContext
				.getDatabasePath(USER_SESSION_INFO_DATABASE);
		if (dbFile.exists() && dbFile.isFile()) {
			String backFile = getBackUpDataBasePath();
			File upFile = new File(backFile);
			if (upFile.exists() && upFile.isFile()) {
				upFile.delete();
			}
			if (upFile.getParentFile() != null) {
				upFile.getParentFile().mkdirs();
			}
			FileUtil.copyFile(dbFile.getAbsolutePath(),
					upFile.getAbsolutePath());
		}
	}

	public void restoreDataBase() {
		File dbFile = ApplicationInit.baseContext
				.getDatabasePath(USER_SESSION_INFO_DATABASE);
		// Restores only when the database file is missing, so an existing database is never
		// overwritten by the backup.
		if (!dbFile.exists() || !dbFile.isFile()) {
			String backFile = getBackUpDataBasePath();
			File upFile = new File(backFile);
			if (upFile.exists() && upFile.isFile()) {
				FileUtil.copyFile(upFile.getAbsolutePath(),
						dbFile.getAbsolutePath());
			}
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// The handle is static, so closing it here closes it for every instance.
		if (db != null && db.isOpen()) {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
