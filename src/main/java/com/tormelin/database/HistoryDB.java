/*
 * Keeps one SQLite database of reading state. It holds per-book history rows in histroy,
 * per-chapter records in chapterRecord, notes and highlights in BookNote, a catalogue of
 * downloaded web-book chapters in webBookChapter, and recently used smileys in smiley_history. The
 * constructor opens the file into a static handle shared by every instance and migrates the schema
 * up to user_version 10; the other methods read and write through that handle. Local books are
 * keyed by AbsoluteFileName, which is usually converted with StorageUtils.getRelativePath; online
 * books are keyed by BookID and often type or SiteID. Many deletes only set deleteFlag to 1 and
 * stamp LastReadTime, and most queries filter on deleteFlag = 0, while the UnSync selects also
 * return flagged rows. Methods returning a Cursor hand it to the caller, who must close it.
 */
package com.tormelin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.parser.ndb.Clutter;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.chat.smiley.Smiley;
import com.tormelin.common.db.DBtools;
import com.tormelin.favorite.HistoryCacheData;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.favorite.data.BookNoteData;
import com.tormelin.favorite.data.HistoryData;
import com.tormelin.util.Utils;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.webbook.pojo.WebChapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HistoryDB {
	/**
	 * Static, so every HistoryDB instance works on the same handle, and each constructor call
	 * replaces it with the database it has just opened. Most methods return false, null or an
	 * empty result when it is null. A few queries, such as selectAllRows, selectExcursion and the
	 * webBookChapter readers, use it without that check, so a constructor must have run first.
	 */
	private static SQLiteDatabase db;
	/**
	 * Database file name: DatabaseConfig.prefix followed by a fixed suffix. getDataBaseName
	 * returns it to other classes.
	 */
	private static final String HISTORY_DATABASE_NAME = DatabaseConfig.prefix
			+ "myHistroyDB";
	private static final String MY_DATABASE_TABLE = "histroy";
	private static final String CHAPTER_RECORD_DATABASE_TABLE = "chapterRecord";
	private static final String NOTE_DATABASE_TABLE = "BookNote";
	private static final String WEBBOOK_CHAPTER_TABLE = "webBookChapter";
	/**
	 * Public marker string. getWebDbBookNotes selects notes whose url begins with the same leading
	 * text, 'db_web_book'.
	 */
	public static final String WEBBOOK_FLAG = "db_web_book_";

	/**
	 * Opens or creates the database, makes sure the three base tables exist, then walks
	 * user_version forward one step at a time until it reaches 10. All of this runs in one
	 * transaction.
	 */
	public HistoryDB() {
		Cursor cursor = null;
		try {
			// Mode 0 is Context.MODE_PRIVATE, and no CursorFactory is supplied.
			db = ApplicationInit.baseContext.openOrCreateDatabase(
					HISTORY_DATABASE_NAME, 0, null);
			// Table creation and every migration step are committed together.
			// setTransactionSuccessful is reached only if nothing threw. Otherwise control jumps
			// to the catch, and endTransaction in the finally rolls the whole batch back.
			db.beginTransaction();
			// The column order here fixes the positions used by positional reads elsewhere:
			// MarkExcursion is 2, SectOffset is 3, MarkPlace is 1, ChapterIndex is 9. The
			// deleteFlag default of 0 makes rows from inserts that omit the column, such as
			// batchInsertBySqlStr, count as live.
			db
					.execSQL("CREATE TABLE IF NOT EXISTS "
							+ MY_DATABASE_TABLE
							+ " ("
							+ "AbsoluteFileName VARCHAR, MarkPlace VARCHAR,"
							+ "MarkExcursion long,SectOffset int, NewUpDate int, ReadTime long, ReadNum int, Percentum int, ChapterName VARCHAR, "
							+ "ChapterIndex int, SiteID VARCHAR, BookID VARCHAR, SiteFlag int, LastReadTime DateTime, url VARCHAR, "
							+ "offset int, type int, deleteFlag int DEFAULT 0);");
			// Same leading columns as histroy but without deleteFlag, so deleting from this table
			// always removes rows outright (see deleteChapterRecord).
			db
					.execSQL("CREATE TABLE IF NOT EXISTS "
							+ CHAPTER_RECORD_DATABASE_TABLE
							+ " ("
							+ "AbsoluteFileName VARCHAR, MarkPlace VARCHAR,"
							+ "MarkExcursion long,SectOffset int,  NewUpDate int, ReadTime long, ReadNum int, Percentum int, ChapterName VARCHAR,  "
							+ "ChapterIndex int, SiteID VARCHAR, BookID VARCHAR, SiteFlag int, LastReadTime DateTime, url VARCHAR, "
							+ "offset int, type int);");
			// BookNote puts an autoincrement id at position 0, which shifts every other column one
			// place right compared with histroy. For example MarkPlace is 2, BookID is 12, url is
			// 15, noteContent is 20 and deleteFlag is 22, matching the positions rename reads.
			db
					.execSQL("CREATE TABLE IF NOT EXISTS "
							+ NOTE_DATABASE_TABLE
							+ " (id\tinteger primary key autoincrement, "
							+ "AbsoluteFileName VARCHAR, MarkPlace VARCHAR,"
							+ "MarkExcursion long,SectOffset int,  NewUpDate int, ReadTime long, ReadNum int, Percentum int, ChapterName VARCHAR, "
							+ " ChapterIndex int, SiteID VARCHAR, BookID VARCHAR, SiteFlag int, LastReadTime DateTime, "
							+ " url VARCHAR, offset int, noteBeginLocation long, noteEndLocation long, color int, "
							+ " noteContent VARCHAR, type int, deleteFlag int DEFAULT 0);");
			// A version-0 database has just received the tables above, whose column lists already
			// match the version-5 layout, so it is marked 5 with no ALTER statements.
			if (db.getVersion() == 0) {
				db.setVersion(5);
			} else if (db.getVersion() == 1) {
				db.execSQL("alter table histroy add ReadTime long");
				db.execSQL("alter table histroy add ReadNum int");
				db.execSQL("alter table histroy add Percentum int");
				db.execSQL("alter table histroy add ChapterName VARCHAR");
				db.execSQL("alter table histroy add ChapterIndex int");
				db.execSQL("alter table histroy add SiteID VARCHAR");
				db.execSQL("alter table histroy add BookID VARCHAR");
				db.execSQL("alter table histroy add SiteFlag int");
				db.execSQL("alter table histroy add LastReadTime DateTime");
				db.execSQL("alter table histroy add url VARCHAR");
				db.execSQL("alter table histroy add offset int");
				db.execSQL("alter table histroy add type int");
				db.execSQL("alter table chapterRecord add LastReadTime DateTime");
				db.execSQL("alter table chapterRecord add url VARCHAR");
				db.execSQL("alter table chapterRecord add offset int");
				db.execSQL("alter table chapterRecord add type int");
				db.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
				db
						.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");
				db.setVersion(5);
			} else if (db.getVersion() == 2) {
				// Version 2 databases can differ in how many histroy columns they already have. A
				// one-row SELECT is used only to count columns; getColumnCount works even when the
				// table has no rows.
				cursor = db.rawQuery("SELECT * From " + MY_DATABASE_TABLE
						+ " Limit 1 ", null);
				int i = -1;
				if (cursor != null) {
					i = cursor.getColumnCount();
				}
				// Example: a version-2 histroy with 9 columns takes the first branch and gains 8
				// columns from ChapterIndex to type. One with 10 or more gains only the 4 columns
				// from LastReadTime. i stays -1 only if rawQuery returned null, which also leads
				// to the shorter list.
				if (i != -1 && i < 10) {
					db.execSQL("alter table histroy add ChapterIndex int");
					db.execSQL("alter table histroy add SiteID VARCHAR");
					db.execSQL("alter table histroy add BookID VARCHAR");
					db.execSQL("alter table histroy add SiteFlag int");
					db.execSQL("alter table histroy add LastReadTime DateTime");
					db.execSQL("alter table histroy add url VARCHAR");
					db.execSQL("alter table histroy add offset int");
					db.execSQL("alter table histroy add type int");
				} else {
					db.execSQL("alter table histroy add LastReadTime DateTime");
					db.execSQL("alter table histroy add url VARCHAR");
					db.execSQL("alter table histroy add offset int");
					db.execSQL("alter table histroy add type int");
				}
				db.execSQL("alter table chapterRecord add LastReadTime DateTime");
				db.execSQL("alter table chapterRecord add url VARCHAR");
				db.execSQL("alter table chapterRecord add offset int");
				db.execSQL("alter table chapterRecord add type int");
				db.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
				db
						.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");
				db.setVersion(5);
			} else if (db.getVersion() == 3) {
				db.execSQL("alter table histroy add LastReadTime DateTime");
				db.execSQL("alter table histroy add url VARCHAR");
				db.execSQL("alter table histroy add offset int");
				db.execSQL("alter table histroy add type int");
				db.execSQL("alter table chapterRecord add LastReadTime DateTime");
				db.execSQL("alter table chapterRecord add url VARCHAR");
				db.execSQL("alter table chapterRecord add offset int");
				db.execSQL("alter table chapterRecord add type int");
				db.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
				db
						.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");
				db.setVersion(5);
			} else if (db.getVersion() == 4) {
				db.execSQL("alter table histroy add deleteFlag int DEFAULT 0");
				db
						.execSQL("alter table BookNote add deleteFlag int DEFAULT 0");
				db.setVersion(5);
			}

			// These checks are separate ifs rather than else-ifs, so one constructor run climbs
			// every remaining step. For example, a version-3 database becomes 5 in the block
			// above, then passes 6, 7, 8 and 9 here and ends at 10.
			if (db.getVersion() == 5) {
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ WEBBOOK_CHAPTER_TABLE
						+ " (siteid VARCHAR, bookid VARCHAR, chapterid long, chapternum int, mainchapter VARCHAR,"
						+ " chapterName VARCHAR, textpath VARCHAR, url VARCHAR, source VARCHAR);");
				// Index failures are caught and printed here, so the version still advances to 6
				// and the outer transaction is not aborted by an index error.
				try {
					db.execSQL("DROP INDEX IF EXISTS webBookChapter_INDEX1");
					db
							.execSQL("CREATE INDEX webBookChapter_INDEX1 ON webBookChapter(siteid, bookid)");
				} catch (Exception e) {
					e.printStackTrace();
				}
				db.setVersion(6);
			}

			// Replaces the index with a UNIQUE one on (siteid, bookid, chapternum). A second
			// chapter row with the same triple is then rejected, and execSqlInsertCmd skips such a
			// failing statement.
			if (db.getVersion() == 6) {
				try {
					db.execSQL("DROP INDEX IF EXISTS webBookChapter_INDEX1");
					db
							.execSQL("CREATE UNIQUE INDEX webBookChapter_INDEX1 ON webBookChapter(siteid, bookid, chapternum)");
				} catch (Exception e) {
					e.printStackTrace();
				}
				db.setVersion(7);
			}

			// The new column is appended after all earlier ones. renameFileBookHistory copies it
			// when a file is renamed.
			if (db.getVersion() == 7) {
				db.execSQL("alter table histroy add screen_shot_path varchar");
				db.setVersion(8);
			}

			if (db.getVersion() == 8) {
				// SQL_CREATE_SMILEY_HISTORY is declared near the end of the class. It is built
				// only from string literals and constants, so it is a compile-time constant and
				// already has its value here.
				db.execSQL(SQL_CREATE_SMILEY_HISTORY);
				db.setVersion(9);
			}

			if (db.getVersion() == 9) {
				// Read and written by getRealVoicePlayTime and updateRealVoicePlayTime.
				db.execSQL("alter table histroy add real_voice_play_time int");
				db.setVersion(10);
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Skips endTransaction when there is no database handle.
			if (db != null) {
				db.endTransaction();
			}
			// Only the version-2 branch opens this cursor, so in every other path it is still null
			// here.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * 插入一条历史记录
	 */
	public boolean insertHistory(String bookName, String markPlace,
			long markExcursion, int sectOffset, long readTime, int readNum,
			int percentum, String chapterName) {
		// Replaces the single history row of a book: the row for the path is deleted, then a new
		// one is inserted with NewUpDate 1 and LastReadTime set to local now by SQLite. Returns
		// false without touching the change flag if either statement throws.
		if (db == null)
			return false;
		try {
			// Unless Clutter reports NDB, the path is converted with StorageUtils.getRelativePath,
			// the form other methods also store in AbsoluteFileName. NDB names are stored exactly
			// as passed.
			Clutter clutter = new Clutter(bookName);
			if (!clutter.isNDB()) {
				bookName = StorageUtils.getRelativePath(bookName);
			}
			// The table has no unique key on AbsoluteFileName, so deleting first is what keeps one
			// row per book.
			db.execSQL("Delete From " + MY_DATABASE_TABLE
					+ " Where AbsoluteFileName = '"
					+ DBtools.dbStringChecker(bookName).trim() + "';");
			db.execSQL("insert into " + MY_DATABASE_TABLE
					+ "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,"
					+ "ReadTime,ReadNum,Percentum,ChapterName,NewUpDate,LastReadTime)values('"
					+ DBtools.dbStringChecker(bookName).trim() + "','"
					+ DBtools.dbStringChecker(markPlace).trim() + "',"
					+ markExcursion + "," + sectOffset + "," + readTime + ","
					+ readNum + "," + percentum + ",'"
					+ DBtools.dbStringChecker(chapterName)
					+ "',1, datetime('now', 'localtime') );");
		} catch (Exception e) {
			return false;
		}
		// Reached only when both statements succeeded; the catch returns before this.
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean insertHistory(String bookName, String markPlace,
			long markExcursion, int sectOffset, long readTime, int readNum,
			int percentum, int chapterIndex, String chapterName) {
		// Same delete-then-insert as the first overload, but it also stores chapterIndex.
		// NewUpDate is not in its column list, so the new row leaves that column NULL.
		if (db == null)
			return false;
		try {
			Clutter clutter = new Clutter(bookName);
			if (!clutter.isNDB()) {
				bookName = StorageUtils.getRelativePath(bookName);
			}
			db.execSQL("Delete From " + MY_DATABASE_TABLE
					+ " Where AbsoluteFileName = '"
					+ DBtools.dbStringChecker(bookName).trim() + "';");
			db.execSQL("insert into "
					+ MY_DATABASE_TABLE
					+ "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,"
					+ "ReadTime,ReadNum,Percentum,ChapterIndex,ChapterName,LastReadTime)values('"
					+ DBtools.dbStringChecker(bookName).trim() + "','"
					+ DBtools.dbStringChecker(markPlace).trim() + "',"
					+ markExcursion + "," + sectOffset + "," + readTime + ","
					+ readNum + "," + percentum + "," + chapterIndex + ",'"
					+ DBtools.dbStringChecker(chapterName)
					+ "', datetime('now', 'localtime') );");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * Stores a full HistoryData as the only history row for its book. It then tells the bookshelf
	 * database to update that book's read time. Returns false if any step throws.
	 */
	public boolean insertHistory(HistoryData hData) {
		if (db == null)
			return false;
		try {
			String strBookName;
			strBookName = hData.getBookName();
			Clutter clutter = new Clutter(hData.getBookName());
			if (!clutter.isNDB()) {
				strBookName = StorageUtils.getRelativePath(hData.getBookName());
				// For non-NDB books with no BookID, the id reported by Clutter is written into
				// hData. The delete, the insert and the bookshelf update below all use that value.
				if (hData.getBookID() == null || hData.getBookID().equals("")) {
					hData.setBookID(String.valueOf(clutter.getId()));
				}
			}
			// A non-empty chapter URL marks an online record, whose old row is found by type plus
			// BookID. Local files are matched by the converted path instead.
			if (!TextUtils.isEmpty(hData.getChapterURL())) {
				db.execSQL("Delete From " + MY_DATABASE_TABLE
						+ " Where type = " + hData.getType() + " And BookID = '"
						+ DBtools.dbStringChecker(hData.getBookID()).trim()
						+ "';");
			} else {
				db.execSQL("Delete From " + MY_DATABASE_TABLE
						+ " Where AbsoluteFileName = '"
						+ DBtools.dbStringChecker(strBookName).trim() + "';");
			}
			// An empty value becomes the unquoted SQL expression, so SQLite evaluates it to local
			// now. Any other value is inserted as a quoted literal.
			String lastReadTime = hData.getLastReadTime();
			if (TextUtils.isEmpty(lastReadTime)) {
				lastReadTime = "datetime('now', 'localtime')";
			} else {
				lastReadTime = "'" + DBtools.dbStringChecker(lastReadTime) + "'";
			}
			db.execSQL("insert into "
					+ MY_DATABASE_TABLE
					+ "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,"
					+ "ReadTime,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,type,NewUpDate)values('"
					+ DBtools.dbStringChecker(strBookName).trim() + "','"
					+ DBtools.dbStringChecker(hData.getSummary()).trim() + "',"
					+ hData.getMarkExcursion() + "," + hData.getSectOffset()
					+ "," + hData.getTime() + "," + hData.getPercentum()
					+ ",'" + DBtools.dbStringChecker(hData.getChapterName())
					+ "'," + hData.getChapterIndex() + ",'"
					+ DBtools.dbStringChecker(hData.getSiteID()).trim() + "','"
					+ DBtools.dbStringChecker(hData.getBookID()).trim() + "',"
					+ hData.getSiteFlag() + "," + lastReadTime + ",'"
					+ DBtools.dbStringChecker(hData.getChapterURL()).trim()
					+ "'," + hData.getOffset() + ", " + hData.getType() + ","
					+ hData.getNewUpdate() + ");");

			// 同步更新书架中该书的阅读时间
			String chapterUrl = hData.getChapterURL();
			// Example: a url containing "ndaction:readonline" on a book named "a.txt" leaves
			// isBrowser false. An empty url, a url with neither action, or any book name ending in
			// ".ndl" sets it to true.
			boolean isBrowser = false;
			if (TextUtils.isEmpty(chapterUrl)
					|| (!chapterUrl.contains("ndaction:readonline") && !chapterUrl
							.contains("ndaction:listenonline"))
					|| hData.getBookName().endsWith(".ndl")) {
				isBrowser = true;
			}
			// Passes the original book name, not the converted path. Because this runs inside the
			// same try, an exception here also returns false and skips the change flag, even
			// though the history row was already written.
			DataBaseManager
					.getBookShelfItemDB()
					.updateReadTimeByBookIdOrAbsolutePath(
							DBtools.dbStringChecker(hData.getBookName()).trim(),
							hData.getBookID(), isBrowser);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean insertWebBookHistory(HistoryData hData) {
		// Web-book variant: the old row is matched by SiteID, bound as a parameter, and BookID.
		// The book name is stored as given, with no Clutter check and no relative-path conversion.
		if (db == null) {
			return false;
		}
		try {
			String bookName = hData.getBookName();
			db.execSQL("Delete From " + MY_DATABASE_TABLE
					+ " Where SiteID = ? And BookID = '"
					+ DBtools.dbStringChecker(hData.getBookID()).trim() + "';",
					new Object[] { hData.getSiteID() });

			// Same LastReadTime rule as insertHistory(HistoryData): an empty value means SQLite's
			// local now, otherwise the given text is quoted.
			String lastReadTime = hData.getLastReadTime();
			if (TextUtils.isEmpty(lastReadTime)) {
				lastReadTime = "datetime('now', 'localtime')";
			} else {
				lastReadTime = "'" + DBtools.dbStringChecker(lastReadTime) + "'";
			}
			db.execSQL("insert into "
					+ MY_DATABASE_TABLE
					+ "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,"
					+ "ReadTime,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,type,NewUpDate)values('"
					+ DBtools.dbStringChecker(bookName).trim() + "','"
					+ DBtools.dbStringChecker(hData.getSummary()).trim() + "',"
					+ hData.getMarkExcursion() + "," + hData.getSectOffset()
					+ "," + hData.getTime() + "," + hData.getPercentum()
					+ ",'" + DBtools.dbStringChecker(hData.getChapterName())
					+ "'," + hData.getChapterIndex() + ",'"
					+ DBtools.dbStringChecker(hData.getSiteID()).trim() + "','"
					+ DBtools.dbStringChecker(hData.getBookID()).trim() + "',"
					+ hData.getSiteFlag() + "," + lastReadTime + ",'"
					+ DBtools.dbStringChecker(hData.getChapterURL()).trim()
					+ "'," + hData.getOffset() + ", " + hData.getType() + ","
					+ hData.getNewUpdate() + ");");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean insertBookNote(BookNoteData nData) {
		// Writes one note or highlight. Any existing note at the same start location is removed
		// first, with the match depending on whether the note is online and on the file extension.
		if (db == null)
			return false;
		try {
			String strBookName = nData.getBookName();
			Clutter clutter = new Clutter(nData.getBookName());
			if (!clutter.isNDB()) {
				strBookName = StorageUtils
						.getRelativePath(nData.getBookName());
				// As in insertHistory(HistoryData), a non-NDB book without a BookID takes the id
				// reported by Clutter.
				if (nData.getBookID() == null || nData.getBookID().equals("")) {
					nData.setBookID(String.valueOf(clutter.getId()));
				}
			}

			// Local notes are recognised by an empty or NULL url. Extension checks use the
			// lowercased name, so "Book.RAR" takes the .rar branch.
			if (TextUtils.isEmpty(nData.getChapterURL())) {
				// For .rar files the match is path plus ChapterName plus start location.
				if (strBookName.toLowerCase().endsWith(".rar")) {
					db.execSQL("Delete from "
							+ NOTE_DATABASE_TABLE
							+ " where (url isNull OR url = '') And AbsoluteFileName='"
							+ DBtools.dbStringChecker(strBookName).trim()
							+ "' And ChapterName = '"
							+ DBtools.dbStringChecker(nData.getChapterName())
							+ "' And noteBeginLocation = "
							+ nData.getNoteBeginLocation() + ";");
				} else if (!strBookName.toLowerCase().endsWith(".chm")
						&& !strBookName.toLowerCase().endsWith(".epub")
						&& !strBookName.toLowerCase().endsWith(".zip")) {
					db.execSQL("Delete from "
							+ NOTE_DATABASE_TABLE
							+ " where (url isNull OR url = '') And AbsoluteFileName='"
							+ DBtools.dbStringChecker(strBookName).trim()
							+ "'  and noteBeginLocation = "
							+ nData.getNoteBeginLocation() + ";");
				} else {
					// For .chm, .epub and .zip the ChapterIndex is part of the match.
					db.execSQL("Delete from "
							+ NOTE_DATABASE_TABLE
							+ " where (url isNull OR url = '') And AbsoluteFileName='"
							+ DBtools.dbStringChecker(strBookName).trim()
							+ "' And ChapterIndex = " + nData.getChapterIndex()
							+ " And noteBeginLocation ="
							+ nData.getNoteBeginLocation() + ";");
				}
			} else {
				// Online notes are matched by BookID, ChapterIndex and start location, with no
				// path involved.
				db.execSQL("Delete From "
						+ NOTE_DATABASE_TABLE
						+ " Where BookID = '"
						+ DBtools.dbStringChecker(nData.getBookID()).trim()
						+ "' AND ChapterIndex =" + nData.getChapterIndex()
						+ " AND noteBeginLocation ="
						+ nData.getNoteBeginLocation() + ";");
			}
			String lastReadTime = nData.getLastReadTime();
			if (TextUtils.isEmpty(lastReadTime)) {
				lastReadTime = "datetime('now', 'localtime')";
			} else {
				lastReadTime = "'" + DBtools.dbStringChecker(lastReadTime) + "'";
			}
			// id is left to the autoincrement. deleteFlag takes its default 0, so the new note is
			// live. NewUpDate is not set.
			db.execSQL("insert into "
					+ NOTE_DATABASE_TABLE
					+ "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,"
					+ "ReadTime,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,"
					+ "noteBeginLocation,noteEndLocation,color,noteContent,type)values('"
					+ DBtools.dbStringChecker(strBookName).trim()
					+ "','"
					+ DBtools.dbStringChecker(nData.getSummary()).trim()
					+ "',"
					+ nData.getMarkExcursion()
					+ "," + nData.getSectOffset()
					+ "," + nData.getTime()
					+ "," + nData.getPercentum()
					+ ",'" + DBtools.dbStringChecker(nData.getChapterName())
					+ "'," + nData.getChapterIndex() + ",'"
					+ DBtools.dbStringChecker(nData.getSiteID()).trim() + "','"
					+ DBtools.dbStringChecker(nData.getBookID()).trim() + "',"
					+ nData.getSiteFlag() + "," + lastReadTime + ",'"
					+ DBtools.dbStringChecker(nData.getChapterURL()).trim()
					+ "'," + nData.getOffset() + ","
					+ nData.getNoteBeginLocation() + ","
					+ nData.getNoteEndLocation() + "," + nData.getColor()
					+ ",'" + DBtools.dbStringChecker(nData.getNoteContent()).trim()
					+ "'," + nData.getType() + ");");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean insertOldHistory(HistoryData hData) {
		// Like insertHistory(HistoryData), but the online branch deletes by BookID alone, without
		// type. LastReadTime is stored as a quoted literal even when empty, and NewUpdate is
		// copied from the data. No bookshelf update is made.
		if (db == null)
			return false;
		try {
			String strBookName;
			strBookName = hData.getBookName();
			Clutter clutter = new Clutter(hData.getBookName());
			if (!clutter.isNDB()) {
				strBookName = StorageUtils.getRelativePath(hData.getBookName());
				if (hData.getBookID() == null || hData.getBookID().equals("")) {
					hData.setBookID(String.valueOf(clutter.getId()));
				}
			}
			if (!TextUtils.isEmpty(hData.getChapterURL())) {
				db.execSQL("Delete From " + MY_DATABASE_TABLE + " Where BookID = '"
						+ DBtools.dbStringChecker(hData.getBookID()).trim() + "';");
			} else {
				db.execSQL("Delete From " + MY_DATABASE_TABLE
						+ " Where AbsoluteFileName = '"
						+ DBtools.dbStringChecker(strBookName).trim() + "';");
			}
			db.execSQL("insert into "
					+ MY_DATABASE_TABLE
					+ "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,"
					+ "ReadTime,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime, NewUpdate, url, offset, type)values('"
					+ DBtools.dbStringChecker(strBookName).trim() + "','"
					+ DBtools.dbStringChecker(hData.getSummary()).trim() + "',"
					+ hData.getMarkExcursion() + "," + hData.getSectOffset()
					+ "," + hData.getTime() + "," + hData.getPercentum()
					+ ",'" + DBtools.dbStringChecker(hData.getChapterName())
					+ "'," + hData.getChapterIndex() + ",'"
					+ DBtools.dbStringChecker(hData.getSiteID()).trim() + "','"
					+ DBtools.dbStringChecker(hData.getBookID()).trim() + "',"
					+ hData.getSiteFlag() + ",'"
					+ DBtools.dbStringChecker(hData.getLastReadTime()).trim() + "',"
					+ hData.getNewUpdate() + ",'"
					+ DBtools.dbStringChecker(hData.getChapterURL()).trim() + "',"
					+ hData.getOffset() + "," + hData.getType() + ");");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean insertChapterRecord(HistoryData hData) {
		if (db == null)
			return false;
		try {
			// Always converts the path, with no Clutter check. Nothing is deleted first, so each
			// call appends another chapterRecord row.
			String strBookName = StorageUtils.getRelativePath(hData
					.getBookName());
			db.execSQL("insert into "
					+ CHAPTER_RECORD_DATABASE_TABLE
					+ "(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,"
					+ "ReadTime,Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset)values('"
					+ DBtools.dbStringChecker(strBookName).trim() + "','"
					+ DBtools.dbStringChecker(hData.getSummary()).trim() + "',"
					+ hData.getMarkExcursion() + "," + hData.getSectOffset()
					+ "," + hData.getTime() + "," + hData.getPercentum()
					+ ",'" + DBtools.dbStringChecker(hData.getChapterName())
					+ "'," + hData.getChapterIndex() + ",'"
					+ DBtools.dbStringChecker(hData.getSiteID()).trim() + "','"
					+ DBtools.dbStringChecker(hData.getBookID()).trim() + "',"
					+ hData.getSiteFlag() + "," + "datetime('now', 'localtime'),'"
					+ DBtools.dbStringChecker(hData.getChapterURL()).trim() + "',"
					+ hData.getOffset() + ");");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * 删除一条历史记录
	 */
	public boolean deleteHistory(String bookName, long markExcursion) {
		// Flags the matching rows as deleted and stamps LastReadTime rather than removing them, so
		// selectAllHistoryUnSync still returns them. The book name is matched as passed, without
		// path conversion.
		if (db == null)
			return false;
		try {
			db.execSQL("Update "
					+ MY_DATABASE_TABLE
					+ " Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') where AbsoluteFileName='"
					+ DBtools.dbStringChecker(bookName) + "' and MarkExcursion="
					+ markExcursion + ";");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * 删除某本书的历史记录
	 * 
	 * @param bookName
	 */
	public boolean deleteHistory(String bookName) {
		// Soft-deletes every history row for a book after the same NDB/relative-path conversion
		// that insertHistory uses.
		if (db == null)
			return false;
		try {
			Clutter clutter = new Clutter(bookName);
			if (!clutter.isNDB()) {
				bookName = StorageUtils.getRelativePath(bookName);
			}
			db.execSQL("Update " + MY_DATABASE_TABLE
					+ " Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime')"
					+ " where AbsoluteFileName='"
					+ DBtools.dbStringChecker(bookName) + "';");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean deleteHistoryByURL(String url) {
		// An empty url would match every local row, whose url is stored as '', so it is refused up
		// front.
		if (db == null || TextUtils.isEmpty(url)) {
			return false;
		}

		try {
			db.execSQL("Update " + MY_DATABASE_TABLE
					+ " Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime')"
					+ " where url='" + DBtools.dbStringChecker(url) + "';");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * 删除一条历史记录
	 * 
	 * @param bookName
	 */
	public boolean deleteHistoryRecord(String bookName) {
		// Unlike deleteHistory, this removes the rows outright, so they also disappear from
		// selectAllHistoryUnSync.
		if (db == null)
			return false;
		try {
			Clutter clutter = new Clutter(bookName);
			if (!clutter.isNDB()) {
				bookName = StorageUtils.getRelativePath(bookName);
			}
			db.execSQL("Delete FROM " + MY_DATABASE_TABLE
					+ " where AbsoluteFileName='" + DBtools.dbStringChecker(bookName) + "';");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean deleteWebBookHistory(String absFilePath) {
		// Hard delete by the exact stored name, matching how insertWebBookHistory stores it
		// without conversion.
		if (db == null)
			return false;
		try {
			db.execSQL("Delete FROM " + MY_DATABASE_TABLE
					+ " where AbsoluteFileName='"
					+ DBtools.dbStringChecker(absFilePath) + "';");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean deleteBookNote(String bookName) {
		// Soft-deletes every note of a book. rename calls it on the old path after the notes have
		// been copied to the new one.
		if (db == null)
			return false;
		try {
			Clutter clutter = new Clutter(bookName);
			if (!clutter.isNDB()) {
				bookName = StorageUtils.getRelativePath(bookName);
			}
			db.execSQL("Update " +
					NOTE_DATABASE_TABLE + " Set deleteFlag = 1 , " + 
					"LastReadTime = datetime('now', 'localtime')" +
					" where AbsoluteFileName='"
					+ DBtools.dbStringChecker(bookName) + "';");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean deleteHistory(int type, String bookName, String bookId) {
		// Soft-deletes by BookID among rows whose type is 0. Neither the type nor the bookName
		// argument appears in the statement.
		if (db == null)
			return false;
		try {
			db.execSQL("Update " + MY_DATABASE_TABLE + " Set deleteFlag = 1 , " + 
					"LastReadTime = datetime('now', 'localtime')" +
					" where type = 0" + " And BookID = '"
					+ DBtools.dbStringChecker(bookId) + "';");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean deleteDbWebBookHistory(String siteId, String bookId) {
		// Removes web-book history rows outright, with both ids bound as parameters.
		if (db == null)
			return false;
		try {
			db.execSQL("Delete from " + MY_DATABASE_TABLE
					+ " where BookID = ? and SiteID = ?;",
					new Object[] { bookId, siteId });
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean deleteDbWebBookNote(String siteId, String bookId) {
		// Hard delete of web-book notes. Unlike most note writes, it does not set the
		// history-changed flag.
		if (db == null)
			return false;
		try {
			db.execSQL("Delete from " + NOTE_DATABASE_TABLE
					+ " where BookID = ? and SiteID = ?;",
					new Object[] { bookId, siteId });
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean deleteBookNote(int type, String siteId, String bookId) {
		// The type argument is compared with the SiteFlag column, together with SiteID and BookID.
		if (db == null)
			return false;
		try {
			db.execSQL("Update " + NOTE_DATABASE_TABLE + " Set deleteFlag = 1 , " + 
					"LastReadTime = datetime('now', 'localtime') "
					+ " where SiteFlag = " + type + " and SiteID = '"
					+ DBtools.dbStringChecker(siteId) + "' and BookID = '"
					+ DBtools.dbStringChecker(bookId) + "';");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean deleteBookNote(String absoluteFileName, String enBookId,
			String chapterURL, int chapterIndex, String chapterName) {
		// Soft-deletes a book's notes. With a chapter URL, the match is BookId, derived from the
		// URL by Utils.getBookIdFromUrl when enBookId is empty. Otherwise the converted path is
		// matched. The chapterIndex and chapterName arguments do not narrow the match.
		if (db == null)
			return false;
		try {
			absoluteFileName = StorageUtils
					.getRelativePath(absoluteFileName);
			if (chapterURL != null && !chapterURL.equals("")) {
				if (TextUtils.isEmpty(enBookId)) {
					enBookId = Utils.getBookIdFromUrl(chapterURL);
				}
				db.execSQL("Update " + NOTE_DATABASE_TABLE + " Set deleteFlag = 1 , " + 
						"LastReadTime = datetime('now', 'localtime') "
						+ " where BookId = '"
						+ DBtools.dbStringChecker(enBookId) + "';");
			} else {
				db.execSQL("Update " + NOTE_DATABASE_TABLE + " Set deleteFlag = 1 , " + 
				"LastReadTime = datetime('now', 'localtime') "
						+ " where AbsoluteFileName = '"
						+ DBtools.dbStringChecker(absoluteFileName) + "';");
			}
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean deleteChapterRecord(String bookName) {
		// Removes chapterRecord rows outright; that table has no deleteFlag.
		if (db == null)
			return false;
		try {
			bookName = StorageUtils.getRelativePath(bookName);
			db.execSQL("Delete From " + CHAPTER_RECORD_DATABASE_TABLE
					+ " where AbsoluteFileName='"
					+ DBtools.dbStringChecker(bookName) + "';");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * 清空批注书签
	 * 
	 * @param bookName
	 */
	public boolean deleteNoteChapterRecord(String bookName) {
		// Soft-deletes all notes of a book after converting the path, without the Clutter check
		// that deleteBookNote makes.
		if (db == null)
			return false;
		try {
			bookName = StorageUtils.getRelativePath(bookName);
			db.execSQL("Update " +
					NOTE_DATABASE_TABLE + " Set deleteFlag = 1 , " + 
					"LastReadTime = datetime('now', 'localtime')" +
					" where AbsoluteFileName='"
					+ DBtools.dbStringChecker(bookName) + "';");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean deleteHistory(String bookName, String chapterName) {
		// With a chapter name, only that chapter's rows are soft-deleted; with null, every row for
		// the converted path is.
		if (db == null)
			return false;
		try {
			bookName = StorageUtils.getRelativePath(bookName);
			if (chapterName != null) {
				db.execSQL("Update " +
						MY_DATABASE_TABLE + " Set deleteFlag = 1 , " + 
						"LastReadTime = datetime('now', 'localtime')" +
						" where AbsoluteFileName='"
						+ DBtools.dbStringChecker(bookName) + "' and ChapterName='"
						+ DBtools.dbStringChecker(chapterName) + "';");
			} else {
				db.execSQL("Update "
						+ MY_DATABASE_TABLE + " Set deleteFlag = 1 , " + 
						"LastReadTime = datetime('now', 'localtime')" +
						" where AbsoluteFileName='"
						+ DBtools.dbStringChecker(bookName) + "';");
			}
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean updateReadTime(String bookName, String chapterName) {
		// Marks a book as read now: ReadTime becomes the Java epoch milliseconds, NewUpDate 1 and
		// LastReadTime SQLite's local now. A non-null chapterName limits the update to that
		// chapter's row.
		if (db == null)
			return false;
		try {
			Clutter clutter = new Clutter(bookName);
			if (!clutter.isNDB()) {
				bookName = StorageUtils.getRelativePath(bookName);
			}
			if (chapterName != null) {
				db.execSQL("update "
						+ MY_DATABASE_TABLE
						+ " Set ReadTime = "
						+ System.currentTimeMillis()
						+ " , NewUpDate = 1, LastReadTime = datetime('now', 'localtime') " +
						" where AbsoluteFileName='"
						+ DBtools.dbStringChecker(bookName) + "' and ChapterName='"
						+ DBtools.dbStringChecker(chapterName) + "';");
			} else {
				db.execSQL("update "
						+ MY_DATABASE_TABLE
						+ " Set ReadTime = "
						+ System.currentTimeMillis()
						+ " , NewUpDate = 1, LastReadTime = datetime('now', 'localtime') " +
						" where AbsoluteFileName='"
						+ DBtools.dbStringChecker(bookName) + "';");
			}
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	public boolean updateCompressFileHistory(String bookName,
			String chapterName, int chapterIndex, int percentum) {
		// Moves a compressed-file history row to another chapter. chapterName is written to both
		// ChapterName and MarkPlace, together with the new index, the percentage, fresh ReadTime
		// and LastReadTime, and NewUpDate 1.
		if (db == null)
			return false;
		try {
			Clutter clutter = new Clutter(bookName);
			if (!clutter.isNDB()) {
				bookName = StorageUtils.getRelativePath(bookName);
			}
			if (chapterName != null) {
				db.execSQL("update " + MY_DATABASE_TABLE + " Set ReadTime = "
						+ System.currentTimeMillis() + ", ChapterIndex = "
						+ chapterIndex + ", ChapterName = '"
						+ DBtools.dbStringChecker(chapterName)
						+ "', MarkPlace = '"
						+ DBtools.dbStringChecker(chapterName)
						+ "', NewUpDate = 1 , Percentum = " + percentum +
						", LastReadTime = datetime('now', 'localtime') " +
						" where AbsoluteFileName='"
						+ DBtools.dbStringChecker(bookName) + "';");
			} else {
				db.execSQL("update " + MY_DATABASE_TABLE + " Set ReadTime = "
						+ System.currentTimeMillis() + ", ChapterIndex = "
						+ chapterIndex + ", ChapterName = '"
						+ DBtools.dbStringChecker(chapterName)
						+ "', MarkPlace = '"
						+ DBtools.dbStringChecker(chapterName)
						+ "', NewUpDate = 1 , Percentum = " + percentum +
						", LastReadTime = datetime('now', 'localtime') " +
						" where AbsoluteFileName='"
						+ DBtools.dbStringChecker(bookName) + "';");
			}
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * 取得所有历史记录
	 */
	public Cursor selectAllRows() {
		// Live history rows in table order. Returns null if the query throws; the caller closes
		// the cursor.
		Cursor mCursor = null;
		try {
			mCursor = db.rawQuery("SELECT * FROM " + MY_DATABASE_TABLE
					+ " Where deleteFlag = 0 ", null);
		} catch (Exception e) {
			mCursor = null;
		}
		return mCursor;
	}

	/**
	 * 选取全部历史记录，包括已删除的
	 */
	public Cursor selectAllHistoryUnSync() {
		// Includes rows with deleteFlag 1 as well as live ones.
		Cursor mCursor = null;
		try {
			mCursor = db.rawQuery("SELECT * FROM " + MY_DATABASE_TABLE, null);
		} catch (Exception e) {
			mCursor = null;
		}
		return mCursor;
	}

	/**
	 * 选取全部笔记，包括已删除的
	 */
	public Cursor selectAllNotesUnSync() {
		// Every note, including soft-deleted ones, grouped by file name through the ORDER BY.
		Cursor mCursor = null;
		try {
			mCursor = db
					.rawQuery("SELECT * FROM " + NOTE_DATABASE_TABLE + " Order By AbsoluteFileName", null);
		} catch (Exception e) {
			mCursor = null;
		}
		return mCursor;
	}

	/**
	 * 取得所有历史记录 根据最近阅读时间排序
	 */
	public Cursor selectAllRowsByTimeOrder(boolean orderByDesc) {
		// Sorts by LastReadTime, the SQLite datetime text. Ascending unless orderByDesc is true.
		// Any Throwable leaves the result null.
		Cursor mCursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ");
			sql.append(MY_DATABASE_TABLE);
			sql.append(" Where deleteFlag = 0 ");
			sql.append(" Order By LastReadTime ");
			if (orderByDesc) {
				sql.append(" DESC ");
			}
			mCursor = db.rawQuery(sql.toString(), null);
		} catch (Throwable e) {
		}
		return mCursor;
	}

	/**
	 * 取得所有历史记录
	 */
	public Cursor selectRowsByTimeOrder(boolean orderByDesc, boolean limit,
			int limitNum) {
		// Sorts by ReadTime, the epoch-millisecond column, not by LastReadTime. Example: (true,
		// true, 5) appends " DESC " and then " Limit 5", giving the five most recently read live
		// rows. With limit false, limitNum is ignored.
		Cursor mCursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT * FROM ");
			sql.append(MY_DATABASE_TABLE);
			sql.append(" Where deleteFlag = 0 ");
			sql.append(" Order By ReadTime ");
			if (orderByDesc) {
				sql.append(" DESC ");
			}
			if (limit) {
				sql.append(" Limit " + limitNum);
			}
			mCursor = db.rawQuery(sql.toString(), null);
		} catch (Exception e) {
			mCursor = null;
		}
		return mCursor;
	}

	/**
	 * 删除所有历史记录
	 */
	public boolean deleteAllHistory() {
		try {
			// Soft-deletes every history row at once, stamping all of them with the same
			// LastReadTime.
			db.execSQL("Update "
					+ MY_DATABASE_TABLE
					+ " Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime');");

		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * 删除一条历史记录
	 * 
	 * @param bookName
	 */
	public boolean deleteOneHistory(String bookName) {
		// Soft-deletes by the exact stored name, with no path conversion.
		if (db == null)
			return false;
		try {
			db.execSQL("Update "
					+ MY_DATABASE_TABLE
					+ " Set deleteFlag = 1 , LastReadTime = datetime('now', 'localtime') where AbsoluteFileName='"
					+ DBtools.dbStringChecker(bookName) + "';");
		} catch (Exception e) {
			return false;
		}
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}

	/**
	 * 判断某一项记录是否不存在
	 * 
	 */
	public boolean noHistory(String bookName) {
		// Returns true when there is no live row for the converted path, and also when the
		// database was never opened. A failed query returns false, so an error reads as history
		// being present.
		if (db == null)
			return true;
		Cursor cursor = null;
		try {
			bookName = StorageUtils.getRelativePath(bookName);
			cursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
					+ " where deleteFlag = 0 And AbsoluteFileName='"
					+ DBtools.dbStringChecker(bookName) + "';", null);
			int iCount = cursor.getCount();
			return iCount == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(cursor);
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Closes the handle shared by all instances. The static field keeps the closed object, so
		// afterwards isOpen reports false.
		if (db != null && db.isOpen())
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Null-tolerant and idempotent cursor close; many readers call it in their finally blocks.
	 */
	public void close(Cursor c) {
		if (c != null && !c.isClosed())
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

	/**
	 * 选择某一项记录
	 * 
	 * @param BookName
	 */
	public Cursor selectOneHistory(String BookName) {
		// Live rows for the converted path; null if the database is missing or the query throws.
		if (db == null)
			return null;
		Cursor mCursor = null;
		try {
			BookName = StorageUtils.getRelativePath(BookName);
			mCursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
					+ " where deleteFlag = 0 And  AbsoluteFileName='"
					+ DBtools.dbStringChecker(BookName) + "';", null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mCursor;
	}

	/**
	 * 选择某一项记录
	 * 
	 */
	public Cursor selectOneHistoryByBookId(String bookId) {
		if (db == null)
			return null;
		Cursor mCursor = null;
		try {
			mCursor = db
					.rawQuery("select * from " + MY_DATABASE_TABLE
							+ " where deleteFlag = 0 And BookID='"
							+ DBtools.dbStringChecker(bookId) + "';", null);
		} catch (Exception e) {
			mCursor = null;
		}
		return mCursor;
	}

	/**
	 * 选择某一项记录
	 * 
	 * @param BookName
	 * @param chapterName
	 */
	public Cursor selectOneHistory(String BookName, String chapterName) {
		if (db == null)
			return null;
		// A null chapter name falls back to the path-only lookup. Otherwise the chapter name is
		// trimmed before matching.
		if (chapterName == null) {
			return selectOneHistory(BookName);
		}
		Cursor mCursor = null;
		try {
			BookName = StorageUtils.getRelativePath(BookName);
			mCursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
					+ " where deleteFlag = 0 And AbsoluteFileName='"
					+ DBtools.dbStringChecker(BookName) + "' and ChapterName='"
					+ DBtools.dbStringChecker(chapterName).trim() + "';", null);
		} catch (Exception e) {
			mCursor = null;
		}
		return mCursor;
	}

	/**
	 * 获得一项记录的阅读位置
	 * 
	 */
	public long selectExcursion(String BookName) {
		// Returns column 2, MarkExcursion, from the first live row for the name as passed, or -1
		// when no row exists.
		Long iExcursion = null;
		Cursor mCursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
				+ " where deleteFlag = 0 And AbsoluteFileName='"
				+ DBtools.dbStringChecker(BookName) + "';", null);
		if (mCursor != null) {
			if (!mCursor.moveToFirst()) {
				mCursor.close();
				return -1;
			}
			iExcursion = Long.valueOf(mCursor.getLong(2));
			mCursor.close();
			return iExcursion;
		}
		return -1;
	}

	public int selectSectOffset(String BookName) {
		Integer iSectOffset = null;
		// Returns column 3, SectOffset, of the first live row for the converted path, or 0 when
		// there is none.
		BookName = StorageUtils.getRelativePath(BookName);
		Cursor mCursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
				+ " where deleteFlag = 0 And AbsoluteFileName='"
				+ DBtools.dbStringChecker(BookName) + "';", null);
		if (mCursor != null) {
			if (!mCursor.moveToFirst()) {
				mCursor.close();
				return 0;
			}
			iSectOffset = Integer.valueOf(mCursor.getInt(3));
			mCursor.close();
			return iSectOffset;
		}
		return 0;
	}

	public int getChapterIndex(String BookName) {
		// Reads column 9, ChapterIndex in the CREATE TABLE order. Returns 0 both when no row
		// exists and when the stored index is 0.
		int redirectIndex = 0;
		BookName = StorageUtils.getRelativePath(BookName);
		Cursor mCursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
				+ " where deleteFlag = 0 And AbsoluteFileName='"
				+ DBtools.dbStringChecker(BookName) + "';", null);
		if (mCursor != null) {
			if (!mCursor.moveToFirst()) {
				mCursor.close();
				return 0;
			}
			redirectIndex = mCursor.getInt(9);
			mCursor.close();
			return redirectIndex;
		}
		return 0;
	}

	public boolean changeHistoryUpdateState(String bookName) {
		// Sets NewUpDate to -1 for the book's rows. Writes that record new reading set it to 1.
		// updateHistorySyncStatus calls this for each synced path.
		if (db == null)
			return false;
		try {
			Clutter clutter = new Clutter(bookName);
			if (!clutter.isNDB()) {
				bookName = StorageUtils.getRelativePath(bookName);
			}
			db.execSQL("update " + MY_DATABASE_TABLE + " set NewUpDate=-1"
					+ " where AbsoluteFileName='"
					+ DBtools.dbStringChecker(bookName) + "';");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean changeBookNoteUpdateState(String bookName) {
		// Same NewUpDate -1 update as changeHistoryUpdateState, applied to the book's notes.
		if (db == null)
			return false;
		try {
			Clutter clutter = new Clutter(bookName);
			if (!clutter.isNDB()) {
				bookName = StorageUtils.getRelativePath(bookName);
			}
			db.execSQL("update " + NOTE_DATABASE_TABLE + " set NewUpDate=-1"
					+ " where AbsoluteFileName='"
					+ DBtools.dbStringChecker(bookName) + "';");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public String getSummary(String bookName) {
		// Returns column 1, MarkPlace, of the first live row. With no rows, getString on the
		// unpositioned cursor throws, which the Throwable catch turns into null.
		if (db == null)
			return null;
		Cursor mCursor = null;
		String strSummary = "";
		try {
			mCursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
					+ " where deleteFlag = 0 And AbsoluteFileName='"
					+ DBtools.dbStringChecker(bookName) + "'", null);
			if (mCursor == null) {
				return null;
			}
			mCursor.moveToFirst();
			strSummary = mCursor.getString(1);
			mCursor.close();
		} catch (Throwable e) {
			return null;
		} finally {
			close(mCursor);
		}
		return strSummary;
	}

	public ArrayList<HistoryData> getHistory(int num) {
		// Returns up to num live rows, newest ReadTime first. The SQL limit is "0,num", and the
		// loop count is cut to the real row count: with num 10 and 4 rows, 4 items are built.
		// Returns null on any failure.
		if (db == null)
			return null;
		Cursor mCursor = null;
		ArrayList<HistoryData> arrayList;
		try {
			mCursor = db
					.rawQuery(
							"select AbsoluteFileName,MarkPlace,MarkExcursion,SectOffset,"
									+ "Percentum,ChapterName,BookID,ReadTime,ChapterIndex,url from "
									+ MY_DATABASE_TABLE
									+ " Where deleteFlag = 0 Order By ReadTime DESC limit 0,"
									+ String.valueOf(num), null);
			if (mCursor == null) {
				return null;
			}
			mCursor.moveToFirst();
			arrayList = new ArrayList<HistoryData>();
			int iCount = mCursor.getCount();
			if (iCount < num)
				num = iCount;
			for (int index = 0; index < num; index++) {
				HistoryData item = new HistoryData();
				item.setBookName(mCursor.getString(0));
				item.setSummary(mCursor.getString(1));
				item.setMarkExcursion(mCursor.getInt(2));
				item.setSectOffset(mCursor.getInt(3));
				item.setPercentum(mCursor.getInt(4));
				item.setChapterName(mCursor.getString(5));
				item.setBookID(mCursor.getString(6));
				item.setChapterIndex(mCursor.getInt(8));
				item.setChapterURL(mCursor.getString(9));
				mCursor.moveToNext();
				arrayList.add(item);
			}
			mCursor.close();
		} catch (Throwable e) {
			return null;
		} finally {
			close(mCursor);
		}

		return arrayList;
	}

	/**
	 * Fills the caller's map with one entry per live history row. Returns false if the database is
	 * missing or the query fails.
	 */
	public boolean loadHistoryCache(HashMap<String, HistoryCacheData> caches) {
		if (db == null) {
			return false;
		}

		Cursor mCursor = null;
		try {
			mCursor = db
					.rawQuery(
							"select AbsoluteFileName,BookID,ReadTime from "
									+ MY_DATABASE_TABLE
									+ " Where deleteFlag = 0 Order By ReadTime DESC ",
							null);
			if (mCursor == null) {
				return false;
			}

			mCursor.moveToFirst();
			int size = mCursor.getCount();
			for (int i = 0; i < size; i++) {
				HistoryCacheData data = new HistoryCacheData();
				data.fileAbsolutePath = mCursor.getString(0);
				data.bookId = mCursor.getString(1);
				data.lastReadTime = mCursor.getLong(2);
				mCursor.moveToNext();
				// Rows with no BookID, or the BookID "0", are keyed by their stored path; all
				// other rows are keyed by BookID. A repeated key overwrites the earlier entry.
				if (TextUtils.isEmpty(data.bookId) || data.bookId.equals("0")) {
					caches.put(data.fileAbsolutePath, data);
				} else {
					caches.put(data.bookId, data);
				}
			}
			mCursor.close();
		} catch (Throwable e) {
			return false;
		} finally {
			close(mCursor);
		}

		return true;
	}

	public HistoryData getHistoryByBookId(String bookId) {
		// Builds a HistoryData from the first live row with this BookID, with the id bound as a
		// parameter. Returns null when nothing matches or anything throws.
		if (db == null) {
			return null;
		}
		Cursor mCursor = null;
		try {
			mCursor = db
					.rawQuery(
							"select MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,ReadTime, ChapterIndex"
									+ ", offset, AbsoluteFileName ,LastReadTime"
									+ " from "
									+ MY_DATABASE_TABLE
									+ " where deleteFlag = 0 And BookID=?",
							new String[] { bookId });

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				HistoryData data = new HistoryData();
				data.setBookName(mCursor.getString(8));
				data.setSummary(mCursor.getString(0));
				data.setMarkExcursion(mCursor.getInt(1));
				data.setSectOffset(mCursor.getInt(2));
				data.setPercentum(mCursor.getInt(3));
				data.setChapterName(mCursor.getString(4));
				data.setTime(mCursor.getLong(5));
				data.setChapterIndex(mCursor.getInt(6));
				data.setOffset(mCursor.getInt(7));
				data.setLastReadTime(mCursor.getString(9));
				return data;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close(mCursor);
		}
		return null;
	}

	public int getHistoryCount() {
		// Counts every row in histroy, soft-deleted ones included. Returns 0 when the database is
		// missing, closed or the query fails.
		if (db == null || (db.isOpen() == false)) {
			return 0;
		}
		Cursor mCursor = null;
		int count = 0;
		try {
			mCursor = db.rawQuery("select count(*) from " + MY_DATABASE_TABLE,
					null);

			if (mCursor != null && mCursor.getCount() == 1) {
				mCursor.moveToFirst();
				count = mCursor.getInt(0);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close(mCursor);
		}
		return count;
	}

	public HistoryData getHistory(String bookName) {
		// Looks up the converted path but puts the caller's original bookName into the result, so
		// the caller gets back the same name it passed in.
		if (db == null)
			return null;
		Cursor mCursor = null;
		try {
			String relativePath = StorageUtils.getRelativePath(bookName);
			mCursor = db
					.rawQuery(
							"select MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,ReadTime, ChapterIndex" +
							", offset,LastReadTime from "
									+ MY_DATABASE_TABLE
									+ " where deleteFlag = 0 And AbsoluteFileName=?",
							new String[] { relativePath });

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				HistoryData data = new HistoryData();
				data.setBookName(bookName);
				data.setSummary(mCursor.getString(0));
				data.setMarkExcursion(mCursor.getInt(1));
				data.setSectOffset(mCursor.getInt(2));
				data.setPercentum(mCursor.getInt(3));
				data.setChapterName(mCursor.getString(4));
				data.setTime(mCursor.getLong(5));
				data.setChapterIndex(mCursor.getInt(6));
				data.setOffset(mCursor.getInt(7));
				data.setLastReadTime(mCursor.getString(8));
				return data;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			close(mCursor);
		}
		return null;
	}

	/**
	 * 选择章节记录表中的某一项记录
	 * 
	 */
	public Cursor selectOneRecord(String bookfile, int chapterIndex) {
		// Looks up a chapterRecord row by comparing bookfile, trimmed, with the BookId column and
		// the chapter index.
		if (db == null)
			return null;
		Cursor mCursor = null;
		try {
			mCursor = db.rawQuery("select * from "
					+ CHAPTER_RECORD_DATABASE_TABLE + " where BookId='"
					+ DBtools.dbStringChecker(bookfile).trim()
					+ "' and ChapterIndex=" + chapterIndex + ";", null);
		} catch (Exception e) {
			mCursor = null;
		}
		return mCursor;
	}

	/**
	 * 选择章节记录表中的某一项记录
	 * 
	 */
	public Cursor selectOneRecord(String bookName) {
		// Returns ChapterIndex, SiteID, BookID and SiteFlag of every chapterRecord row for the
		// converted path.
		if (db == null) {
			return null;
		}
		Cursor mCursor = null;
		try {
			bookName = StorageUtils.getRelativePath(bookName);
			mCursor = db.rawQuery("select ChapterIndex, SiteID, BookID, SiteFlag from "
								+ CHAPTER_RECORD_DATABASE_TABLE
								+ " where AbsoluteFileName='"
								+ DBtools.dbStringChecker(bookName) + "';",
								null);
		} catch (Exception e) {
			mCursor = null;
		}
		return mCursor;
	}

	/**
	 * 根据章节记录表中的记录取得书名
	 * 
	 * @param bookName
	 */
	public String getBookName(String bookName) {
		// Returns null unless a chapterRecord row exists for the book. The static overload is then
		// given the original bookName, not the converted path, and the BookID found.
		if (db == null)
			return null;
		Cursor mCursor = null;
		String strBookName = "";
		try {
			String path = bookName;
			Clutter clutter = new Clutter(bookName);
			if (!clutter.isNDB()) {
				path = StorageUtils.getRelativePath(bookName);
			}
			mCursor = db.rawQuery("select BookID from "
					+ CHAPTER_RECORD_DATABASE_TABLE
					+ " where AbsoluteFileName='"
					+ DBtools.dbStringChecker(path) + "'", null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				String strID = mCursor.getString(0);
				strBookName = getBookName(bookName, strID);
				return strBookName;
			}
			return null;
		} catch (Throwable e) {
			return null;
		} finally {
			close(mCursor);
		}
	}

	public static String getBookName(String strPath, String strID) {
		// Example: ("/sdcard/books/novel/ch1.txt", "42") drops the file part to get
		// "/sdcard/books/novel" and returns "novel". A path without '/' comes back unchanged. A
		// null or empty id returns null, whatever the path.
		if (strID != null && !strID.equals("")) {
			int index = strPath.lastIndexOf("/");
			if (index >= 0) {
				strPath = strPath.substring(0, index);
				index = strPath.lastIndexOf("/");
				strPath = strPath.substring(index + 1);
				return strPath;
			}
			return strPath;
		}
		return null;
	}

	public Cursor selectNovelLastRead(String bookID, String siteID, int siteFlag) {
		// siteFlag is compared with the type column, which online history inserts fill from
		// HistoryData.getType.
		if (db == null)
			return null;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from " + MY_DATABASE_TABLE
					+ " where deleteFlag = 0" + " And type = " + siteFlag
					+ " And BookID = '" + DBtools.dbStringChecker(bookID).trim()
					+ "' ;", null);
		} catch (Exception e) {
			c = null;
		}
		return c;
	}

	public Cursor selectWebBookLastRead(String bookId, String siteID) {
		// Does not filter on deleteFlag. String.valueOf turns a null id into the text "null"
		// instead of binding NULL.
		if (db == null)
			return null;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from " + MY_DATABASE_TABLE
					+ " where SiteID = ?" + " And BookID = ? ;",
					new String[] { String.valueOf(siteID), String.valueOf(bookId) });
		} catch (Exception e) {
			c = null;
		}
		return c;
	}

	/**
	 * @param arraylst
	 *            书架同步成功，更新数据
	 */
	public boolean updateHistorySyncStatus(ArrayList<String> arraylst) {
		// Null or empty input returns false. changeHistoryUpdateState catches its own errors, so
		// one failing path neither stops the loop nor prevents the commit.
		if (db == null) {
			return false;
		}
		if (arraylst == null || arraylst.size() == 0) {
			return false;
		}
		try {
			db.beginTransaction();
			for (int i = 0; i < arraylst.size(); i++) {
				String strPath = arraylst.get(i);
				changeHistoryUpdateState(strPath);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * @param arraylst
	 *            批注同步成功，更新数据
	 */
	public boolean updateBookNoteSyncStatus(ArrayList<String> arraylst) {
		// Note counterpart of updateHistorySyncStatus, using changeBookNoteUpdateState inside one
		// transaction.
		if (db == null) {
			return false;
		}
		if (arraylst == null || arraylst.size() == 0) {
			return false;
		}
		try {
			db.beginTransaction();
			for (int i = 0; i < arraylst.size(); i++) {
				String strPath = arraylst.get(i);
				changeBookNoteUpdateState(strPath);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	public ArrayList<String> getBookIdList() {
		// BookIDs of live online rows, meaning a non-NULL, non-empty url, sorted by BookID.
		// Returns null when there are none or the query fails, never an empty list.
		if (db == null) {
			return null;
		}
		ArrayList<String> arrayList = null;
		Cursor mCursor = null;
		try {
			mCursor = db
					.rawQuery(
							" Select BookID from "
									+ MY_DATABASE_TABLE
									+ " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) Order By BookID ",
							null);
			if (mCursor != null && mCursor.getCount() > 0) {
				arrayList = new ArrayList<String>();
				mCursor.moveToFirst();
				int size = mCursor.getCount();
				for (int i = 0; i < size; i++) {
					arrayList.add(mCursor.getString(0));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			arrayList = null;
		} finally {
			close(mCursor);
		}

		return arrayList;
	}

	public Cursor getOnLineNovel() {
		// Live online rows whose type is 0, ordered by BookID.
		if (db == null) {
			return null;
		}
		Cursor mCursor = null;
		try {
			mCursor = db.rawQuery(" Select * from "
					+ MY_DATABASE_TABLE
					+ " WHERE deleteFlag = 0 And "
					+ "((not (url isNull)) And (url <> '')) And type = 0 Order By BookID ", null);
		} catch (Exception e) {
			mCursor = null;
		}
		return mCursor;
	}
	
	public Cursor getOnLineNovel(String exMqBookIds) {
		// exMqBookIds is placed unchanged inside the IN list, so the caller passes it already
		// formatted for SQL. For example "12,34" yields "And BookID in (12,34)". An empty value
		// drops the filter. Rows are newest LastReadTime first.
		if (db == null) {
			return null;
		}
		Cursor mCursor = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(" Select * from ");
			builder.append(MY_DATABASE_TABLE);
			builder.append(" WHERE deleteFlag = 0 And ");
			builder.append("((not (url isNull)) And (url <> '')) And type = 0");
			
			if(TextUtils.isEmpty(exMqBookIds) == false ) {
				builder.append(" And BookID in (" + exMqBookIds + ")");
			}
			
			builder.append(" Order By LastReadTime DESC");
			
			mCursor = db.rawQuery(builder.toString(), null);
		} catch (Exception e) {
			mCursor = null;
		}
		return mCursor;
	}

	public ArrayList<String> getBookNoteBookIdList() {
		// Same shape as getBookIdList, read from the note table, so a BookID appears once per
		// note.
		if (db == null) {
			return null;
		}
		ArrayList<String> arrayList = null;
		Cursor mCursor = null;
		try {
			mCursor = db
					.rawQuery(
							" Select BookID from "
									+ NOTE_DATABASE_TABLE
									+ " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) Order By BookID ",
							null);
			if (mCursor != null && mCursor.getCount() > 0) {
				arrayList = new ArrayList<String>();
				mCursor.moveToFirst();
				int size = mCursor.getCount();
				for (int i = 0; i < size; i++) {
					arrayList.add(mCursor.getString(0));
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			arrayList = null;
		} finally {
			close(mCursor);
		}

		return arrayList;
	}

	public ArrayList<String> getOnlineBookNoteList() {
		// Builds one key string per live online note. Returns null when there are none.
		if (db == null) {
			return null;
		}
		ArrayList<String> arrayList = null;
		Cursor mCursor = null;
		try {
			mCursor = db
					.rawQuery(
							" Select BookID, ChapterIndex, noteBeginLocation, noteEndLocation from "
									+ NOTE_DATABASE_TABLE
									+ " WHERE deleteFlag = 0 And ((not (url isNull)) And (url <> '')) Order By BookID ",
							null);
			if (mCursor != null && mCursor.getCount() > 0) {
				arrayList = new ArrayList<String>();
				mCursor.moveToFirst();
				int size = mCursor.getCount();
				for (int i = 0; i < size; i++) {
					String bookID = DBtools.dbStringChecker(mCursor.getString(0));
					int chapterIndex = mCursor.getInt(1);
					long noteBeginLocation = mCursor.getLong(2);
					long noteEndLocation = mCursor.getLong(3);
					// Parts are joined with no separator. Example: BookID "abc", chapter 3, begin
					// 100 and end 250 give "abc3100250".
					String key = bookID + chapterIndex + noteBeginLocation + noteEndLocation;
					arrayList.add(key);
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			arrayList = null;
		} finally {
			close(mCursor);
		}
		return arrayList;
	}

	public static String getDataBaseName() {
		return HISTORY_DATABASE_NAME;
	}

	public Cursor getBookNotes(String bookName, String enBookId,
			String chapterURL) {
		// With a chapter URL, all live notes of the book are matched by BookId, taken from the URL
		// when enBookId is empty. Otherwise they are matched by file path, converted unless
		// Clutter reports NDB.
		if (db == null)
			return null;
		Cursor mCursor = null;
		try {
			if (chapterURL != null && !chapterURL.equals("")) {
				if (TextUtils.isEmpty(enBookId)) {
					enBookId = Utils.getBookIdFromUrl(chapterURL);
				}
				mCursor = db.rawQuery("select * from " + NOTE_DATABASE_TABLE
						+ " where deleteFlag = 0 And BookId = '"
						+ DBtools.dbStringChecker(enBookId) + "';", null);
			} else {
				Clutter clutter = new Clutter(bookName);
				if (!clutter.isNDB()) {
					bookName = StorageUtils.getRelativePath(bookName);
				}
				mCursor = db.rawQuery("select * from " + NOTE_DATABASE_TABLE
						+ " where deleteFlag = 0 And AbsoluteFileName='"
						+ DBtools.dbStringChecker(bookName) + "';", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mCursor;
	}

	/**
	 * 取得某本书的网页书籍笔记（url 以 db_web_book 开头），包括已删除的
	 * 
	 * @param bookId
	 */
	public Cursor getWebDbBookNotes(String bookId) {
		// Unlike the other note readers, this includes soft-deleted rows. Null or empty ids return
		// null before any query.
		if (db == null) {
			return null;
		}

		if (TextUtils.isEmpty(bookId)) {
			return null;
		}

		Cursor mCursor = null;
		try {
			mCursor = db.rawQuery("select * from " + NOTE_DATABASE_TABLE
					+ " where BookId = '"
					+ DBtools.dbStringChecker(bookId)
					+ "' and url like 'db_web_book%';", null);
		} catch (Exception e) {
			e.printStackTrace();
			mCursor = null;
		}
		return mCursor;
	}

	public Cursor getBookNotes(String bookName, String enBookId,
			String chapterURL, int chapterIndex, String chapterName) {
		// Chapter-scoped note lookup. The extension rules match those insertBookNote uses to find
		// duplicates, so each lookup finds the same set that insert would replace.
		if (db == null)
			return null;
		Cursor mCursor = null;
		try {
			Clutter clutter = new Clutter(bookName);
			if (!clutter.isNDB()) {
				bookName = StorageUtils.getRelativePath(bookName);
			}
			if (chapterURL != null && !chapterURL.equals("")) {
				mCursor = db.rawQuery(
						"select * from "
								+ NOTE_DATABASE_TABLE
								+ " where deleteFlag = 0 And BookId = '"
								+ DBtools.dbStringChecker(enBookId)
								+ "' And ChapterIndex = " + chapterIndex + ";",
						null);
			} else {
				if (bookName.toLowerCase().endsWith(".rar")) {
					mCursor = db.rawQuery("select * from "
							+ NOTE_DATABASE_TABLE
							+ " where deleteFlag = 0 And AbsoluteFileName='"
							+ DBtools.dbStringChecker(bookName)
							+ "' And ChapterName = '"
							+ DBtools.dbStringChecker(chapterName) + "';", null);
				} else if (!bookName.toLowerCase().endsWith(".chm")
						&& !bookName.toLowerCase().endsWith(".epub")
						&& !bookName.toLowerCase().endsWith(".zip")) {
					mCursor = db.rawQuery("select * from "
							+ NOTE_DATABASE_TABLE
							+ " where deleteFlag = 0 And AbsoluteFileName='"
							+ DBtools.dbStringChecker(bookName) + "';", null);

				} else {
					mCursor = db.rawQuery(
							"select * from "
									+ NOTE_DATABASE_TABLE
									+ " where deleteFlag = 0 And AbsoluteFileName='"
									+ DBtools.dbStringChecker(bookName)
									+ "' And ChapterIndex = " + chapterIndex
									+ ";", null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mCursor;
	}

	public boolean deleteNoteById(int id) {
		// Soft-deletes one note by its id without setting the history-changed flag.
		if (db == null)
			return false;
		try {
			db.execSQL("Update " + NOTE_DATABASE_TABLE + " Set deleteFlag = 1 , " + 
			"LastReadTime = datetime('now', 'localtime')"
					+ " where id = " + id + ";");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean deleteNoteRecord(String enBookID, String bookName,
			int chapterIndex, long noteBeginLocation) {
		// Removes one note outright. An id that is null, empty or "0" counts as no id, and the
		// note is then found by path, as passed, and start location. Otherwise it is found by
		// BookID, chapter and start location.
		if (db == null)
			return false;
		try {
			if (enBookID == null || enBookID.equals("") || enBookID.equals("0")) {
				db.execSQL("DELETE FROM " + NOTE_DATABASE_TABLE
						+ " where AbsoluteFileName = ?"
						+ " AND noteBeginLocation = " + noteBeginLocation
						+ ";", new Object[] { bookName });
			} else {
				db.execSQL("DELETE FROM " + NOTE_DATABASE_TABLE
						+ " where BookID = ?"
						+ " AND ChapterIndex = " + chapterIndex
						+ " AND noteBeginLocation = " + noteBeginLocation + ";",
						new Object[] { enBookID });
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean deleteNoteByIds(String ids) {
		// Empty text returns false before any query. Each comma-separated id is bound as its own
		// parameter through splitIds and placeholders.
		if (ids.equals(""))
			return false;
		if (db == null)
			return false;
		try {
			String[] idArgs = splitIds(ids);
			db.execSQL("Update " + NOTE_DATABASE_TABLE + " Set deleteFlag = 1 , " + 
					"LastReadTime = datetime('now', 'localtime')"
					+ " where id In (" + placeholders(idArgs.length) + ");", idArgs);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private static String[] splitIds(String ids) {
		// Splits on commas and trims each part: "4, 7 ,9" becomes ["4","7","9"]. A trailing comma
		// yields no empty last element, because String.split drops trailing empty strings.
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	private static String bindText(String value) {
		// Gives SQLiteStatement.bindString a non-null value. It must not receive null, so null
		// becomes an empty string and other values are trimmed.
		return value == null ? "" : value.trim();
	}

	private static String placeholders(int count) {
		// Produces count question marks joined by commas: 3 gives "?,?,?" and 0 gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	public boolean updateBookNoteContent(BookNoteBean bookNote) {
		// Changes only the note text and stamps LastReadTime; the note is found by its id.
		if (db == null || bookNote == null) {
			return false;
		}
		try {
			db.execSQL(" Update " + NOTE_DATABASE_TABLE
					+ " Set noteContent = '"
					+ DBtools.dbStringChecker(bookNote.getNoteContent()) + "' , " + 
					"LastReadTime = datetime('now', 'localtime') " +
					" Where id = " + bookNote.getId() + ";");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean updateBookNoteColor(BookNoteBean bookNote) {
		// Changes only the color. Unlike the content update, it leaves LastReadTime alone.
		if (db == null || bookNote == null) {
			return false;
		}
		try {
			db.execSQL(" Update " + NOTE_DATABASE_TABLE + " Set color = "
					+ bookNote.getColor() + " Where id = " + bookNote.getId()
					+ ";");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public Cursor selectBookNotesByPath(String absoluteFileName) {
		// Live local notes only, meaning url NULL or empty, for the converted path. Returns null
		// if the path conversion or the query throws.
		Cursor mCursor = null;
		try {
			absoluteFileName = StorageUtils
					.getRelativePath(absoluteFileName);
			mCursor = db
					.rawQuery(
							" SELECT * FROM "
									+ NOTE_DATABASE_TABLE
									+ " where deleteFlag = 0 And (url isNull Or url = '')"
									+ " And AbsoluteFileName='"
									+ DBtools.dbStringChecker(absoluteFileName)
									+ "';", null);
		} catch (Exception e) {
			return null;
		}
		return mCursor;
	}

	public Cursor selectBookNotesByBookId(String bookId) {
		// Live online notes for a BookId. There is no try block, so query errors reach the caller.
		Cursor mCursor = null;
		mCursor = db.rawQuery("SELECT * FROM " + NOTE_DATABASE_TABLE
				+ " WHERE deleteFlag = 0 And (Not url isNull) And url <> '' And "
				+ "BookId = '" + DBtools.dbStringChecker(bookId) + "'", null);
		return mCursor;
	}

	public Cursor selectBookNotesByIds(String ids) {
		// Live notes whose id is in the comma-separated list, bound one parameter per id.
		Cursor mCursor = null;
		try {
			String[] idArgs = splitIds(ids);
			mCursor = db.rawQuery(" SELECT * FROM " + NOTE_DATABASE_TABLE
					+ " where deleteFlag = 0 And id In(" + placeholders(idArgs.length) + ");", idArgs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mCursor;
	}

	public Cursor selectBookNotesById(int id) {
		if (db == null)
			return null;
		Cursor mCursor = null;
		try {
			mCursor = db.rawQuery(" SELECT * FROM " + NOTE_DATABASE_TABLE
					+ " where deleteFlag = 0 And id = " + id + " ;", null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mCursor;
	}

	public Cursor selectHistoryByBookId(String bookId, int type) {
		// Live history rows for one BookId and type. The id is trimmed before matching.
		Cursor mCursor = null;
		try {
			mCursor = db
					.rawQuery(
							" SELECT * FROM " +
							MY_DATABASE_TABLE +
							" where deleteFlag = 0" +
							" And type = " + type + " And " + "BookId = '" +
							DBtools.dbStringChecker(bookId).trim() + "' ;",
							null);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mCursor;
	}
	
	/**
	 * 按书籍ID或文件路径查询历史记录
	 * @param bookId
	 * @param bookPath
	 */
	public Cursor selectHistory(String bookId, String bookPath) {
		Cursor mCursor = null;
		// Matches a live row either as an online record, where url is present and BookId equals
		// bookId, or as a local one by path. Because of the OR, a single call can return both
		// kinds.
		try {
			Clutter clutter = new Clutter(bookPath);
			if (!clutter.isNDB()) {
				bookPath = StorageUtils.getRelativePath(bookPath);
			}
			mCursor = db
					.rawQuery(
							" SELECT * FROM " +
							MY_DATABASE_TABLE +
							" where deleteFlag = 0" +
							" And ((not url isNull And url <> '' And " + "BookId = '" +
							DBtools.dbStringChecker(bookId).trim() + "')" +
							" Or (AbsoluteFileName='" + 
							DBtools.dbStringChecker(bookPath) + "'));",
							null);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mCursor;
	}

	public void renameFileBookHistory(String oldBookPath, String newBookPath) {
		// Copies the live history rows of oldBookPath to newBookPath and then hides the old ones.
		// Both paths are used exactly as passed.
		try {
			if(db == null || db.isOpen() == false ){
				return ;
			}
			// 以新路径复制一份历史记录
			String insertSql = "insert into " + MY_DATABASE_TABLE
					+ "(AbsoluteFileName,MarkPlace,MarkExcursion,SectOffset,NewUpDate,ReadTime,ReadNum,"
					+ "Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,"
					+ "url,offset,type,deleteFlag,screen_shot_path,real_voice_play_time) select "
					+ "?"
					+ ",MarkPlace,MarkExcursion,SectOffset,NewUpDate,ReadTime,ReadNum,"
					+ "Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,"
					+ "url,offset,type,deleteFlag,SCREEN_SHOT_PATH,real_voice_play_time from "
					+ MY_DATABASE_TABLE + " where AbsoluteFileName " + "=?"
					+ " and deleteFlag=0";

			// INSERT ... SELECT copies every column but the path, including screen_shot_path and
			// real_voice_play_time. It must run before the update, because once the old rows are
			// flagged the deleteFlag=0 filter would no longer find them.
			db.execSQL(insertSql, new Object[] { newBookPath, oldBookPath });

			// 把旧路径的记录标记为已删除
			String updateSql = "update " + MY_DATABASE_TABLE
					+ " set deleteFlag = 1 " + "where AbsoluteFileName "
					+ "= ?" + " and deleteFlag=0";
			// This update flags the old rows but, unlike the note version, does not stamp
			// LastReadTime.
			db.execSQL(updateSql, new Object[] { oldBookPath });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void renameFileBookNote(String oldBookPath, String newBookPath) {
		// Same copy-then-flag sequence as renameFileBookHistory, applied to live notes. The old
		// notes are also given a new LastReadTime.
		try {
			if(db == null || db.isOpen() == false ){
				return ;
			}
			// 以新路径复制一份笔记
			String insertSql = "insert into " + NOTE_DATABASE_TABLE
					+ "(AbsoluteFileName," + "MarkPlace,MarkExcursion,SectOffset,NewUpDate,"
					+ "ReadTime,ReadNum,Percentum,ChapterName,ChapterIndex,SiteID,"
					+ "BookID,SiteFlag,LastReadTime,url,offset,noteBeginLocation,noteEndLocation,"
					+ "color,noteContent,type,deleteFlag) " + "select "
					+ "?"
					+ ",MarkPlace,MarkExcursion,SectOffset,NewUpDate,ReadTime,ReadNum,"
					+ "Percentum,ChapterName,ChapterIndex,SiteID,BookID,SiteFlag,"
					+ "LastReadTime,url,offset,noteBeginLocation,noteEndLocation,"
					+ "color,noteContent,type,deleteFlag from " + NOTE_DATABASE_TABLE
					+ " where AbsoluteFileName " + "=?"
					+ " and deleteFlag=0";

			// Each copied note gets a new id from the autoincrement, because id is not in the
			// column list.
			db.execSQL(insertSql, new Object[] { newBookPath, oldBookPath });
			
			// 把旧路径的笔记标记为已删除
			String updateSql =
					"update " + NOTE_DATABASE_TABLE + " Set deleteFlag = 1 , " + 
					"LastReadTime = datetime('now', 'localtime') " +
					"where AbsoluteFileName " + "= ?"
					+ " and deleteFlag=0";
			db.execSQL(updateSql, new Object[] { oldBookPath });
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rename(String oldBookPath, String newBookPath) {
		// Moves history first, then copies each note of the old path through insertBookNote under
		// the new name, then soft-deletes the old notes. Exceptions are printed, not thrown.
		try {
			// 更新历史记录
			renameHistory(oldBookPath, newBookPath);

			// 更新标签信息
			Cursor noteCr = null;
			try {
				// Empty enBookId and chapterURL send getBookNotes down its file-path branch.
				noteCr = getBookNotes(oldBookPath, "", "");
				if (noteCr != null && noteCr.getCount() > 0) {
					int size = noteCr.getCount();
					// Walks the cursor from its last row back to its first.
					noteCr.moveToLast();
					for(int i = 0; i < size; i++){
						BookNoteData note = new BookNoteData();
						// Positions follow the BookNote CREATE TABLE order: 0 id, 2 MarkPlace, 3
						// MarkExcursion, 4 SectOffset, 6 ReadTime, 8 Percentum, 9 ChapterName, 10
						// ChapterIndex, 12 BookID, 14 LastReadTime, 15 url, 17 and 18 note range,
						// 19 color, 20 content, 21 type, 22 deleteFlag.
						note.setId(noteCr.getInt(0));
						note.setBookID(noteCr.getString(12));
						note.setPercentum(noteCr.getInt(8));
						note.setTime(noteCr.getLong(6));
						note.setMarkExcursion(noteCr.getLong(3));
						note.setSummary(noteCr.getString(2));
						note.setSectOffset(noteCr.getInt(4));
						note.setChapterName(noteCr.getString(9));
						note.setChapterIndex(noteCr.getInt(10));
						note.setLastReadTime(noteCr.getString(14));
						note.setNoteBeginLocation(noteCr.getLong(17));
						note.setNoteEndLocation(noteCr.getLong(18));
						note.setColor(noteCr.getInt(19));
						note.setNoteContent(noteCr.getString(20));
						note.setChapterURL(noteCr.getString(15));
						note.setType(noteCr.getInt(21));
						note.setDeleteFlag(noteCr.getInt(22));
						note.setBookName(newBookPath);
						insertBookNote(note);
						noteCr.moveToPrevious();
					}
					// Runs only after every note has been re-inserted, and only when the old path
					// had notes.
					deleteBookNote(oldBookPath);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(noteCr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void renameHistory(String oldBookPath, String newBookPath) {
		// Rebuilds the first live history row of the old path as a HistoryData under the new name,
		// inserts it, then soft-deletes the old rows. Any Throwable is ignored.
		if (db == null) {
			return;
		}
		
		Cursor mCursor = null;
		try {
			mCursor = db
					.rawQuery(
							"select AbsoluteFileName,MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName,BookID,"
									+ "ReadTime,ChapterIndex,url,offset, type, deleteFlag, SiteID, SiteFlag, NewUpDate, LastReadTime"
									+ " from "
									+ MY_DATABASE_TABLE
									+ " where deleteFlag = 0"
									+ " And AbsoluteFileName='"
									+ DBtools.dbStringChecker(StorageUtils
											.getRelativePath(oldBookPath))
									+ "';", null);

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				HistoryData data = new HistoryData();
				data.setBookName(mCursor.getString(0));
				data.setSummary(mCursor.getString(1));
				data.setMarkExcursion(mCursor.getInt(2));
				data.setSectOffset(mCursor.getInt(3));
				data.setPercentum(mCursor.getInt(4));
				data.setChapterName(mCursor.getString(5));
				data.setBookID(mCursor.getString(6));
				data.setTime(mCursor.getLong(7));
				data.setChapterIndex(mCursor.getInt(8));
				data.setChapterURL(mCursor.getString(9));
				data.setOffset(mCursor.getInt(10));
				data.setType(mCursor.getInt(11));
				data.setDeleteFlag(mCursor.getInt(12));
				data.setSiteID(mCursor.getString(13));
				data.setSiteFlag(mCursor.getInt(14));
				// NewUpdate is forced to 1 rather than copied from column 15, so the moved row
				// counts as changed.
				data.setNewUpdate(1);
				data.setLastReadTime(mCursor.getString(16));
				
				data.setBookName(newBookPath);
				// If Utils.checkEndsWithInStringArray matches the new path against
				// R.array.fileEndingImage, the chapter name becomes the text after the last '/'.
				// For "/x/pics/b.jpg" that is "b.jpg".
				if (Utils.checkEndsWithInStringArray(newBookPath,
						R.array.fileEndingImage)) {//图片文件改名后，章节名同步改为新文件名
					data.setChapterName(newBookPath.substring(newBookPath
							.lastIndexOf('/') + 1));
				}
				
				// insertHistory converts the new path and writes the row first. deleteHistory then
				// flags only rows under the old path, so the new row stays live.
				insertHistory(data);
				//删除旧历史记录
				deleteHistory(oldBookPath);
			}
		} catch (Throwable e) {
		} finally {
			close(mCursor);
		}
	}

	/**
	 * 查询全部未删除的历史
	 */
	public Cursor getAllExternalHistory() {
		// Every live history row. Returns null when the handle is missing or closed, or the query
		// fails.
		Cursor mCursor = null;
		try {
			if(db != null && db.isOpen()){
				mCursor = db
				.rawQuery(
						" SELECT * "
								+ " FROM "
								+ MY_DATABASE_TABLE
								+ " where deleteFlag = 0;", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mCursor =  null;
		}
		return mCursor;
	}
	
	public Cursor getUnfinishRecord(int size) {
		// Live rows with Percentum below 100, newest LastReadTime first. A size of 0 or less means
		// no LIMIT; size 5 appends " LIMIT 5".
		Cursor mCursor = null;
		if (db == null) {
			return mCursor;
		}
		try {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append(" SELECT *");
			sqlBuilder.append(" FROM");
			sqlBuilder.append(" " + MY_DATABASE_TABLE + " Where deleteFlag = 0" );
			sqlBuilder.append(" And Percentum < 100 ");
			sqlBuilder.append(" Order By LastReadTime DESC");
			if(size > 0) {
				sqlBuilder.append(" LIMIT " + size);
			}
			sqlBuilder.append(";");

			mCursor = db.rawQuery(sqlBuilder.toString(), null);
			
		} catch (Exception e) {
			e.printStackTrace();
			mCursor = null;
		}
		return mCursor;
	}

	public boolean deleteOnlineHistory(int type, String bookID) {
		// Soft-deletes by the type column and bookId, then sets the history-changed flag.
		if (db == null) {
			return false;
		}
		try {
			db.execSQL(" Update " + MY_DATABASE_TABLE
					+ " Set deleteFlag = 1 , " + 
					"LastReadTime = datetime('now', 'localtime')"
					+ " where type =" + type + " and bookId = '"
					+ DBtools.dbStringChecker(bookID) + "';");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		Utils.setHistoryChangedState(true, ApplicationInit.baseContext);
		return true;
	}
	
	/**
	 * 数据库是否已打开
	 */
	public boolean isOpen() {
		// True only when the shared handle exists and SQLiteDatabase.isOpen reports it open.
		return !(db == null || (db.isOpen() == false));
	}
	
	/**
	 * 批量插入历史记录
	 * @param arrayList
	 */
	public boolean batchInsertBySqlOnLine(ArrayList<HistoryData> arrayList) {
		// A null or empty list, or no database, counts as success and returns true without writing
		// anything.
		if (arrayList == null || arrayList.size() <= 0
				|| db == null) {
			return true;
		}
		SQLiteStatement stat = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("insert into ");
			sb.append(MY_DATABASE_TABLE);
			sb.append("(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,ReadTime,Percentum,ChapterName,");
			sb.append("ChapterIndex,SiteID,BookID,SiteFlag,LastReadTime,url,offset,type,NewUpDate)");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// Compiled once before the transaction and rebound for each element. The finally block
			// closes it whether the batch commits or not.
			stat = db.compileStatement(sb.toString());

			db.beginTransaction();
			for (HistoryData elem : arrayList) {
				String absFileName = elem.getBookName();
				absFileName = StorageUtils.getRelativePath(absFileName);
				String lastReadTime = elem.getLastReadTime();
				if (TextUtils.isEmpty(lastReadTime)) {
					// A missing LastReadTime becomes the current time formatted "yyyy-MM-dd
					// HH:mm:ss", the same text layout that datetime('now', 'localtime') produces
					// in the single-row inserts.
					lastReadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
				}
				stat.bindString(1, absFileName);
				stat.bindString(2, bindText(elem.getSummary()));
				stat.bindLong(3, elem.getMarkExcursion());
				stat.bindLong(4, elem.getSectOffset());
				stat.bindLong(5, elem.getTime());
				stat.bindLong(6, elem.getPercentum());
				stat.bindString(7, bindText(elem.getChapterName()));
				stat.bindLong(8, elem.getChapterIndex());
				stat.bindString(9, bindText(elem.getSiteID()));
				stat.bindString(10, bindText(elem.getBookID()));
				stat.bindLong(11, elem.getSiteFlag());
				stat.bindString(12, lastReadTime);
				stat.bindString(13, bindText(elem.getChapterURL()));
				stat.bindLong(14, elem.getOffset());
				stat.bindLong(15, elem.getType());
				stat.bindLong(16, elem.getNewUpdate());
				long result = stat.executeInsert();
				// executeInsert returns -1 when no row was added. Returning here skips
				// setTransactionSuccessful, so endTransaction in the finally rolls back every row
				// of this batch.
				if (result < 0) {
					return false;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			if (stat != null) {
				stat.close();
			}
		}
		return true;
	}
	
	public StringBuffer getWebBookChapterInsertSql(String siteid, String bookid,
			long chapterid, String mainchapter, int chapterNum, String chapterName, String textPath, String url, String source) {
		// Builds, but does not run, one INSERT for webBookChapter with string values spliced in
		// after DBtools.dbStringChecker. The result is meant for a list passed to
		// execSqlInsertCmd.
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ");
		sb.append(WEBBOOK_CHAPTER_TABLE + "(");
		sb.append("siteid, bookid, chapterid, mainchapter, ");
		sb.append("chapternum, chapterName, textpath, url, source");
		sb.append(")values(");
		sb.append("'" + DBtools.dbStringChecker(siteid) + "',");
		sb.append("'" + DBtools.dbStringChecker(bookid) + "',");
		sb.append(chapterid + ",");
		sb.append("'" + DBtools.dbStringChecker(mainchapter) + "',");
		sb.append(chapterNum + ",");
		sb.append("'" + DBtools.dbStringChecker(chapterName) + "',");
		sb.append("'" + DBtools.dbStringChecker(textPath) + "',");
		sb.append("'" + DBtools.dbStringChecker(url) + "',");
		sb.append("'" + DBtools.dbStringChecker(source) + "')");
		sb.append(";");
		return sb;
	}
	
	public void webBookChapterUpdatePath(String siteid, String bookid, long chapterid, String filePath) {
		// textpath and chapterid are written into the statement text, while siteid and bookid are
		// bound as parameters. Errors are printed and not returned.
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE webBookChapter SET textpath='" + DBtools.dbStringChecker(filePath) + "' where ");
		sb.append("siteid=? and bookid=? and chapterid=" + chapterid + ";");
		String cmd = sb.toString();
		if (db == null) {
			Log.e("HistoryDB execSqlCmd", "db null");
			return;
		}
		try {
			db.execSQL(cmd, new Object[] { siteid, bookid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void execSqlCmd(String cmd) {
		// Runs any statement text on the shared handle. Failures are printed and otherwise
		// ignored.
		if (db == null) {
			Log.e("HistoryDB execSqlCmd", "db null");
			return;
		}
		try {
			db.execSQL(cmd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void execSqlInsertCmd(List<StringBuffer> updateDbSqlLst, boolean bInTransaction) {
		// Runs each buffered statement in order, optionally inside one transaction. Null or empty
		// input and a missing database are logged and return early.
		if (updateDbSqlLst == null || updateDbSqlLst.size() == 0) {
			Log.e("HistoryDB execSqlCmd", "updateDbSqlLst null");
			return;
		}
		if (db == null) {
			Log.e("HistoryDB execSqlCmd", "db null");
			return;
		}
		try {
			if (bInTransaction) {
				db.beginTransaction();
			}
			for (StringBuffer buffer : updateDbSqlLst) {
				String cmd = buffer.toString();
				try {
					db.execSQL(cmd);
				} catch (Exception e) {
					// A failing statement, such as a chapter rejected by the unique (siteid,
					// bookid, chapternum) index, is skipped, and the transaction still commits the
					// rest.
					continue;
				}
			}
			if (bInTransaction) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction is called only when this method began a transaction. Its own
			// exceptions are caught so they do not escape.
			if (db != null && bInTransaction) {
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public DbWebChapter getWebBookChapterInfoByChpID(String bookid, String siteid, long chapterid) {
        // Builds a DbWebChapter from the first row matching book, site and chapter id. Positions
        // follow the webBookChapter CREATE TABLE: 0 siteid, 1 bookid, 2 chapterid, 3 chapternum, 4
        // mainchapter, 5 chapterName, 6 textpath, 7 url, 8 source. Returns null when nothing
        // matches.
        Cursor mCursor = null;
        DbWebChapter dbWebChapter = null;
        try {
			mCursor = db.rawQuery(" SELECT * FROM " + WEBBOOK_CHAPTER_TABLE
					+ " where bookId=?"
					+ " And siteId=? And chapterid=" + chapterid + ";",
					new String[] { String.valueOf(bookid), String.valueOf(siteid) });

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				if(mCursor.getCount() > 0){
					dbWebChapter = new DbWebChapter();
					dbWebChapter.webChp = new WebChapter();
					dbWebChapter.siteId = mCursor.getString(0);
					dbWebChapter.bookId = mCursor.getString(1);
					dbWebChapter.webChp.setId(mCursor.getLong(2));
					dbWebChapter.webChp.setSeri_number(mCursor.getInt(3));
					dbWebChapter.webChp.setMainchapterid(mCursor.getString(4));
					dbWebChapter.webChp.setName(mCursor.getString(5));
					dbWebChapter.filePath = mCursor.getString(6);
					dbWebChapter.webChp.setUrl(mCursor.getString(7));
					dbWebChapter.webChp.setSource(mCursor.getString(8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

        return dbWebChapter;
    }
	
	public DbWebChapter getWebBookChapterInfoByNum(String bookid, String siteid, int chapnum) {
		// Same mapping as the chapter-id lookup, keyed by chapternum. Because of the unique index
		// on (siteid, bookid, chapternum), at most one row can match.
		Cursor mCursor = null;
        DbWebChapter dbWebChapter = null;
        try {
			mCursor = db.rawQuery(" SELECT * FROM " + WEBBOOK_CHAPTER_TABLE
					+ " where bookId=?"
					+ " And siteId=? And chapternum=" + chapnum + ";",
					new String[] { String.valueOf(bookid), String.valueOf(siteid) });

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				if(mCursor.getCount() > 0){
					dbWebChapter = new DbWebChapter();
					dbWebChapter.webChp = new WebChapter();
					dbWebChapter.siteId = mCursor.getString(0);
					dbWebChapter.bookId = mCursor.getString(1);
					dbWebChapter.webChp.setId(mCursor.getLong(2));
					dbWebChapter.webChp.setSeri_number(mCursor.getInt(3));
					dbWebChapter.webChp.setMainchapterid(mCursor.getString(4));
					dbWebChapter.webChp.setName(mCursor.getString(5));
					dbWebChapter.filePath = mCursor.getString(6);
					dbWebChapter.webChp.setUrl(mCursor.getString(7));
					dbWebChapter.webChp.setSource(mCursor.getString(8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

        return dbWebChapter;
    }
	
	public int getWebBookChapterTotalNum(String siteid, String bookid) {
		// Number of catalogue rows for a book; 0 when there are none or the query fails.
		Cursor mCursor = null;
        int num = 0;
        try {
			mCursor = db.rawQuery(" SELECT count(*) FROM " + WEBBOOK_CHAPTER_TABLE
					+ " where bookId=?"
					+ " And siteId=?;",
					new String[] { String.valueOf(bookid), String.valueOf(siteid) });

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				if(mCursor.getCount() > 0){
					num = mCursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

        return num;
    }
	
	public List<DbWebChapter> getWebBookChaptersByNum(String bookid, String siteid, int chapnum, int count) {
		// Up to count chapters whose chapternum is at least chapnum. Returns an empty list, never
		// null, on no match or error.
		List<DbWebChapter> list = new ArrayList<DbWebChapter>();
		Cursor mCursor = null;
        DbWebChapter dbWebChapter = null;
        try {
			mCursor = db.rawQuery(" SELECT * FROM " + WEBBOOK_CHAPTER_TABLE
					+ " where bookId=?"
					+ " And siteId=? And chapternum >=" + chapnum + " limit " + count + ";",
					new String[] { String.valueOf(bookid), String.valueOf(siteid) });

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				for(int i=0; i<mCursor.getCount(); i++){
					dbWebChapter = new DbWebChapter();
					dbWebChapter.webChp = new WebChapter();
					dbWebChapter.siteId = mCursor.getString(0);
					dbWebChapter.bookId = mCursor.getString(1);
					dbWebChapter.webChp.setId(mCursor.getLong(2));
					dbWebChapter.webChp.setSeri_number(mCursor.getInt(3));
					dbWebChapter.webChp.setMainchapterid(mCursor.getString(4));
					dbWebChapter.webChp.setName(mCursor.getString(5));
					dbWebChapter.filePath = mCursor.getString(6);
					dbWebChapter.webChp.setUrl(mCursor.getString(7));
					dbWebChapter.webChp.setSource(mCursor.getString(8));
					list.add(dbWebChapter);
					
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

        return list;
    }
	
	public List<DbWebChapter> getWebBookChapterList(String bookid, String siteid) {
		// The whole catalogue of one book as a list, empty when none is stored or the query fails.
		List<DbWebChapter> list = new ArrayList<DbWebChapter>();
		Cursor mCursor = null;
        DbWebChapter dbWebChapter = null;
        try {
			mCursor = db.rawQuery(" SELECT * FROM " + WEBBOOK_CHAPTER_TABLE
					+ " where bookId=?"
					+ " And siteId=?;",
					new String[] { String.valueOf(bookid), String.valueOf(siteid) });

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				for(int i=0; i<mCursor.getCount(); i++){
					dbWebChapter = new DbWebChapter();
					dbWebChapter.webChp = new WebChapter();
					dbWebChapter.siteId = mCursor.getString(0);
					dbWebChapter.bookId = mCursor.getString(1);
					dbWebChapter.webChp.setId(mCursor.getLong(2));
					dbWebChapter.webChp.setSeri_number(mCursor.getInt(3));
					dbWebChapter.webChp.setMainchapterid(mCursor.getString(4));
					dbWebChapter.webChp.setName(mCursor.getString(5));
					dbWebChapter.filePath = mCursor.getString(6);
					dbWebChapter.webChp.setUrl(mCursor.getString(7));
					dbWebChapter.webChp.setSource(mCursor.getString(8));
					list.add(dbWebChapter);
					
					mCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

        return list;
    }
	
	public DbWebChapter getWebBookChapterInfoByPath(String filePath) {
        // Finds the chapter whose stored textpath equals filePath, the value
        // webBookChapterUpdatePath writes.
        Cursor mCursor = null;
        DbWebChapter dbWebChapter = null;
        try {
			mCursor = db.rawQuery(" SELECT * FROM " + WEBBOOK_CHAPTER_TABLE
					+ " where textpath=?"
					+ ";", new String[] { String.valueOf(filePath) });

			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				if(mCursor.getCount() > 0){
					dbWebChapter = new DbWebChapter();
					dbWebChapter.webChp = new WebChapter();
					dbWebChapter.siteId = mCursor.getString(0);
					dbWebChapter.bookId = mCursor.getString(1);
					dbWebChapter.webChp.setId(mCursor.getLong(2));
					dbWebChapter.webChp.setSeri_number(mCursor.getInt(3));
					dbWebChapter.webChp.setMainchapterid(mCursor.getString(4));
					dbWebChapter.webChp.setName(mCursor.getString(5));
					dbWebChapter.filePath = mCursor.getString(6);
					dbWebChapter.webChp.setUrl(mCursor.getString(7));
					dbWebChapter.webChp.setSource(mCursor.getString(8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

        return dbWebChapter;
    }
	
	public int getMaxWebBookChapterIndex(String siteId, String bookId) {
        // An aggregate query always returns one row, so the count check passes even for a book
        // with no chapters. index starts at 0 and is used only if the query throws.
        Cursor mCursor = null;
        int index = 0;
        
        try{
			mCursor = db.rawQuery(" SELECT max(chapternum) FROM "
					+ WEBBOOK_CHAPTER_TABLE + " where bookId=?"
					+ " And siteId=?;",
					new String[] { String.valueOf(bookId), String.valueOf(siteId) });
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				if (mCursor.getCount() > 0) {
					index = mCursor.getInt(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
        return index;
    }
	
	public void batchInsertBySqlStr(ArrayList<String> arrayList ) {
		// Inserts one bare row per path in a single transaction, setting only AbsoluteFileName and
		// offset 0. Every other column is NULL, except deleteFlag, which takes its default 0 and
		// makes the row live.
		if (arrayList == null || arrayList.size() <= 0
				|| db == null) {
			return;
		}
		SQLiteStatement stat = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" insert into ");
			sb.append(MY_DATABASE_TABLE);
			sb.append("(AbsoluteFileName, offset) values(?,?)");
			stat = db.compileStatement(sb.toString());
			db.beginTransaction();
			for (String elem : arrayList) {
				stat.bindString(1, elem);
				stat.bindLong(2, 0);
				stat.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			if (stat != null) {
				stat.close();
			}
		}
	}
	
	public void batchDeleteBySqlStr(ArrayList<String> arrayList ) {
		// Removes, in one transaction, every histroy row whose AbsoluteFileName exactly equals a
		// listed string; no path conversion is done.
		if (arrayList == null || arrayList.size() <= 0
				|| db == null) {
			return;
		}
		SQLiteStatement stat = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" delete from ");
			sb.append(MY_DATABASE_TABLE);
			sb.append(" where AbsoluteFileName = ?");
			stat = db.compileStatement(sb.toString());
			db.beginTransaction();
			for (String elem : arrayList) {
				stat.bindString(1, elem);
				stat.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			if (stat != null) {
				stat.close();
			}
		}
	}

	private static final String SMILEY_HISTORY = "smiley_history";

	/**
	 * tip is the primary key, so inserting a tip already present fails. insertSmiley deletes any
	 * existing copy before it inserts.
	 */
	private static final String SQL_CREATE_SMILEY_HISTORY = " create table if not exists "
			+ SMILEY_HISTORY
			+ "(tip TEXT primary key, name TEXT, path TEXT, time LONG)";

	/**
	 * 添加表情
	 * 
	 * @param smiley
	 *            表情
	 * @param uMaxSmileyCount
	 *            最多表情数量
	 * @return true假如表情成功插入/更新历史表，false表情插入历史表失败
	 */
	public boolean insertSmiley(Smiley smiley, int uMaxSmileyCount) {
		// Keeps a bounded list of recently used smileys. Any existing entry with the same tip is
		// deleted. If the tip is new and the list is full, the last row returned by getSmileyList
		// is deleted. The smiley is then inserted with its lastUsedTime.
		if (smiley == null || db == null) {
			return false;
		}

		List<Smiley> lstSmileyHistory = getSmileyList();
		int iSmilySize = 0;
		// getSmileyList returns null when its query fails; that case is handled like an empty
		// history.
		if (lstSmileyHistory == null) {
			lstSmileyHistory = new ArrayList<Smiley>();
		} else {
			iSmilySize = lstSmileyHistory.size();
		}

		boolean alreadyInHistory = false;

		for (Smiley historySmiley : lstSmileyHistory) {
			// Compares tips ignoring case, like the LIKE in deleteSmiley, which ignores ASCII
			// case.
			if (historySmiley.tip.equalsIgnoreCase(smiley.tip)) {
				alreadyInHistory = true;
				deleteSmiley(historySmiley);
			}
		}

		// Example with uMaxSmileyCount 3: three stored tips and a new one cause the last listed
		// row to be deleted before the insert, leaving three. A repeated tip is only replaced, so
		// the count does not change.
		if (!alreadyInHistory && iSmilySize >= uMaxSmileyCount) {
			Smiley oldest = lstSmileyHistory.get(iSmilySize - 1);
			deleteSmiley(oldest);
		}

		try {
			db.execSQL("insert into " + SMILEY_HISTORY
					+ "(tip, name,path,time)values('"
					+ DBtools.dbStringChecker(smiley.tip).trim() + "','"
					+ DBtools.dbStringChecker(smiley.name).trim() + "','"
					+ DBtools.dbStringChecker(smiley.path) + "',"
					+ smiley.lastUsedTime + ");");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs whether the insert succeeded or not, releasing the temporary list.
			lstSmileyHistory.clear();
			lstSmileyHistory = null;
		}

		return true;
	}

	/**
	 * 删除表情记录
	 * 
	 * @param smiley
	 *            待删除的表情记录
	 */
	private void deleteSmiley(Smiley smiley) {
		// LIKE makes the match ignore ASCII case. A '%' or '_' inside a tip would act as a
		// wildcard.
		if (smiley == null || db == null) {
			return;
		}

		try {
			db.execSQL("Delete From " + SMILEY_HISTORY
					+ " Where tip like '" + DBtools.dbStringChecker(smiley.tip).trim()
					+ "';");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取表情记录
	 * 
	 * @return 表情list；数据库未打开时为空list，查询出错时为NULL
	 */
	public List<Smiley> getSmileyList() {
		// Reads every smiley row into objects in the order SQLite returns them. An unopened
		// database gives an empty list, while a failed query gives null.
		List<Smiley> lstHistory = new ArrayList<Smiley>();

		// 数据库未打开时，返回空list
		if (db == null) {
			return lstHistory;
		}

		Cursor mCursor = null;

		try {
			mCursor = db.rawQuery("select * from " + SMILEY_HISTORY + ";",
					null);
			if (mCursor != null) {
				int iCount = mCursor.getCount();
				
				if (iCount > 0) {
					mCursor.moveToFirst();
					int i = 0;
					while (i++ < iCount) {
						Smiley item = new Smiley();
						item.tip = mCursor.getString(0);
						item.name = mCursor.getString(1);
						item.path = mCursor.getString(2);
						item.lastUsedTime = mCursor.getLong(3);
						lstHistory.add(item);
						mCursor.moveToNext();
					}
				}
			}
		} catch (Exception e) {
			lstHistory = null;
		} finally {
			if (null != mCursor && !mCursor.isClosed()) {
				try {
					mCursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mCursor = null;
			}
		}

		return lstHistory;
	}
	
	/**
	 * 更新真人语音播放时间
	 * 
	 * @param absolutePath
	 * @param time
	 */
	public void updateRealVoicePlayTime(String absolutePath, int time) {
		// Stores the voice play time for a path as passed. Does nothing for an empty path, a time
		// of 0 or a missing database, and only logs errors.
		if (!TextUtils.isEmpty(absolutePath) && time != 0) {
			if (db == null) {
				return;
			}
			
			try {
				db.execSQL("Update " + MY_DATABASE_TABLE + " Set real_voice_play_time = " + time + " " + 
						"where AbsoluteFileName='" + DBtools.dbStringChecker(absolutePath) + "';");
			} catch (Exception e) {
				Log.e("XXXXXXXXX", e.getMessage());
			}
		}
	}
	
	/**
	 * 获取真人语音播放时间
	 * 
	 * @param absolutePath
	 */
	public int getRealVoicePlayTime(String absolutePath) {
		// Returns real_voice_play_time from the first row for the path, ignoring deleteFlag.
		// Returns 0 for an empty path, no row, NULL or any error.
		int time = 0;
		if (!TextUtils.isEmpty(absolutePath)) {
			if (db == null) {
				return time;
			}
			Cursor mCursor = null;
			try {
				String sql = "select real_voice_play_time from " + MY_DATABASE_TABLE + 
						" where AbsoluteFileName='" + DBtools.dbStringChecker(absolutePath) + "';";
				mCursor = db.rawQuery(sql, null);
				if (mCursor != null && mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					time = mCursor.getInt(0);
				}
			} catch (Exception e) {

			} finally {
				if (null != mCursor && !mCursor.isClosed()) {
					mCursor.close();
				}
			}
		}
		
		return time;
	}
	
	/**
	 * Table name accessors for code that builds its own SQL against these tables.
	 */
	public static String getHistoryTableName() {
		return MY_DATABASE_TABLE;
	}
	
	public static String getChapterTableName() {
		return CHAPTER_RECORD_DATABASE_TABLE;
	}

	public static String getNoteTableName() {
		return NOTE_DATABASE_TABLE;
	}
}
