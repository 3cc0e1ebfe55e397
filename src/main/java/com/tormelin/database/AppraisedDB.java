/*
 * Keeps one appraisal record per book file path in a private SQLite table and looks a record up by
 * path plus file size. The constructor opens the static handle and creates the table, so it has to
 * run before insertRecord, getAppraiseInfo or deleteAll. While the handle is null, those methods
 * return false, null or nothing. insertRecord deletes before it inserts, so inserting again for
 * the same path replaces the row. getAppraiseInfo releases its cursor through close(Cursor).
 */
package com.tormelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.AppraisedInfo;
import com.tormelin.common.db.DBtools;
import com.tormelin.util.Utils;

/**加入书城评论的书籍信息清单*/
public class AppraisedDB {
	/**书城评论信息表*/
	private static final String APPRAISED_INFO_TABLE = "AppraisedInfo";
	/**书城评论信息的数据库名字*/
	private static final String APPRAISED_DATABASE_NAME = DatabaseConfig.prefix + "AppraisedDB";

	// 数据库对象
	private static SQLiteDatabase db = null;

	/**
	 * Opens into a static handle shared by every instance; a new instance reuses it while open. If
	 * opening throws, db keeps its earlier value, and while it is null every method returns early.
	 */
	public AppraisedDB() {
		try {
			if (db == null || !db.isOpen()) {
				db = ApplicationInit.baseContext.openOrCreateDatabase(APPRAISED_DATABASE_NAME,Context.MODE_PRIVATE,null);
			}
			// 1.书籍的路径2.书籍大小3.bookid4.bookname5.书籍类型6.评论加入时间
			db.execSQL("CREATE TABLE IF NOT EXISTS AppraisedInfo (AbsoluteFileName VARCHAR, Size long, BookId VARCHAR, BookName VARCHAR, ResType int, AppraiseTime long);");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入一条加入评论记录
	 * */
	public boolean insertRecord(AppraisedInfo appraisedInfo) {
		if (db == null) {
			return false;
		}

		// The delete and the insert are separate statements with no transaction between them. If
		// the insert throws after the delete succeeds, the path has no row and false is returned.
		try{
			//确保该书只能有一条加入评论的记录
			db.execSQL("Delete From AppraisedInfo" + " Where AbsoluteFileName = '"
					+ DBtools.dbStringChecker(appraisedInfo.absoluteFileName).trim()
					+ "';");
			// 插入一条
			db.execSQL("insert into AppraisedInfo(AbsoluteFileName, Size, BookId, BookName, ResType, AppraiseTime) values"
					+ "('"+ DBtools.dbStringChecker(appraisedInfo.absoluteFileName).trim() + "', "
					+ appraisedInfo.size + ", '" 
					+ DBtools.dbStringChecker(appraisedInfo.bookId).trim() + "', '" 
					+ DBtools.dbStringChecker(appraisedInfo.bookName).trim() + "', "
					+ appraisedInfo.resType + ", "
					+ appraisedInfo.appraiseTime + ");");
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// This line is reached only after both statements succeeded, and it sets the
		// history-changed flag to true.
		Utils.setHistoryChangedState(true,ApplicationInit.baseContext);
		return true;
	}


	public AppraisedInfo getAppraiseInfo(String absoluteFileName, long fileSize) {
		AppraisedInfo appraisedInfo = null;
		if (db == null) {
			return null;
		}
		
		Cursor cursor = null;
		try{
			StringBuffer str = new StringBuffer();
			str.append(" Select * From ").append("AppraisedInfo");
			// Path and size must both match. A row stored with size 1024 is not found when the
			// same path is queried with 2048.
			str.append(" Where AbsoluteFileName = '").append(DBtools.dbStringChecker(absoluteFileName).trim());
			str.append("'");
			str.append(" And Size = ");
			str.append(fileSize);
			cursor = db.rawQuery(str.toString(), null);
			
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Columns are read by position 0 to 5 in the CREATE TABLE order. Only the first
				// matching row is used.
				appraisedInfo = new AppraisedInfo(cursor.getString(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getLong(5));
			}
			
		} catch (Exception e) {
			// A failed query returns null, the same as no match, and the finally block still
			// closes the cursor.
			return null;
		} finally {
			close(cursor);
		}
		
		return appraisedInfo;
	}
	
	/** 删掉所有的评论记录 */
	public void deleteAll() {
		if (db == null) {
			return;
		}
		try {
			db.execSQL("Delete From AppraisedInfo;");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * db is not set to null here, so the other methods still pass their null check. A new instance
	 * reopens the handle because the constructor checks isOpen.
	 */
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
		if (null != cursor && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
