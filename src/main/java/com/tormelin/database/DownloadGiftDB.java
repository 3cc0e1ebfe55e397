/*
 * Keeps a SQLite table that maps a download URL to a gift link. The constructor opens the shared
 * connection and creates the table. insertRecord updates or inserts a row, getGiftHref reads the
 * link back, and deleteRecord removes every row for a URL. The only schema is the two text columns
 * created here, and both methods that read by position depend on their order.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.util.Utils;

/**
 * 记录下载地址与对应的 GiftHref 链接。 DownloadUrl：下载地址
 */
public class DownloadGiftDB {
	private static final String DOWNLOAD_GIFT_DATABASE_NAME = DatabaseConfig.prefix
			+ "DownloadGiftDB";
	private static final String DOWNLOAD_GIFT_TABLE = "DownloadGift";

	/**
	 * The connection is static and shared by all instances. A constructor call opens it only when
	 * it is not already open, and close() on any instance closes it for all of them.
	 */
	private static SQLiteDatabase db = null;

	public DownloadGiftDB() {
		try {
			if (db == null || !db.isOpen()) {
				db = ApplicationInit.baseContext.openOrCreateDatabase(
						DOWNLOAD_GIFT_DATABASE_NAME, 0, null);
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DOWNLOAD_GIFT_TABLE
					+ " (DownloadUrl VARCHAR, GiftHref VARCHAR);");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 方法作用 ：插入或者更新记录
	 * 
	 * @param DownloadUrl
	 *            :下载地址
	 * @param GiftHref
	 *            :对应的链接
	 * @return true or false 插入要更新的记录有或者无，只要不发生异常均返回true
	 */
	public boolean insertRecord(String DownloadUrl, String GiftHref) {
		// Returns false only when no connection was ever opened, for example when the
		// constructor's open threw.
		if (db == null) {
			return false;
		}
		Cursor cursor = null;
		// 首先去数据库中查找该下载地址的记录，如果有就执行update操作，如果没有就插入一条记录
		try {
			ContentValues values = new ContentValues();
			values.put("DownloadUrl", DownloadUrl);
			values.put("GiftHref", GiftHref);
			if (values.size() > 0) {
				cursor = db
						.rawQuery(
								"select count(DownloadUrl) from DownloadGift Where DownloadUrl = ?;",
								new String[] { DownloadUrl });
				// A count query always yields one row, so getInt(0) is the number of rows for this
				// URL. With 0 a row is inserted; with 2 both matching rows are overwritten by the
				// update.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					if (cursor.getInt(0) > 0) {
						db.update(DOWNLOAD_GIFT_TABLE, values,
								"DownloadUrl=?", new String[] { DownloadUrl });
					} else {
						db.insert(DOWNLOAD_GIFT_TABLE, null, values);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(cursor);
		}
		// Reached only when no exception was thrown, so the history-changed flag is set after each
		// successful update or insert.
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * 
	 *         方法作用 ： 得到对应下载地址的链接
	 * 
	 * @param DownloadUrl
	 *            :下载地址
	 * @return GiftHref :对应的链接，没有记录时为空串
	 * 
	 **/
	public String getGiftHref(String DownloadUrl) {
		if (db == null) {
			return null;
		}
		// Callers get the empty string when no row matches or the query fails, and null only when
		// there is no connection.
		String GiftHref = "";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(
					"select * from DownloadGift where DownloadUrl = ?;",
					new String[] { DownloadUrl });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Index 1 is GiftHref because select * returns the columns in CREATE TABLE order
				// (DownloadUrl, GiftHref). If the URL has several rows, the first one returned is
				// used.
				GiftHref = cursor.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return GiftHref;
	}

	/**
	 * 
	 *        方法作用 ： 删除下载记录
	 * 
	 * @param DownloadUrl
	 *            :下载地址
	 */
	public boolean deleteRecord(String DownloadUrl) {
		if (db == null) {
			return false;
		}
		try {
			// Returns true even when no row matched, since execSQL only throws on an SQL error.
			db.execSQL("Delete FROM DownloadGift where DownloadUrl = ?;",
					new String[] { DownloadUrl });
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	public void close() {
		if (db != null && db.isOpen()) {
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
