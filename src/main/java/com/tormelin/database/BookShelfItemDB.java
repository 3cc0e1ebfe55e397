/*
 * Stores bookshelf entries, both books and folders, in one SQLite table and converts between table
 * rows and BookShelfItem objects through an SQLiteOpenHelper. Rows are found mainly by
 * absolute_path. Folders are rows with file_type 1, and their parent and name sit in book_class
 * and file_name. createContentValues and createBookShelfItem do the object/row conversion and
 * depend on the COLUMN_* indexes matching the COLUMNS order. Many writes are upserts: update the
 * rows that have the path, and when none changed, insert a row whose read time is reset to now.
 * Deletion is physical through delete or logical through del_flag=1, and most listing queries
 * return only del_flag 0 rows. Exceptions are caught inside the methods, so a failure shows up as
 * null, false or an unchanged table.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.bookshelf.BookShelfItemHelper.BookShelfItem;
import com.tormelin.bookshelf.BookShelfUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Each instance is its own helper, opened with the application base context. A schema change means
 * editing COLUMNS, the index constants, SQL_CREAT_TABLE, onUpgrade and both conversion methods
 * together.
 */
public class BookShelfItemDB extends SQLiteOpenHelper {

	/**
	 * The file name is DatabaseConfig.prefix followed by a fixed name, so a different prefix opens
	 * a separate database file.
	 */
	private static final String DB_NAME = DatabaseConfig.prefix + "book_shelf_item.db";
	/**
	 * When this is raised, SQLiteOpenHelper calls onUpgrade on the next open, passing the stored
	 * version as oldVersion.
	 */
	private static final int VERSION = 8;
	private static final String TABLE_BOOKSHELF_ITEM = "book_shelf_items";

	/**
	 * Each index equals the position of its name in COLUMNS. createBookShelfItem reads cursor
	 * columns by these numbers, which is correct only because every full-row query passes COLUMNS
	 * as its projection in this same order.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_ABSOLUTE_PATH = 1;
	private static final int COLUMN_FILE_MD5 = 2;
	private static final int COLUMN_CREATE_TIME = 3;
	private static final int COLUMN_FLAG = 4;
	private static final int COLUMN_BOOK_ID = 5;
	private static final int COLUMN_BOOK_COVER = 6;
	private static final int COLUMN_BOOK_CLASS = 7;
	private static final int COLUMN_FILE_TYPE = 8;
	private static final int COLUMN_READ_TIME = 9;
	private static final int COLUMN_BOOK_AUTHOR = 10;
	private static final int COLUMN_IMG_URL = 11;
	private static final int COLUMN_INTRODUCTION = 12;
	private static final int COLUMN_FILE_NAME=13;
	private static final int COLUMN_READ_URL=14;
	private static final int COLUMN_RES_TYPE=15;
	private static final int COLUMN_UPDATE_TIME=16;
	private static final int COLUMN_CHAPTER_NUM=17;
	private static final int COLUMN_COVER_TYPE=18;
	private static final int COLUMN_COVER_INDEX=19;
	private static final int COLUMN_DEL_FLAG=20;
	private static final int COLUMN_CUSTOM_COVER = 21;
	private static final int COLUMN_SUPPORT_DES = 22;
	/**
	 * A new column needs a matching index constant, a clause in SQL_CREAT_TABLE, an ALTER step in
	 * onUpgrade, and entries in createContentValues and createBookShelfItem.
	 */
	private static final String[] COLUMNS = new String[] { "_id", "absolute_path", "file_md5", "create_time", "flag",
			"book_id", "book_cover", "book_class", "file_type", "read_time", "book_author", "img_url", "introduction","file_name",
			"read_url","res_type","update_time","chapter_num","cover_type","cover_index","del_flag","custom_cover","support_des" };
	/**
	 * _id is the autoincrement key, and no constraint makes absolute_path unique. One row per path
	 * depends only on the writers doing an update before they insert.
	 */
	private static final String SQL_CREAT_TABLE = "create table if not exists " + TABLE_BOOKSHELF_ITEM + " ("
			+ COLUMNS[COLUMN_ID] + " integer primary key autoincrement, " + COLUMNS[COLUMN_ABSOLUTE_PATH] + " text, "
			+ COLUMNS[COLUMN_FILE_MD5] + " text, " + COLUMNS[COLUMN_CREATE_TIME] + " long, "
			+ COLUMNS[COLUMN_FLAG] + " int, " + COLUMNS[COLUMN_BOOK_ID] + " text, "
			+ COLUMNS[COLUMN_BOOK_COVER] + " text, " + COLUMNS[COLUMN_BOOK_CLASS] + " text, "
			+ COLUMNS[COLUMN_FILE_TYPE] + " int, " + COLUMNS[COLUMN_READ_TIME] + " long, "
			+ COLUMNS[COLUMN_BOOK_AUTHOR] + " text, " + COLUMNS[COLUMN_IMG_URL] + " text, "
			+ COLUMNS[COLUMN_INTRODUCTION] + " text, " + COLUMNS[COLUMN_FILE_NAME] + " text, "
			+ COLUMNS[COLUMN_READ_URL] + " text, " + COLUMNS[COLUMN_RES_TYPE] + " int, "
			+ COLUMNS[COLUMN_UPDATE_TIME] + " long, " + COLUMNS[COLUMN_CHAPTER_NUM] + " int, "
			+ COLUMNS[COLUMN_COVER_TYPE] + " int, " + COLUMNS[COLUMN_COVER_INDEX] + " int, "
			+ COLUMNS[COLUMN_DEL_FLAG] + " int," + COLUMNS[COLUMN_CUSTOM_COVER] + " text," + COLUMNS[COLUMN_SUPPORT_DES] + " text)";
	
	/**
	 * Passing VERSION here is what makes the helper compare it with the stored version and call
	 * onCreate or onUpgrade.
	 */
	public BookShelfItemDB() {
		super(ApplicationInit.baseContext, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// The .bpt files in the custom cover folder are removed before the table is created,
			// so a new table starts with none of them.
			cleanCustomCover();
			db.execSQL(SQL_CREAT_TABLE);
		} catch (Exception e) {
			// Only printed. onCreate then returns normally and the helper still records VERSION,
			// so later queries fail inside their own catch blocks.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		try {
			// The steps add up and run in order, each guarded by the stored version. From version
			// 5, the cover cleanup runs and then support_des is added. From version 7, only the
			// cleanup runs. Below version 3, the table is dropped and rebuilt with the full
			// current schema.
			if (oldVersion < 3) {
				// Rows stored under versions below 3 are discarded, not migrated.
				db.execSQL("drop table if exists " + TABLE_BOOKSHELF_ITEM);
				db.execSQL(SQL_CREAT_TABLE);
			}
			if (oldVersion < 4) {
				db.execSQL("alter table " + TABLE_BOOKSHELF_ITEM + " add " + COLUMNS[COLUMN_CUSTOM_COVER] + " VARCHAR");
			}
			// Every upgrade reaches this step whatever the old version, so custom .bpt covers are
			// deleted on each schema bump.
			if (oldVersion < VERSION) {
				cleanCustomCover();
			}
			if (oldVersion < 7) {
				db.execSQL("alter table " + TABLE_BOOKSHELF_ITEM + " add " + COLUMNS[COLUMN_SUPPORT_DES] + " VARCHAR");
			}
			
		} catch (Exception e) {
			// One catch wraps every step, so an exception skips the remaining steps while
			// onUpgrade still returns normally.
			e.printStackTrace();
		}

	}
	
	/**
	 * This lock covers only callers that go through the override. Methods here that call
	 * super.getWritableDatabase() rely on their own synchronized modifier instead.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * Lists the files in BookShelfUtil's custom cover folder whose names end in .bpt and deletes
	 * each one; other files stay. The results of delete are ignored, so a file that cannot be
	 * removed stays without notice.
	 */
	public void cleanCustomCover() {
		File customPath = new File(BookShelfUtil.getCustomCoverFolder().getAbsolutePath());
		if (customPath.exists()) {
			File[] customCovers = customPath.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.endsWith(".bpt");
				}
			});
			for (File f :
					customCovers) {
				f.delete();
			}
		}
	}
	/**
	 * Upsert keyed on item.absolutePath using the caller's db. It first overwrites every mapped
	 * column of the matching rows. Only when no row matched does it insert, after setting
	 * item.readTime to now, so the caller's object changes as well. A null item, or a closed or
	 * read-only db, does nothing, and errors are caught despite the throws clause.
	 */
	public void insertOrUpdate(SQLiteDatabase db, BookShelfItem item) throws Exception {
		try {
			if (item != null) {
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + " = ? ";
					String[] selectionArgs = new String[] { item.absolutePath };

					ContentValues values = createContentValues(item);
					int ret = db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
					// ret counts the changed rows. The update hits every row with this path, and 0
					// means the path is not stored.
					if (ret <= 0) {
						resetReadTimeForNew(item);
						values.put(COLUMNS[COLUMN_READ_TIME], item.readTime);
						db.insert(TABLE_BOOKSHELF_ITEM, null, values);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mutates the caller's object. New rows record their insertion moment as the read time, while
	 * updates keep whatever readTime the item carried.
	 */
	private void resetReadTimeForNew(BookShelfItem item) {
		item.readTime = System.currentTimeMillis();
	}

	/**
	 * Insert-only. Returns true only when no row had this path and the insert was issued; an
	 * existing row is left untouched and false is returned. The existence check uses
	 * getBookShelfItem(String), which reads through the helper's own database rather than db and
	 * records the path's book id in the online novel map.
	 */
	public boolean insertRootBook(SQLiteDatabase db, BookShelfItem item) throws Exception {
		boolean isSuccess = false;
		if (item != null && db != null) {
			try {
				if (db.isOpen() && !db.isReadOnly()) {
					// checkItemFlag runs before the values are built, so whatever it sets on item
					// is what gets stored.
					BookShelfItemHelper.checkItemFlag(item);

					ContentValues values = createContentValues(item);
					if (getBookShelfItem(item.absolutePath) == null) {
						resetReadTimeForNew(item);
						values.put(COLUMNS[COLUMN_READ_TIME], item.readTime);
						db.insert(TABLE_BOOKSHELF_ITEM, null, values);
						isSuccess = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	/**
	 * Same as passing containDeleteFlag false, so an existing row keeps its del_flag.
	 */
	public void synchronizeBookShelfItem(SQLiteDatabase db, BookShelfItem item) throws Exception{
		synchronizeBookShelfItem(db, item, false);
	}

	/**
	 * For a stored path, only book_id, plus del_flag when containDeleteFlag is true, is
	 * overwritten; other columns keep their stored values. For example, an item with bookId "123"
	 * and delFlag 1 at a stored path, with the flag false, sets book_id to 123 and leaves del_flag
	 * as it was. An unknown path gets a full row with read time now.
	 */
	public void synchronizeBookShelfItem(SQLiteDatabase db, BookShelfItem item, boolean containDeleteFlag) throws Exception{

		BookShelfItemHelper.checkItemFlag(item);

		if (item != null) {
			try {
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + " = ? ";
					String[] selectionArgs = new String[] { item.absolutePath} ;

					ContentValues values = new ContentValues();
					values.put(COLUMNS[COLUMN_BOOK_ID],item.bookId);
					if(containDeleteFlag) {
						values.put(COLUMNS[COLUMN_DEL_FLAG],item.delFlag);
					}
					int ret = db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
					if (ret <= 0) {
						// The insert path swaps the one- or two-column values for the full row, so
						// a new row never holds only book_id.
						values = createContentValues(item);
						resetReadTimeForNew(item);
						values.put(COLUMNS[COLUMN_READ_TIME], item.readTime);
						db.insert(TABLE_BOOKSHELF_ITEM, null, values);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Maps every column except _id and file_md5. The flag is stored as the enum ordinal, which
	 * createBookShelfItem turns back through ItemFlag.toFlag. Because file_md5 is absent, updates
	 * made with these values never change it and inserted rows leave it null. Returns null for a
	 * null item.
	 */
	private ContentValues createContentValues(BookShelfItem item) {
		if (item == null)
			return null;
		ContentValues values = new ContentValues();
		values.put(COLUMNS[COLUMN_ABSOLUTE_PATH], item.absolutePath);
		values.put(COLUMNS[COLUMN_CREATE_TIME], item.createTime);
		// A null flag throws here, and the caller's catch turns that into a skipped write.
		values.put(COLUMNS[COLUMN_FLAG], item.flag.ordinal());
		values.put(COLUMNS[COLUMN_BOOK_ID], item.bookId);
		values.put(COLUMNS[COLUMN_BOOK_COVER], item.bookCover);
		values.put(COLUMNS[COLUMN_BOOK_CLASS], item.bookClass);
		values.put(COLUMNS[COLUMN_FILE_TYPE], item.fileType);
		// The insert paths overwrite this value with the reset read time after the item has been
		// mapped.
		values.put(COLUMNS[COLUMN_READ_TIME], item.readTime);
		values.put(COLUMNS[COLUMN_BOOK_AUTHOR], item.bookAuthor);
		values.put(COLUMNS[COLUMN_IMG_URL], item.imgUrl);
		values.put(COLUMNS[COLUMN_INTRODUCTION], item.introduction);
		values.put(COLUMNS[COLUMN_FILE_NAME], item.fileName);
		values.put(COLUMNS[COLUMN_READ_URL], item.readUrl);
		values.put(COLUMNS[COLUMN_RES_TYPE], item.resType);
		values.put(COLUMNS[COLUMN_UPDATE_TIME], item.updateTime);
		values.put(COLUMNS[COLUMN_CHAPTER_NUM], item.chapterNum);
		values.put(COLUMNS[COLUMN_COVER_TYPE], item.coverType);
		values.put(COLUMNS[COLUMN_COVER_INDEX], item.coverIndex);
		values.put(COLUMNS[COLUMN_DEL_FLAG], item.delFlag);
		values.put(COLUMNS[COLUMN_CUSTOM_COVER], item.customCover);
		values.put(COLUMNS[COLUMN_SUPPORT_DES], item.supportDes);
		return values;
	}

	/**
	 * Reads the first row with this path from the caller's db, which only needs to be open, not
	 * writable. Returns null for an empty path, a closed db, no match or an error.
	 */
	public synchronized BookShelfItem getBookShelfItem(String absolutePath, SQLiteDatabase db) {
		BookShelfItem item = null;
		if (!TextUtils.isEmpty(absolutePath)) {
			Cursor cs = null;
			try {
				if (db != null && db.isOpen()) {
					cs = db.query(TABLE_BOOKSHELF_ITEM, COLUMNS, COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?",
							new String[] { absolutePath }, null, null, null);
					if (cs != null && cs.getCount() > 0) {
						cs.moveToFirst();
						item = createBookShelfItem(cs);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cs);
			}
		}

		// Shared state: each found row with a non-empty book id records path → book id in
		// BookShelfItemHelper's online novel map, replacing any earlier value for that path.
		if (item != null && !TextUtils.isEmpty(item.bookId)) {
			BookShelfItemHelper.getOnlineNovelMap().put(item.absolutePath, item.bookId);
		}

		return item;
	}

	/**
	 * 得到书籍信息
	 * 
	 * @param absolutePath
	 *            文件绝对路径
	 */
	public synchronized BookShelfItem getBookShelfItem(String absolutePath) {
		// Same lookup and map side effect as the overload above, but through the helper's own
		// writable database.
		BookShelfItem item = null;
		if (!TextUtils.isEmpty(absolutePath)) {
			Cursor cs = null;
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen()) {
					cs = db.query(TABLE_BOOKSHELF_ITEM, COLUMNS, COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?",
							new String[] { absolutePath }, null, null, null);
					if (cs != null && cs.getCount() > 0) {
						cs.moveToFirst();
						item = createBookShelfItem(cs);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cs);
			}
		}
		
		if (item != null && !TextUtils.isEmpty(item.bookId)) {
			BookShelfItemHelper.getOnlineNovelMap().put(item.absolutePath, item.bookId);
		}
		
		return item;
	}

	/**
	 * Returns every row with this book id, deleted ones included, in the order the query returns
	 * them. Returns null rather than an empty list when the id is empty or nothing matches.
	 */
	public synchronized ArrayList<BookShelfItem> getBookShelfItemsByBookId(String bookId) {
		ArrayList<BookShelfItem> items = null;
		if (!TextUtils.isEmpty(bookId)) {
			Cursor cs = null;
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen()) {
					cs = db.query(TABLE_BOOKSHELF_ITEM, COLUMNS, COLUMNS[COLUMN_BOOK_ID] + "=?",
							new String[] { bookId }, null, null, null);
					if (cs != null) {
						// The list is sized to the row count so the loop never grows it.
						int len = cs.getCount();
						if (len > 0) {
							items = new ArrayList<BookShelfItem>(len);
							BookShelfItem item = null;
							cs.moveToFirst();
							while (!cs.isAfterLast()) {
								item = createBookShelfItem(cs);
								items.add(item);
								cs.moveToNext();
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cs);
			}
		}

		return items;
	}

	/**
	 * Same as getBookShelfItemsByBookId but limited to rows with del_flag 0. The "0" is bound as a
	 * text argument alongside the id.
	 */
	public synchronized ArrayList<BookShelfItem> getBookShelfNotDeleteItemsByBookId(String bookId) {
		ArrayList<BookShelfItem> items = null;
		if (!TextUtils.isEmpty(bookId)) {
			Cursor cs = null;
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen()) {
					cs = db.query(TABLE_BOOKSHELF_ITEM, COLUMNS, COLUMNS[COLUMN_BOOK_ID] + "=? and " + COLUMNS[COLUMN_DEL_FLAG] + "=? ",
							new String[] { bookId,"0" }, null, null, null);
					if (cs != null) {
						int len = cs.getCount();
						if (len > 0) {
							items = new ArrayList<BookShelfItem>(len);
							BookShelfItem item = null;
							cs.moveToFirst();
							while (!cs.isAfterLast()) {
								item = createBookShelfItem(cs);
								items.add(item);
								cs.moveToNext();
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cs);
			}
		}

		return items;
	}

	/**
	 * 查询书籍列表
	 */
	public synchronized ArrayList<BookShelfItem> getBookShelfItems() {
		// Returns every row whatever its del_flag or file_type, or null when the table is empty.
		ArrayList<BookShelfItem> items = null;
		Cursor cs = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// The database comes from getReadableDatabase, but the !isReadOnly check makes a
			// read-only open return null instead of results. The other readers below follow the
			// same pattern.
			if (db != null && db.isOpen() && !db.isReadOnly()) {
				cs = db.query(TABLE_BOOKSHELF_ITEM, COLUMNS, null, null, null, null, null);
				if (cs != null) {
					int len = cs.getCount();
					if (len > 0) {
						items = new ArrayList<BookShelfItem>(len);
						BookShelfItem item = null;
						cs.moveToFirst();
						while (!cs.isAfterLast()) {
							item = createBookShelfItem(cs);
							if (item != null)
								items.add(item);
							cs.moveToNext();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cs);
		}
		return items;
	}
	/**
	 * Returns non-deleted rows with file_type 0. This leaves out folder rows, which
	 * insertNewBookClass writes with file_type 1. Returns null when none match.
	 */
	public synchronized ArrayList<BookShelfItem> getAllBooks() {
		ArrayList<BookShelfItem> items = null;
		Cursor cs = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null && db.isOpen() && !db.isReadOnly()) {
				cs = db.query(TABLE_BOOKSHELF_ITEM, COLUMNS, COLUMNS[COLUMN_FILE_TYPE] + " = 0 "
						+" and "+ COLUMNS[COLUMN_DEL_FLAG] + "= 0", null, null, null, null);
				if (cs != null) {
					int len = cs.getCount();
					if (len > 0) {
						items = new ArrayList<BookShelfItem>(len);
						BookShelfItem item = null;
						cs.moveToFirst();
						while (!cs.isAfterLast()) {
							item = createBookShelfItem(cs);
							if (item != null)
								items.add(item);
							cs.moveToNext();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cs);
		}
		return items;
	}

	/**
	 * 得到数据库中未删除书籍的绝对路径
	 */
	public synchronized HashSet<String> getBookShelfItemsAbsoluteFilePath() {
		// Only absolute_path is projected, so column 0 is the path. Rows whose path is null are
		// skipped.
		HashSet<String> filePaths = null;
		Cursor cs = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null && db.isOpen() && !db.isReadOnly()) {
				cs = db.query(TABLE_BOOKSHELF_ITEM, new String[] { COLUMNS[COLUMN_ABSOLUTE_PATH] },
						 COLUMNS[COLUMN_DEL_FLAG]+"= 0", null, null, null, null);
				if (cs != null) {
					int len = cs.getCount();
					if (len > 0) {
						filePaths = new HashSet<String>(len);
						String filePath = null;
						cs.moveToFirst();
						while (!cs.isAfterLast()) {
							filePath = cs.getString(0);
							if (filePath != null)
								filePaths.add(filePath);
							cs.moveToNext();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cs);
		}
		// Unlike the list readers, this method never returns null; no rows or an error yields an
		// empty set.
		if (filePaths == null) {
			filePaths = new HashSet<String>(1);
		}
		return filePaths;
	}

	/**
	 * The cursor must already sit on a row and come from a query that used the full COLUMNS
	 * projection, because fields are read by fixed index. Returns null for a null or closed
	 * cursor. file_md5 is read back even though createContentValues never writes it.
	 */
	private BookShelfItem createBookShelfItem(Cursor cursor) {
		BookShelfItem item = null;
		if (cursor != null && !cursor.isClosed()) {
			item = new BookShelfItem(cursor.getString(COLUMN_ABSOLUTE_PATH));

			item.createTime = cursor.getLong(COLUMN_CREATE_TIME);
			// Turns the stored ordinal back into an ItemFlag.
			item.flag = BookShelfItemHelper.ItemFlag.toFlag(cursor.getInt(COLUMN_FLAG));
			item.bookId = cursor.getString(COLUMN_BOOK_ID);
			item.bookCover = cursor.getString(COLUMN_BOOK_COVER);
			item.bookClass = cursor.getString(COLUMN_BOOK_CLASS);
			item.fileType = cursor.getInt(COLUMN_FILE_TYPE);
			item.readTime = cursor.getLong(COLUMN_READ_TIME);
			item.bookAuthor = cursor.getString(COLUMN_BOOK_AUTHOR);
			item.imgUrl = cursor.getString(COLUMN_IMG_URL);
			item.introduction = cursor.getString(COLUMN_INTRODUCTION);
			item.fileName = cursor.getString(COLUMN_FILE_NAME);
			item.readUrl = cursor.getString(COLUMN_READ_URL);
			item.resType= cursor.getInt(COLUMN_RES_TYPE);
			item.updateTime = cursor.getLong(COLUMN_UPDATE_TIME);
			item.chapterNum = cursor.getInt(COLUMN_CHAPTER_NUM);
			item.coverType  = cursor.getInt(COLUMN_COVER_TYPE);
			item.coverIndex = cursor.getInt(COLUMN_COVER_INDEX);
			item.delFlag = cursor.getInt(COLUMN_DEL_FLAG);
			item.fileMd5 = cursor.getString(COLUMN_FILE_MD5);
			item.customCover = cursor.getString(COLUMN_CUSTOM_COVER);
			item.supportDes = cursor.getString(COLUMN_SUPPORT_DES);
		}
		return item;
	}

	/**
	 * 数据库中 该文件是不是新的
	 */
	public synchronized boolean isNewFileItem(String absolutePath) {

		// Returns true when no row has both this path and the NEW flag. That covers a path never
		// stored as well as a stored path with another flag. Returns false when such a row exists,
		// or for an empty path, a database that cannot be written, or a failed query.
		boolean isNewFile = false;
		if (!TextUtils.isEmpty(absolutePath)) {
			StringBuilder selectSql = new StringBuilder();
			// COLUMNS[0], [1] and [4] are _id, absolute_path and flag by position.
			selectSql.append("select t.").append(COLUMNS[0]).append(" from ").append(TABLE_BOOKSHELF_ITEM)
					.append(" t where ").append("t.").append(COLUMNS[1]).append("=? " + "and ")
					.append("t.").append(COLUMNS[4]).append("=? ");

			// The flag column holds the ordinals written by createContentValues, so a row matches
			// only when this text value equals NEW's stored ordinal.
			String[] selectionArgs = { absolutePath, BookShelfItemHelper.ItemFlag.NEW.toValue() };

			Cursor cursor = null;
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					cursor = db.rawQuery(selectSql.toString(), selectionArgs);
					if (cursor != null) {
						if (cursor.getCount() <= 0) {
							isNewFile = true;
						}
					} else {
						// A null cursor counts as no matching row.
						isNewFile = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cursor);
			}
		}
		return isNewFile;
	}

	/**
	 * 数据库中 该文件不存在
	 */
	public synchronized boolean isItemNotExist(String absolutePath) {

		// Returns true only when the query ran and found no row for the path; deleted rows count
		// as existing. An empty path or a failure gives false, so false does not prove that the
		// row exists.
		boolean isNew = false;
		if (!TextUtils.isEmpty(absolutePath)) {
			StringBuilder selectSql = new StringBuilder();
			selectSql.append("select t.").append(COLUMNS[0]).append(" from ").append(TABLE_BOOKSHELF_ITEM)
					.append(" t where ").append("t.").append(COLUMNS[1]).append("=?");

			String[] selectionArgs = { absolutePath };

			Cursor cursor = null;
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					cursor = db.rawQuery(selectSql.toString(), selectionArgs);
					if (cursor != null) {
						if (cursor.getCount() <= 0) {
							isNew = true;
						}
					} else {
						isNew = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cursor);
			}
		}
		return isNew;
	}

	
	/**
	 * Returns true only when at least one row has the path, deleted rows included. An empty path
	 * or a failure gives false, so this method and isItemNotExist can both return false for the
	 * same input.
	 */
	public synchronized boolean isPathExist(String absolutePath) {

		boolean isNew = false;
		if (!TextUtils.isEmpty(absolutePath)) {
			StringBuilder selectSql = new StringBuilder();
			selectSql.append("select t.").append(COLUMNS[0]).append(" from ").append(TABLE_BOOKSHELF_ITEM)
					.append(" t where ").append("t.").append(COLUMNS[1]).append("=?");

			String[] selectionArgs = { absolutePath };

			Cursor cursor = null;
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					cursor = db.rawQuery(selectSql.toString(), selectionArgs);
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							isNew = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cursor);
			}
		}
		return isNew;
	}
	/**
	 * Upsert by item.absolutePath through the helper's database, after checkItemFlag. New rows get
	 * read time now. There is no open or read-only check, so a database that cannot be written
	 * ends in the catch.
	 */
	public synchronized void setBookShelfItem(BookShelfItem item) {
		if (item != null) {
			BookShelfItemHelper.checkItemFlag(item);

			try {
				SQLiteDatabase db = super.getWritableDatabase();
				String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
				String[] selectionArgs = new String[] { item.absolutePath};
				ContentValues values = createContentValues(item);
				int ret = db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
				if (ret <= 0) {
					resetReadTimeForNew(item);
					values.put(COLUMNS[COLUMN_READ_TIME], item.readTime);
					db.insert(TABLE_BOOKSHELF_ITEM, null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*不清除缓存数据*/
	public synchronized void setBookShelfItemWithoutClear(BookShelfItem item) {
		// The same upsert as setBookShelfItem(BookShelfItem) without the checkItemFlag call, so
		// the item's flag is stored exactly as given.
		if (item != null) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
				String[] selectionArgs = new String[] { item.absolutePath};
				ContentValues values = createContentValues(item);
				int ret = db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
				if (ret <= 0) {
					resetReadTimeForNew(item);
					values.put(COLUMNS[COLUMN_READ_TIME], item.readTime);
					db.insert(TABLE_BOOKSHELF_ITEM, null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void setBookShelfItem(String presentPath, BookShelfItem item ) {
		try {
			// Delegates with the helper's writable database; an exception while opening it is
			// caught here.
			setBookShelfItem(super.getWritableDatabase(), presentPath, item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void setBookShelfItem(SQLiteDatabase db, String presentPath, BookShelfItem item) {
		// Matches on presentPath but writes the item's own absolutePath, so it moves the row when
		// the two differ. For example, presentPath "/a/x.txt" with item.absolutePath "/b/x.txt"
		// rewrites the /a row at /b, and if /a is not stored a new row is inserted at /b with read
		// time now.
		if (null != db && !TextUtils.isEmpty(presentPath) && item != null) {
			BookShelfItemHelper.checkItemFlag(item);
			try {
				String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
				String[] selectionArgs = new String[] { presentPath};
				ContentValues values = createContentValues(item);
				if (values != null) {
					int ret = db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
					if (ret <= 0) {
						resetReadTimeForNew(item);
						values.put(COLUMNS[COLUMN_READ_TIME], item.readTime);
						db.insert(TABLE_BOOKSHELF_ITEM, null, values);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 修改存在书籍的标记！
	 * 
	 * @param presentPath
	 *            显示路径
	 * @param flag
	 *            标记位
	 */
	public synchronized void setBookShelfItemByBookId(String presentPath, String bookId, BookShelfItemHelper.ItemFlag flag) {
		// Skips an empty or "0" book id, an empty path and a null flag. Only the flag column
		// changes, on every row with this book id. When no row has the id, a fresh item from
		// newBookShelfItem(presentPath, flag) is inserted, and this method writes the bookId
		// argument into that row only if newBookShelfItem set it.
		if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(presentPath) && flag != null && !"0".equals(bookId)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();

				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = COLUMNS[COLUMN_BOOK_ID] + "=?";
					String[] selectionArgs = new String[] { bookId };
					ContentValues values = new ContentValues();
					values.put(COLUMNS[COLUMN_FLAG], flag.ordinal());

					if (db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs) <= 0) {
						BookShelfItem item = BookShelfItemHelper.newBookShelfItem(presentPath, flag);
						values = createContentValues(item);
						resetReadTimeForNew(item);
						values.put(COLUMNS[COLUMN_READ_TIME], item.readTime);
						
						db.insert(TABLE_BOOKSHELF_ITEM, null, values);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除一条书架项
	 * 
	 * @param presentPath
	 *            路径
	 */

	public synchronized void delete(String presentPath) {
		// Physically removes every row at the path, whatever its del_flag; updateDelFlag is the
		// logical alternative.
		if (!TextUtils.isEmpty(presentPath)) {

			try {
				SQLiteDatabase db = super.getWritableDatabase();

				if (db != null && db.isOpen() && !db.isReadOnly()) {
					db.delete(TABLE_BOOKSHELF_ITEM, COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?",
							new String[] { presentPath });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 逻辑删除书籍
	 */
	public void updateDelFlag(String presentPath) {
			// Logical delete: sets del_flag to 1 for rows at the path. Readers that filter on
			// del_flag 0 stop returning these rows, but path lookups, isPathExist and
			// getBookShelfItems still see them. Not synchronized, and the path is not checked.
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
				String[] selectionArgs = new String[] { presentPath};
				ContentValues values = new ContentValues();
				values.put(COLUMNS[COLUMN_DEL_FLAG], 1);
				db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * 删除一条书架项
	 * 
	 * @param presentPath
	 *            路径
	 */

	public synchronized void delete(SQLiteDatabase db, String presentPath) {
		// The same physical removal as delete(String), run on the caller's db.
		if (!TextUtils.isEmpty(presentPath) && db != null) {

			try {

				if (db != null && db.isOpen() && !db.isReadOnly()) {
					db.delete(TABLE_BOOKSHELF_ITEM, COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?",
							new String[] { presentPath });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null-safe and swallows close errors, so finally blocks can call it without checks.
	 */
	public void close(Cursor cs) {
		if (null != cs) {
			try {
				cs.close();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * Deletes the rows for each listed path inside one transaction, using one compiled statement
	 * rebound for each path. A null or empty list does nothing.
	 */
	public void batchDeleteBySqlStr(ArrayList<String> pathLists) {
		if (pathLists != null) {

			if (pathLists != null && pathLists.size() > 0) {
				SQLiteDatabase db = null;
				SQLiteStatement statement = null;
				try {
					db = super.getWritableDatabase();
					statement = db
							.compileStatement(" delete from " + TABLE_BOOKSHELF_ITEM
									+ " where absolute_path = ?");
					// Parameter 1 is rebound on each pass, replacing the previous path before
					// execute runs.
					db.beginTransaction();
					int size = pathLists.size();
					String absolutePath;
					for (int index = 0; index < size; index++) {
						absolutePath = pathLists.get(index);
						statement.bindString(1, absolutePath);
						statement.execute();
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						// Commits only when setTransactionSuccessful was reached. If any execute
						// threw, endTransaction rolls back the deletes already done, so the list
						// is removed in full or not at all.
						db.endTransaction();
					}
					if (statement != null) {
						statement.close();
					}
				}
			}
		}
	}
 

	/**
	 * 获得目录中的书籍列表
	 */
	public ArrayList<BookShelfItem> getSubBookClassItems(String bookClass) {
		// Returns the non-deleted rows inside this class, books and folders alike. Returns null
		// for an empty class or when nothing matches.
		ArrayList<BookShelfItem> items = null;
		if (!TextUtils.isEmpty(bookClass)) {
			Cursor cs = null;
			try {
				SQLiteDatabase db = getReadableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					cs = db.query(TABLE_BOOKSHELF_ITEM, COLUMNS, COLUMNS[COLUMN_BOOK_CLASS] + " = ?  and "
							+COLUMNS[COLUMN_DEL_FLAG]+ "= 0", new String[] { bookClass }, null, null, null);
					if (cs != null) {
						int len = cs.getCount();
						if (len > 0) {
							items = new ArrayList<BookShelfItem>(len);
							BookShelfItem item = null;
							cs.moveToFirst();
							while (!cs.isAfterLast()) {
								item = createBookShelfItem(cs);
								if (item != null)
									items.add(item);
								cs.moveToNext();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cs);
			}
		}
		return items;
	}

	/**
	 * 获得目录中的书籍列表
	 */
	public ArrayList<BookShelfItem> getSubBookClassItems(ArrayList<BookShelfItem> listItem, String bookClass) {
		// Appends the matches to the caller's listItem and returns that same list. On an empty
		// class, no match or an error, the list comes back unchanged. Calling it twice with one
		// list adds the rows twice.
		if (!TextUtils.isEmpty(bookClass)) {
			Cursor cs = null;
			try {
				SQLiteDatabase db = getReadableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					cs = db.query(TABLE_BOOKSHELF_ITEM, COLUMNS, COLUMNS[COLUMN_BOOK_CLASS] + " = ?  and "+COLUMNS[COLUMN_DEL_FLAG]+ "= 0" , new String[] { bookClass }, null, null, null);
					if (cs != null && cs.getCount() > 0) {
						BookShelfItem item = null;
						cs.moveToFirst();
						while (!cs.isAfterLast()) {
							item = createBookShelfItem(cs);
							if (item != null)
								listItem.add(item);
							cs.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cs);
			}
		}
		return listItem;
	}

	/**
	 * 获得目录列表
	 */
	public ArrayList<BookShelfItem> getSubBookClasses(String bookClass) {
		// Same filter as getSubBookClassItems, limited to folder rows with file_type 1.
		ArrayList<BookShelfItem> items = null;
		if (!TextUtils.isEmpty(bookClass)) {
			Cursor cs = null;
			try {
				SQLiteDatabase db = getReadableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					cs = db.query(TABLE_BOOKSHELF_ITEM, COLUMNS, COLUMNS[COLUMN_BOOK_CLASS] + " = ? and "
							+ COLUMNS[COLUMN_FILE_TYPE] + "= 1 and "+COLUMNS[COLUMN_DEL_FLAG]+ "= 0", new String[] { bookClass }, null, null, null);
					if (cs != null) {
						int len = cs.getCount();
						if (len > 0) {
							items = new ArrayList<BookShelfItem>(len);
							BookShelfItem item = null;
							cs.moveToFirst();
							while (!cs.isAfterLast()) {
								item = createBookShelfItem(cs);
								if (item != null)
									items.add(item);
								cs.moveToNext();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cs);
			}
		}
		return items;
	}

	/**
	 * 得到父目录中的书籍列表
	 */
	public ArrayList<BookShelfItem> getParentBookClassItems(String bookClass) {
		// Alias for getSubBookClassItems; the empty check here gives the same null that method
		// returns.
		if (TextUtils.isEmpty(bookClass))
			return null;
		return getSubBookClassItems(bookClass);
	}

	/**
	 * 更新封面
	 * @param presentPath
	 * @param bookCover
	 */
	public void updateBookCover(String presentPath, String bookCover) {
		// Sets only book_cover on rows at the path, and never inserts a row. An empty cover is
		// ignored, so this overload cannot clear the cover.
		if (!TextUtils.isEmpty(presentPath)  && !TextUtils.isEmpty(bookCover)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
					String[] selectionArgs = new String[] { presentPath };

					ContentValues values = new ContentValues();
					values.put(COLUMNS[COLUMN_BOOK_COVER], bookCover);
					db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新封面
	 * @param presentPath
	 * @param index
	 * @param type
	 */
	public void updateBookCover(String presentPath, int index, int type) {
		// Writes type and index exactly as given to rows at the path; only the path is checked.
		if (!TextUtils.isEmpty(presentPath)  && !TextUtils.isEmpty(presentPath)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
					String[] selectionArgs = new String[] { presentPath };

					ContentValues values = new ContentValues();
					values.put(COLUMNS[COLUMN_COVER_TYPE], type);
					values.put(COLUMNS[COLUMN_COVER_INDEX], index);
					
					db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void updateBookCover(String presentPath, int coverIndex) {
		if (!TextUtils.isEmpty(presentPath)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
					String[] selectionArgs = new String[] { presentPath };

					ContentValues values = new ContentValues();
					// The cover type is derived from the index: 0 or above gives type 2, anything
					// else gives type 0. For example, 3 stores type 2 with index 3, while -1
					// stores type 0 with index -1, the pair insertNewBookClass gives new folders.
					if (coverIndex > -1) {
						values.put(COLUMNS[COLUMN_COVER_TYPE], 2);
					} else {
						values.put(COLUMNS[COLUMN_COVER_TYPE], 0);
					}
					values.put(COLUMNS[COLUMN_COVER_INDEX], coverIndex);
					
					db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 二级新建目录查询同名是否存在
	 */
	public boolean subBookClassExists(String bookClass, String fileName) {
		// Returns true when a non-deleted row with this file_name sits in bookClass. COLUMNS[13]
		// and [7] are file_name and book_class by position. An empty argument or a failure gives
		// false.
		boolean isExist = false;
		if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(bookClass)) {
			StringBuilder selectSql = new StringBuilder();
			selectSql.append("select t.").append(COLUMNS[0]).append(" from ").append(TABLE_BOOKSHELF_ITEM)
					.append(" t where ").append("t.").append(COLUMNS[13]).append("=? and ").
					append("t.").append(COLUMNS[7]).append("=? and ").
					append("t.").append(COLUMNS[COLUMN_DEL_FLAG]).append("= 0");
			String[] selectionArgs = { fileName, bookClass };
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					cursor = db.rawQuery(selectSql.toString(), selectionArgs);
					if (cursor != null) {
						int count = cursor.getCount();
						isExist = count > 0;
					} else {
						isExist = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cursor);
			}
		}
		return isExist;
	}

	public void updateAbsolutePath(String oldPath, String newPath) {
		// Only absolute_path changes on every row at oldPath; book_class, file_name and the online
		// novel map keep their values.
		if (!TextUtils.isEmpty(oldPath)  && !TextUtils.isEmpty(newPath)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
					String[] selectionArgs = new String[] { oldPath };
					ContentValues values = new ContentValues();
					values.put(COLUMNS[COLUMN_ABSOLUTE_PATH], newPath);
					db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更该book class
	 * @param oldPath
	 * @param newBookClass
	 */
	public void updateFileBookClassByAbsolutePath(String oldPath, String newBookClass) {
		// Moves the row at oldPath into newBookClass without touching its absolute_path.
		if (!TextUtils.isEmpty(oldPath)  && !TextUtils.isEmpty(newBookClass)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
					String[] selectionArgs = new String[] { oldPath };
					ContentValues values = new ContentValues();
					values.put(COLUMNS[COLUMN_BOOK_CLASS], newBookClass);
					db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites every mapped column of the rows at oldPath with newItem, its path included, and
	 * inserts nothing when no row matches.
	 */
	public void updateBookShelfItem(String oldPath, BookShelfItem newItem){
		if (!TextUtils.isEmpty(oldPath)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
					String[] selectionArgs = new String[] { oldPath };
					ContentValues values = createContentValues(newItem);
					db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void updateBookShelfItemCustomCover(BookShelfItem newItem){
		// A full-row overwrite at newItem.absolutePath that runs only when customCover is
		// non-empty.
		if (!TextUtils.isEmpty(newItem.customCover)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?";
					String[] selectionArgs = new String[] { newItem.absolutePath };
					ContentValues values = createContentValues(newItem);
					values.put(COLUMNS[COLUMN_CUSTOM_COVER], newItem.customCover);
					db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when a non-deleted row in bookClass has this file name. The return inside try
	 * still runs the finally, so the cursor is closed.
	 */
	public boolean isItemExist(String bookClass, String fileName) {
		if (!TextUtils.isEmpty(bookClass)) {
			Cursor cs = null;
			try {
				SQLiteDatabase db = getReadableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					cs = db.query(TABLE_BOOKSHELF_ITEM, COLUMNS, COLUMNS[COLUMN_BOOK_CLASS] + " = ?  and "
							+COLUMNS[COLUMN_DEL_FLAG]+ "= 0 and " +COLUMNS[COLUMN_FILE_NAME]+" = ?" , new String[] { bookClass, fileName }, null, null, null);
					if (cs != null) {
						int len = cs.getCount();
						if (len > 0) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cs);
			}
		}
		return false;
	}

	/**
	 * 更改目录名称
	 * 
	 * @param bookClass
	 * @param newBookClass
	 */
	public void updateDirectoryBookClass(String bookClass, String newBookClass) {
		// Renames the class on every row whose book_class equals the old value, deleted rows
		// included; absolute paths stay as they were.
		if (!TextUtils.isEmpty(bookClass)  && !TextUtils.isEmpty(newBookClass)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					String selection = COLUMNS[COLUMN_BOOK_CLASS] + "=?";
					String[] selectionArgs = new String[] { bookClass };
					ContentValues values = new ContentValues();
					values.put(COLUMNS[COLUMN_BOOK_CLASS], newBookClass);
					db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 新建目录时查询是否存在同名目录
	 */
	public boolean newBookClassExists(String bookClass) {
		// Unlike subBookClassExists, this counts any row in the class, deleted or not, of any file
		// type, and ignores file_name. COLUMNS[7] is book_class.
		boolean isExist = false;
		if (!TextUtils.isEmpty(bookClass)) {
			StringBuilder selectSql = new StringBuilder();
			selectSql.append("select t.").append(COLUMNS[0]).append(" from ").append(TABLE_BOOKSHELF_ITEM)
					.append(" t where ").append("t.").append(COLUMNS[7]).append("=? ");

			String[] selectionArgs = { bookClass };
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					cursor = db.rawQuery(selectSql.toString(), selectionArgs);
					if (cursor != null) {
						int count = cursor.getCount();
						isExist = count > 0;
					} else {
						isExist = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cursor);
			}
		}
		return isExist;
	}

	/**
	 * 新建文件夹白名单
	 */
	public boolean newBookClassExistsWhiteAbs(String absPath) {
		// Returns true for any row at absPath, deleted rows included; it runs the same query as
		// isPathExist.
		boolean isExist = false;
		if (!TextUtils.isEmpty(absPath)) {
			StringBuilder selectSql = new StringBuilder();
			selectSql.append("select t.").append(COLUMNS[0]).append(" from ").append(TABLE_BOOKSHELF_ITEM)
					.append(" t where ").append("t.").append(COLUMNS[1]).append("=? ");
			String[] selectionArgs = { absPath };
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					cursor = db.rawQuery(selectSql.toString(), selectionArgs);
					if (cursor != null) {
						int count = cursor.getCount();
						isExist = count > 0;
					} else {
						isExist = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cursor);
			}
		}
		return isExist;
	}

	/**
	 * 插入新的目录
	 */
	public synchronized BookShelfItem insertNewBookClass(String path, String name, String bookClass) {
		// Builds a folder row with file_type 1, flag NONE, cover type 0, cover index -1, and
		// create and read times of now. It inserts without checking for an existing row at the
		// path. Returns the item, or null for an empty argument or an error.
		if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(bookClass)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				BookShelfItem item = new BookShelfItem(path);
				item.createTime = System.currentTimeMillis();
				item.flag = BookShelfItemHelper.ItemFlag.NONE;
				item.fileType = 1;
				item.bookClass = bookClass;
				item.fileName = name;
				item.coverType = 0;
				item.coverIndex = -1;
				ContentValues values = createContentValues(item);
				if (values != null) {
					resetReadTimeForNew(item);
					values.put(COLUMNS[COLUMN_READ_TIME], item.readTime);
					db.insert(TABLE_BOOKSHELF_ITEM, null, values);
					return item;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 得到目录的自定义封面
	 * 
	 * @param path
	 *            目录的 book class
	 * @param folderName
	 *            目录名称
	 */
	public synchronized BookShelfItem getBookShelfItem(String path, String folderName) {
		// Finds a folder row by parent class (path) and folder name and returns the first match,
		// deleted rows included.
		BookShelfItem item = null;
		if (!TextUtils.isEmpty(path)) {
			Cursor cs = null;
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen()) {
					cs = db.query(TABLE_BOOKSHELF_ITEM, COLUMNS, COLUMNS[COLUMN_BOOK_CLASS] + "=? " + "and "
							+ "file_type = 1" + " and " + COLUMNS[COLUMN_FILE_NAME] + "=?",
							new String[] { path, folderName }, null, null, null);
					if (cs != null && cs.getCount() > 0) {
						cs.moveToFirst();
						item = createBookShelfItem(cs);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cs);
			}
		}

		if (item != null && !TextUtils.isEmpty(item.bookId)) {
			BookShelfItemHelper.getOnlineNovelMap().put(item.absolutePath, item.bookId);
		}

		return item;
	}

	/**
	 * Sets read_time to now for rows chosen by book id or by path. At least one of the two must be
	 * non-empty.
	 */
	public void updateReadTimeByBookIdOrAbsolutePath(String presentPath, String bookId, boolean insertIfNotExist) {
		if(!TextUtils.isEmpty(presentPath) || !TextUtils.isEmpty(bookId)) {
			try {
				SQLiteDatabase db = super.getWritableDatabase();
				if (db != null && db.isOpen() && !db.isReadOnly()) {
					// Whichever branch below applies replaces this text, so the final condition
					// also matches deleted rows.
					String selection = COLUMNS[COLUMN_DEL_FLAG] + " = 0 and ";
					String[] selectionArgs = null;
					// For example, bookId "42" stamps every row with book_id 42 and ignores the
					// path. A bookId of "0" or empty, with path "/x", stamps only the rows at /x.
					if (!TextUtils.isEmpty(bookId) && !"0".equals(bookId)) {
						selection = COLUMNS[COLUMN_BOOK_ID] + " = ?";
						selectionArgs = new String[]{bookId};
					} else {
						if (!TextUtils.isEmpty(presentPath)) {
							selection = COLUMNS[COLUMN_ABSOLUTE_PATH] + " = ? ";
							selectionArgs = new String[]{presentPath};
						}
					}
					long readTime = Calendar.getInstance().getTimeInMillis();
					ContentValues values = new ContentValues();
					values.put(COLUMNS[COLUMN_READ_TIME], System.currentTimeMillis());
					int ret = db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
					// The fallback runs only when nothing was updated, a path is given and the
					// caller allows it. Rows at the path are removed first, then a fresh NONE-flag
					// item is stored through setBookShelfItem, which inserts it and resets its
					// read time to now.
					if (ret <= 0 && !TextUtils.isEmpty(presentPath) && insertIfNotExist) {
						delete(presentPath);
						BookShelfItem item = BookShelfItemHelper.newBookShelfItem(presentPath,
								BookShelfItemHelper.ItemFlag.NONE);
						item.readTime = System.currentTimeMillis();
						setBookShelfItem(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/*
	 * 按阅读时间倒序拼接书籍 id，以逗号分隔
	 */
	public synchronized String  getBookIds(String unwatedBookIds) {
		// Returns the book ids of rows with a non-null book_id, most recently read first, wrapped
		// in commas: ids 5 (read later) and 3 give ",5,3,". Deleted rows and repeated ids are
		// included. Returns null when there are no rows or on an error.
		String bookIds = null;
		StringBuffer sb =null;

		try {
			SQLiteDatabase db = super.getWritableDatabase();
			StringBuffer queryStr = new StringBuffer();
			queryStr.append(" Select book_id From ");
			queryStr.append(TABLE_BOOKSHELF_ITEM);
			queryStr.append(" Where " + COLUMNS[COLUMN_BOOK_ID] + " is not null ");
			if(!TextUtils.isEmpty(unwatedBookIds)){
				queryStr.append(" And "+ COLUMNS[COLUMN_BOOK_ID] + "  not in (");
				// unwatedBookIds is inserted as-is into NOT IN (...), so it must already be valid
				// SQL list text.
				queryStr.append(unwatedBookIds);
				queryStr.append(") ");
			}

			queryStr.append(" Order By read_time DESC ");
			Cursor cursor = db.rawQuery(queryStr.toString(), null);
			if (cursor != null) {
				int count =cursor.getCount();
				if(count>0){
					cursor.moveToFirst();
					
					sb= new StringBuffer(",");
					for(int i =0;i<count;i++){
						sb.append(cursor.getString(0));
						sb.append(",");
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
			// Closes the helper's shared database. Later calls to getWritableDatabase or
			// getReadableDatabase open it again.
			db.close();
			
			
		} catch (Exception e) {
			// On any error the method returns null without printing.
			return null;
		}
		if(sb!=null){
			bookIds = sb.toString();
		}
		return bookIds;
	}

	/**
	 * Sets support_des on every row with bkId. A null or empty des is stored as "", so this method
	 * never writes null into the column.
	 */
	public void updateDelSupportDes(String bkId, String des) {
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			String selection = COLUMNS[COLUMN_BOOK_ID] + "=?";
			String[] selectionArgs = new String[]{bkId};
			ContentValues values = new ContentValues();
			String descript = "";
			if (!TextUtils.isEmpty(des)) {
				descript = des;
			}
			values.put(COLUMNS[COLUMN_SUPPORT_DES], descript);
			db.update(TABLE_BOOKSHELF_ITEM, values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only rows where both book_id and absolute_path match are changed, and readTime is written as
	 * given rather than replaced with now.
	 */
	public void updateBookShelfReadTime(long readTime, String bookId, String absolutePath) {
		try {
			SQLiteDatabase db = super.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMNS[COLUMN_READ_TIME], readTime);
			db.update(TABLE_BOOKSHELF_ITEM, values, COLUMNS[COLUMN_BOOK_ID] + "=?" + " and " +COLUMNS[COLUMN_ABSOLUTE_PATH] + "=?", new String[]{bookId, absolutePath});
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
