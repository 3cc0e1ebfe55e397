/*
 * Keeps a local SQLite record of tracked books so chapter updates, chapter pushes and shelf
 * notices can be followed. One table holds books keyed by BookId, and the methods that filter by
 * type ask for ResType 5; a second table holds web books keyed by the BookId and SiteId pair. The
 * constructor opens a static handle shared by every instance and brings the schema up to date
 * before any other call uses it. The NdlInfo writers count matching rows and then update or
 * insert, and most of them mark the shelf history as changed. Methods that return a Cursor leave
 * closing it to the caller, and failures are printed or swallowed rather than thrown.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.cdl.CdlInfo;
import com.tormelin.common.db.DBtools;
import com.tormelin.util.Utils;
import com.tormelin.webbook.pojo.WebBookChapterInfo;

import java.util.ArrayList;

public class CdlDB 
{
	private final static String NDL_DATABASE_NAME = DatabaseConfig.prefix + "NdlDB";
	private final static String NDL_INFO_TABLE = "NdlInfo";
	private final static String WEB_BOOK_NDL_INFO_TABLE = "WebBookNdlInfo";
	/**
	 * Static, so every instance shares one handle. Each constructor reopens it when it is not open, and close() closes
	 * it for all instances.
	 */
	private static SQLiteDatabase db = null;
	
	/**
	 * Reopens the shared handle only when it is null or closed, so constructing many instances
	 * reuses one connection.
	 */
	public CdlDB()
	{
		try
		{
			if (db == null || !db.isOpen())
				db = ApplicationInit.baseContext.openOrCreateDatabase(NDL_DATABASE_NAME, 0, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + NDL_INFO_TABLE + " ("
					+ "AbsoluteFileName VARCHAR, "
					+ "BookId VARCHAR, "
					+ "BookName VARCHAR, "
					+ "ResType int, "
					+ "LatestUpdateTime long, "
					+ "ReadUrl VARCHAR, "
					+ "NewUpdate int DEFAULT 0" + ");");
	
			// Each step checks the version the previous step just set, so a fresh database runs
			// 0→1, 1→2 and 2→3 in one call, while one already at 2 runs only the last step. An
			// exception skips the remaining steps without setting the version, and the catch below
			// keeps the constructor from throwing.
			if (db.getVersion() == 0) {
				db.execSQL("alter table " + NDL_INFO_TABLE + " add chapternum int");
				db.execSQL("alter table " + NDL_INFO_TABLE + " add NewChapterCount int");
				db.setVersion(1);
			}
			if (db.getVersion() == 1) {
				db.execSQL("alter table " + NDL_INFO_TABLE + " add LatestChapter VARCHAR");
				db.execSQL("alter table " + NDL_INFO_TABLE + " add NotifyChapterPush int DEFAULT 0");
				db.execSQL("alter table " + NDL_INFO_TABLE + " add NotifyBookShelf int DEFAULT 1");
				db.execSQL("alter table " + NDL_INFO_TABLE + " add IsFull int ");
				db.execSQL("alter table " + NDL_INFO_TABLE + " add LatestPushShowChapterIndex int DEFAULT 0 ");
				db.setVersion(2);
			}
			if (db.getVersion() == 2) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + WEB_BOOK_NDL_INFO_TABLE + " ("
						+ "AbsoluteFileName VARCHAR, "
						+ "BookId VARCHAR, "
						+ "SiteId VARCHAR, "
						+ "BookName VARCHAR, "
						+ "chapternum int, "
						+ "NewChapterCount int, "
						+ "NotifyChapterPush int DEFAULT 0, "
						+ "NotifyBookShelf int DEFAULT 1, "
						+ "LatestUpdateTime long, "
						+ "NewUpdate int DEFAULT 0" + ");");
				// The unique index allows at most one row per (BookId, SiteId) pair;
				// insertWebBookRecord depends on this pair when it picks between update and
				// insert.
				db.execSQL("CREATE UNIQUE INDEX " + WEB_BOOK_NDL_INFO_TABLE + "_INDEX1 ON " 
						+ WEB_BOOK_NDL_INFO_TABLE + "(BookId, SiteId)");
				db.setVersion(3);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Upserts one book into NdlInfo: it counts rows with that BookId, then updates them or inserts
	 * a new row, returning true unless the lookup itself fails.
	 */
	public boolean insertRecord(CdlInfo data)
	{
		if (db == null)
			return false;
		
		Cursor cursor = null;
		try
		{
			ContentValues initialValues = getContentValues(data);
			int count = 0;
			// getContentValues never returns null and is empty only for null data, in which case
			// the lookup is skipped, count stays 0 and the insert branch runs.
			if (initialValues != null && initialValues.size() > 0) {
				// The count matches on the trimmed, checked id, while the update below matches on
				// data.bookId as given.
				cursor = db.rawQuery("select count(BookId) from " + NDL_INFO_TABLE + " Where BookID = ?;", new String[]{DBtools.dbStringChecker(data.bookId).trim()});
				if (cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();
					count = cursor.getInt(0);
				}
			}
			
			// 关闭上一次查询的cursor
			close(cursor);
			// Nulling the closed cursor leaves nothing for the finally block to close again.
			cursor = null;
			
			// A failed write is only printed here, so the method still returns true and still
			// flags the history change.
			try {
				if (count > 0) {
					db.update(NDL_INFO_TABLE, initialValues, "BookId=?", new String[]{data.bookId});
				} else {
					db.insert(NDL_INFO_TABLE, null, initialValues);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			close(cursor);
		}

		// 更新书架主页变化
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}
	
	/**
	 * Builds the column values shared by all NdlInfo upserts. NotifyChapterPush, NotifyBookShelf
	 * and IsFull are left out, so an update keeps their stored values and an insert takes the
	 * column defaults (0, 1 and null).
	 */
	private ContentValues getContentValues(CdlInfo data) {
		ContentValues initialValues = new ContentValues();
		
		if (data != null)
		{
			initialValues.put("AbsoluteFileName", data.absoluteFileName);
			initialValues.put("BookId", data.bookId);
			initialValues.put("BookName", data.bookName);
			initialValues.put("ResType", data.resType);
			initialValues.put("LatestUpdateTime", data.latestUpdateTime);
			initialValues.put("ReadUrl", data.readUrl);
			initialValues.put("NewUpdate", (data.isNewUpdate ? 1 : 0));
			initialValues.put("chapternum", data.chapternum);
			initialValues.put("NewChapterCount", data.newChapterCount);
			initialValues.put("LatestChapter", data.latestChapterName);
          	// Every upsert through this helper resets the push-shown chapter index to 0, so
          	// chapters after index 0 count as unread again.
          	initialValues.put("LatestPushShowChapterIndex", 0);
		}
		
		return initialValues;
	}
	
	/**
	 * Same upsert as insertRecord with NotifyChapterPush added. For null data the flag still makes
	 * the values non-empty, so the lookup dereferences data.bookId, throws, and the method returns
	 * false.
	 */
	public boolean insertRecordWithNotifyChapterPush(CdlInfo data, boolean isNotifyChapterPush) {
		if (db == null)
			return false;
		
		Cursor cursor = null;
		try
		{
			ContentValues initialValues = getContentValues(data);
			initialValues.put("NotifyChapterPush", (isNotifyChapterPush ? 1 : 0));
			int count = 0;
			if (initialValues == null || initialValues.size() <= 0) {
				return false;
			}
			
			cursor = db.rawQuery("select count(BookId) from " + NDL_INFO_TABLE + " Where BookID = ?;", new String[]{DBtools.dbStringChecker(data.bookId).trim()});			
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
			
			// 关闭上一次查询的cursor
			close(cursor);
			cursor = null;
			
			try {
				if (count > 0) {
					db.update(NDL_INFO_TABLE, initialValues, "BookId=?", new String[]{data.bookId});
				} else {
					db.insert(NDL_INFO_TABLE, null, initialValues);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			close(cursor);
		}

		// 更新书架主页变化
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * Same upsert with NotifyBookShelf set; setNotifyBookShelf uses it when no row exists yet.
	 */
	public boolean insertRecordWithNotifyBookShelf(CdlInfo data, boolean isNotifyBookShelf) {
		if (db == null)
			return false;
		
		Cursor cursor = null;
		try
		{
			ContentValues initialValues = getContentValues(data);
			initialValues.put("NotifyBookShelf", (isNotifyBookShelf ? 1 : 0));
			int count = 0;
			if (initialValues == null || initialValues.size() <= 0) {
				return false;
			}
			
			cursor = db.rawQuery("select count(BookId) from " + NDL_INFO_TABLE + " Where BookID = ?;", new String[]{DBtools.dbStringChecker(data.bookId).trim()});			
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
			
			// 关闭上一次查询的cursor
			close(cursor);
			cursor = null;
			
			try {
				if (count > 0) {
					db.update(NDL_INFO_TABLE, initialValues, "BookId=?", new String[]{data.bookId});
				} else {
					db.insert(NDL_INFO_TABLE, null, initialValues);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			close(cursor);
		}

		// 更新书架主页变化
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * Same upsert with IsFull set; setChapterIsFull uses it when no row exists yet.
	 */
	public boolean insertRecordWithIsFull(CdlInfo data, boolean isFull) {
		if (db == null)
			return false;
		
		Cursor cursor = null;
		try
		{
			ContentValues initialValues = getContentValues(data);
			initialValues.put("IsFull", (isFull ? 1 : 0));
			int count = 0;
			if (initialValues == null || initialValues.size() <= 0) {
				return false;
			}
			
			cursor = db.rawQuery("select count(BookId) from " + NDL_INFO_TABLE + " Where BookID = ?;", new String[]{DBtools.dbStringChecker(data.bookId).trim()});			
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
			
			// 关闭上一次查询的cursor
			close(cursor);
			cursor = null;
			
			try {
				if (count > 0) {
					db.update(NDL_INFO_TABLE, initialValues, "BookId=?", new String[]{data.bookId});
				} else {
					db.insert(NDL_INFO_TABLE, null, initialValues);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			close(cursor);
		}

		// 更新书架主页变化
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * bookIds is a comma-separated list; each id becomes a bound parameter, so "'a', \"b\",c"
	 * becomes three values and the clause "BookId in (?,?,?)".
	 */
	public Cursor getNovelData(String bookIds) {
		if (db == null)
			return null;
		
		try {
			StringBuffer sbSQL = new StringBuffer();
			ArrayList<String> idArgs = splitBookIds(bookIds);
			sbSQL.append(" Select * From ").append(NDL_INFO_TABLE).append(" Where ResType = ").append('5')
					.append(" And BookId in (");
			for (int i = 0; i < idArgs.size(); i++) {
				sbSQL.append(i == 0 ? "?" : ",?");
			}
			sbSQL.append(")");
			return db.rawQuery(sbSQL.toString(), idArgs.toArray(new String[idArgs.size()]));
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Splits on commas, trims each part, strips one pair of matching single or double quotes and
	 * drops empty parts; null input gives an empty list.
	 */
	private static ArrayList<String> splitBookIds(String bookIds) {
		ArrayList<String> ids = new ArrayList<String>();
		if (bookIds == null) {
			return ids;
		}
		for (String part : bookIds.split(",")) {
			String id = part.trim();
			// The length check keeps a lone quote character from being stripped, which would call
			// substring(1, 0) and throw.
			if (id.length() >= 2
					&& ((id.startsWith("'") && id.endsWith("'")) || (id.startsWith("\"") && id.endsWith("\"")))) {
				id = id.substring(1, id.length() - 1);
			}
			if (id.length() > 0) {
				ids.add(id);
			}
		}
		return ids;
	}

	/**
	 * Returns rows that have new chapters and still have the shelf notice on.
	 */
	public Cursor getNovelUpdateData() {
		if (db == null)
			return null;
		
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" Select * From ").append(NDL_INFO_TABLE).append(" Where ResType = ").append('5')
			.append(" And NewChapterCount > 0 ").append(" And NotifyBookShelf = 1");
			return db.rawQuery(sbSQL.toString(), null);
		} catch (Exception e) {
			return null;
		}
	}

	public Cursor getChapterPushDataWithNewChapter (boolean unread) {
		if (db == null)
			return null;
		
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" Select * From ").append(NDL_INFO_TABLE).append(" Where ResType = ").append('5')
			.append(" And NewChapterCount > 0 ")
			.append(" And NotifyChapterPush = 1");
			
			// With unread set, a book is kept only while the last shown index is below its final
			// chapter index: with chapternum 10, an index of 8 passes (8 < 9) and 9 does not.
			if (unread) {
				sbSQL.append(" And LatestPushShowChapterIndex < chapternum - 1");
			}
			return db.rawQuery(sbSQL.toString(), null);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Despite its name this returns the row cursor, not a count. String.valueOf turns a null id
	 * into the text "null", which is then matched literally.
	 */
	public Cursor getChapterPushCount(String bookId) {
		if (db == null)
			return null;
		
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" Select * From ").append(NDL_INFO_TABLE).append(" Where ResType = ").append('5')
			.append(" And BookId = ?");
			return db.rawQuery(sbSQL.toString(), new String[]{String.valueOf(bookId)});
		} catch (Exception e) {
			return null;
		}
	}

	public Cursor getAllChapterPushData() {
		if (db == null)
			return null;
		
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" Select * From ").append(NDL_INFO_TABLE).append(" Where ResType = ").append('5')
			.append(" And NotifyChapterPush = 1");
			
			return db.rawQuery(sbSQL.toString(), null);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Counts push-enabled rows with the type and flag as bound arguments; the cursor is closed in
	 * finally after the value is read, and any failure yields 0.
	 */
	public int getChapterPushDataCount() {		
		if (db == null)
			return 0;
		
		Cursor cursor = null;
		int count = 0;
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" Select count(BookId) From ").append(NDL_INFO_TABLE)
			.append(" Where ResType = ?") // ResType = epub
			.append(" And NotifyChapterPush = ?"); // NotifyChapterPush = true
			
			cursor = db.rawQuery(sbSQL.toString(), new String[]{Integer.toString(5), Integer.toString(1)});
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}		
			
			return count;
		} catch (Exception e) {
			return 0;
		}finally {
			close(cursor);
		}
	}
	
	/**
	 * Clears both update counters for one book; it returns true even when no row matched, and
	 * false only when the statement throws.
	 */
	public boolean resetUpdateCount(String bookId) {
		if (db == null)
			return false;
		
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" Update ").append(NDL_INFO_TABLE).append(" Set NewUpdate = 0, NewChapterCount = 0 ")
					.append(" Where ResType = ").append('5')
					.append(" And BookId = ?");
			
			db.execSQL(sbSQL.toString(), new Object[]{String.valueOf(bookId)});
		} catch (Exception e) {
			return false;
		}		
		return true;
	}
	
	/**
	 * 记录书籍推送时，最新显示出来的章节索引
	 * @param bookId
	 * @param index
	 * @return
	 */
	public boolean setPushShowLastestChapterIndex(String bookId, int index) {
		if (db == null || TextUtils.isEmpty(bookId)) {
			return false;
		}
		
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("LatestPushShowChapterIndex", index);
			
			// True only if a row was actually changed; unlike the setNotify methods, a missing row
			// is not inserted.
			if (db.update(NDL_INFO_TABLE, initialValues, "BookId=?", new String[]{bookId}) > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Tries a single-column update first; when no row matches, it falls back to a full upsert of
	 * data with the flag, and the result of that fallback does not change the return value.
	 */
	public boolean setNotifyBookShelf(CdlInfo data, boolean on) {
		if (db == null || data == null)
			return false;
		
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("NotifyBookShelf", on ? 1 : 0);
			
			if (db.update(NDL_INFO_TABLE, initialValues, "BookId=?", new String[]{data.bookId}) <= 0) {
				insertRecordWithNotifyBookShelf(data, on);
			}
			// 更新书架主页变化
			Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Keeps the shelf history flag on by default.
	 */
	public boolean setNotifyChapterPush(CdlInfo data, boolean on) {
	    return setNotifyChapterPush(data, on, true);
    }
	public boolean setNotifyChapterPush(CdlInfo data, boolean on, boolean resetShelf) {
		if (db == null || data == null)
			return false;
		
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("NotifyChapterPush", on ? 1 : 0);
			
			if (db.update(NDL_INFO_TABLE, initialValues, "BookId=?", new String[]{data.bookId}) <= 0) {
				// 如果书架本地缓存表中没有相应数据则需要以此开始获取
				insertRecordWithNotifyChapterPush(data, on);
			}
			
			// Passing false skips only this flag; when the fallback insert above runs, it sets the
			// history flag anyway.
			if (resetShelf) {
                // 更新书架主页变化
                Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
            }
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Never flags the history itself; only the fallback insert for a missing row does.
	 */
	public boolean setChapterIsFull(CdlInfo data, boolean isFull) {
		if (db == null || data == null)
			return false;
		
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("IsFull", isFull ? 1 : 0);
			
			if (db.update(NDL_INFO_TABLE, initialValues, "BookId=?", new String[]{data.bookId}) <= 0) {
				// 如果书架本地缓存表中没有相应数据则需要以此开始获取
				insertRecordWithIsFull(data, isFull);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Returns the first row for the id, or null for an empty id, no row or an error; the
	 * projection order must match the positions getNdlInfo reads.
	 */
	public CdlInfo getNdlInfoByBookId(String bookId) {
		
		if (db == null || TextUtils.isEmpty(bookId))
			return null;
		
		Cursor cursor = null;
		CdlInfo info = null;
		try
		{
			cursor = db.query(NDL_INFO_TABLE, 
					new String[]{"AbsoluteFileName", "BookId", "BookName", "ResType", "LatestUpdateTime", "ReadUrl", "NewUpdate", "chapternum", "NewChapterCount", "LatestChapter", "NotifyChapterPush", "NotifyBookShelf", "IsFull"}, 
					"BookId=?", new String[]{bookId}, null, null, null);
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				info = getNdlInfo(cursor);		
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			close(cursor);
		}
		
		return info;
	}

	/**
	 * The handle is static, so this closes it for every instance. It stays non-null, so the null
	 * checks in other methods still pass and their queries fail into their catch blocks until a
	 * new instance reopens it.
	 */
	public void close() {
		if (db != null && db.isOpen())
		{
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
	

	/**
	 * Reads the cursor's current row by position, which the caller must set beforehand. Because
	 * ALTER TABLE appends columns, the NdlInfo column order matches these positions for a select *
	 * too. Index 6 (NewUpdate) is not read, and a null IsFull reads as 0 and gives false.
	 */
	public static CdlInfo getNdlInfo(Cursor cursor) {
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0 && !cursor.isAfterLast()) {
			CdlInfo data = new CdlInfo();
			data.absoluteFileName = cursor.getString(0);
			data.bookId = cursor.getString(1);
			data.bookName = cursor.getString(2);
			data.resType = cursor.getInt(3);
			data.latestUpdateTime = cursor.getLong(4);
			data.readUrl = cursor.getString(5);
			data.chapternum = cursor.getInt(7);
			data.newChapterCount = cursor.getInt(8);
			data.latestChapterName = cursor.getString(9);
			data.isNotifyChapterPush = (cursor.getInt(10) == 1);
			data.isNotifyBookShelf = (cursor.getInt(11) == 1);
			data.isFull = (cursor.getInt(12) == 1);
	
			return data;
		}
		
		return null;
	}
	/**
	 * 同步网络书有未读章节记录的网络书籍列表
	 * @return
	 */
	public Cursor  getWebBookHasNewChapter(){
		// Returns every web book row whose new-chapter count is above zero.
		if (db == null)
			return null;
		
		try {
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" Select * From ").append(WEB_BOOK_NDL_INFO_TABLE).append(" Where NewChapterCount>0");
			return db.rawQuery(sbSQL.toString(), null);
		} catch (Exception e) {
			return null;
		}
		
	}
	/**
	 * 添加数据列
	 * @param absoluteFileName
	 * @param siteid
	 * @param bookid
	 * @param bookname
	 * @return
	 */
	public boolean  insertWebBookRecord(String absoluteFileName,String siteid,String bookid,String bookname){
		// Requires the file name, site id and book id, but bookname may be empty. A new row is
		// inserted, or an existing row gets its names rewritten and both chapter counters reset to
		// 0.
		if (db == null)
			return false;
		if (TextUtils.isEmpty(absoluteFileName) ||TextUtils.isEmpty(siteid) ||TextUtils.isEmpty(bookid)){
			return false;
		}
		Cursor cursor=null;
		try
		{
			int count=0;
			ContentValues initialValues=null;
			cursor = db.rawQuery("select count(*) from " + WEB_BOOK_NDL_INFO_TABLE + " Where SiteId = ?  and BookId = ?;", new String[]{DBtools.dbStringChecker(siteid).trim(),DBtools.dbStringChecker(bookid).trim()});			
			// count(*) always yields one row, so the values are built whenever the query succeeds.
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				count = cursor.getInt(0);
				//创建对象
				initialValues=new ContentValues();			
				initialValues.put("AbsoluteFileName", DBtools.dbStringChecker(absoluteFileName).trim());
				initialValues.put("BookId", DBtools.dbStringChecker(bookid).trim());
				initialValues.put("SiteId", DBtools.dbStringChecker(siteid).trim());
				initialValues.put("BookName", DBtools.dbStringChecker(bookname).trim());
				initialValues.put("chapternum", 0);
				initialValues.put("NewChapterCount", 0);
				
			}		
			close(cursor);
			cursor = null;
			
			try {
				if (count ==0) {
					db.insert(WEB_BOOK_NDL_INFO_TABLE, null, initialValues);
				} else {
					db.update(WEB_BOOK_NDL_INFO_TABLE, initialValues, "BookId=? and SiteId=?", new String[]{DBtools.dbStringChecker(bookid).trim(),DBtools.dbStringChecker(siteid).trim()});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			close(cursor);
		}

		return true;
	}
	/**
	 * 获取网络个数据列
	 * @return
	 */
	public ArrayList<WebBookChapterInfo> getWebBookList(){
		 // Has no null check on db: a null handle throws inside the try and the method returns an
		 // empty list. Reads the first six columns by position in table order.
		 ArrayList<WebBookChapterInfo> arraylist=new ArrayList<WebBookChapterInfo>();
		 Cursor cursor=null;
		 
		 try {
				 cursor = db.rawQuery("select * from " + WEB_BOOK_NDL_INFO_TABLE + "", null);
				 if (cursor != null && cursor.getCount() > 0)
				 {
					 cursor.moveToFirst();
					 int count = cursor.getCount();
					 // Walks every row in order, advancing the cursor once after each row is read.
					 for (int i = 0; i < count; i++) {
						 WebBookChapterInfo webinfo=new WebBookChapterInfo();
						 webinfo.AbsoluteFileName=cursor.getString(0);
						 webinfo.BookId=cursor.getString(1);
						 webinfo.SiteId=cursor.getString(2);
						 webinfo.BookName=cursor.getString(3);
						 webinfo.chapternum=cursor.getInt(4);
						 webinfo.NewChapterCount=cursor.getInt(5);
						 
						 arraylist.add(webinfo);
						 cursor.moveToNext();
					 }
				 }
		 
		 }catch (Exception e)
		 {
			 e.printStackTrace();
			
		 } finally
		 {
			 close(cursor);
		 }
		return arraylist;
		
	}
	/**
	 * 总章节数量
	 * @param siteid
	 * @param bookid
	 * @param chapternum
	 */
	public void updateWebBookChapterCount( String siteid,String bookid,int chapternum){
		if (db == null) {
			Log.e("HistoryDB execSqlCmd","db null");
			return;
		}

		// The ids are written into the SQL text inside quotes after DBtools.dbStringChecker;
		// SQLite matches column names without regard to case, so siteid and bookid hit SiteId and
		// BookId.
		String sqlCmd = "UPDATE "+ WEB_BOOK_NDL_INFO_TABLE + " SET chapternum="+chapternum+" where siteid='" + DBtools.dbStringChecker(siteid).trim() +"' and bookid='"+DBtools.dbStringChecker(bookid).trim()+"';";
		try
		{
			db.execSQL(sqlCmd);
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * 规定时间获取的新增章节数
	 * @param siteid
	 * @param bookid
	 * @param chapternum
	 */
	public void updateWebBookNewChapterCount( String siteid,String bookid,int chapternum,int newchapter){
		if (db == null) {
			Log.e("HistoryDB execSqlCmd","db null");
			return;
		}
		String sqlCmd="";
		// A positive total replaces the stored chapternum as well, so (120, 3) sets both values,
		// while (0, 3) sets only NewChapterCount and keeps the old total.
		if(chapternum>0)
			sqlCmd = "UPDATE "+ WEB_BOOK_NDL_INFO_TABLE + " SET chapternum="+chapternum+",NewChapterCount="+newchapter+" where siteid='" + DBtools.dbStringChecker(siteid).trim() +"' and bookid='"+DBtools.dbStringChecker(bookid).trim()+"';";
		else
			sqlCmd = "UPDATE "+ WEB_BOOK_NDL_INFO_TABLE + " SET NewChapterCount="+newchapter+" where siteid='" + DBtools.dbStringChecker(siteid).trim() +"' and bookid='"+DBtools.dbStringChecker(bookid).trim()+"';";

		try
		{
			db.execSQL(sqlCmd);
		}catch (Exception e)
		{

			e.printStackTrace();
		}

	}
	/**
	 * 删除数据列
	 * @param siteid
	 * @param bookid
	 */
	public void deleteDbWebBookChapterInfo(String siteid, String bookid)
	{
		if (db == null)
			return;

		try
		{
			// Both ids are bound as parameters; a null id becomes the text "null" through
			// String.valueOf.
			String sql = "Delete from " + WEB_BOOK_NDL_INFO_TABLE + " where bookid = ? and siteid = ?;";
			db.execSQL(sql, new Object[]{String.valueOf(bookid), String.valueOf(siteid)});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
