/*
 * Keeps reading bookmarks for local and online books in one SQLite table, t_Users, in an
 * app-private database. Construction opens the database into a static handle shared by every
 * instance and upgrades the table through versions 0, 2, 3, 4 and 5. Local rows are matched by
 * stored path with an empty or null url, and online rows by BookID with a non-empty url. The file
 * extension decides whether chapter name, chapter index or neither also narrows a match. Most
 * removals set deleteFlag to 1 and stamp LastReadTime, and most reads keep only deleteFlag = 0
 * rows, while hard DELETE clears a position before an insert and clears db_web_book rows.
 */
package com.tormelin.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.parser.ndb.Clutter;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.db.DBtools;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.util.Utils;

import java.util.ArrayList;

/**
 * Every constructor call reopens the database and reassigns the static db, so all instances share
 * whichever handle was opened last, and close() on any instance closes it for all of them.
 */
public class BookMarkDB {

    //数据库名称
    private static final String BOOKMARK_DATABASE_NAME = DatabaseConfig.prefix
            + "myCoolUserDB";

    //表的名称
    private static final String MY_DATABASE_TABLE = "t_Users";

    //数据库的列名
    private static final String KEY_ABSOLUTE_FILE_NAME = "AbsoluteFileName";
    /**
     * insertBookMark fills this column from BookMarkData.getSummary(), and selectExcursion and
     * selectSectOffset look rows up by it.
     */
    private static final String KEY_MARK_PLACE = "MarkPlace";
    /**
     * MarkExcursion and SectOffset together give a position; the delete and lookup methods compare
     * them as a pair, usually with the offset column as an alternative match.
     */
    private static final String KEY_MARK_EXCURSION = "MarkExcursion";
    private static final String KEY_SECT_OFFSET = "SectOffset";
    /**
     * changeUpdateState sets this column to -1 for every row of a path; insertBookMark writes
     * BookMarkData.getNewUpdate() into it.
     */
    private static final String KEY_NEW_UPDATE = "NewUpDate";
    /**
     * 0 marks a live row and 1 a removed one. It was added at version 5 with DEFAULT 0, so inserts
     * that leave it out create live rows.
     */
    private static final String KEY_DELETE_FLAG = "deleteFlag";

    private static final String KEY_READ_TIME = "ReadTime";
    /**
     * Only renameFile copies this column; insertBookMark leaves it out, so new rows hold NULL
     * here.
     */
    private static final String KEY_READ_NUM = "ReadNum";

    private static final String KEY_PERCENTUM = "Percentum";
    private static final String KEY_CHAPTER_NAME = "ChapterName";

    private static final String KEY_CHAPTER_INDEX = "ChapterIndex"; //章节号
    private static final String KEY_BOOK_ID = "BookID";  //书籍id
    private static final String KEY_LAST_READ_TIME = "LastReadTime"; //最后阅读时间
    /**
     * A non-empty url marks a row as an online-book bookmark keyed by BookID; an empty or NULL url
     * marks a local-file bookmark keyed by path. Rows whose url starts with db_web_book are
     * handled by getWebDbBookMarks and deleteDbWebBookMark.
     */
    private static final String KEY_URL = "url"; //在线书籍的url
    /**
     * A second position value. The range query treats rows with offset <= 0 as positioned by
     * MarkExcursion and SectOffset, and the duplicate checks compare it exactly.
     */
    private static final String KEY_OFFSET = "offset";
    private static final String KEY_TYPE = "type";
    /**
     * Static, so it is null until the first constructor succeeds in opening the database; several
     * methods check for null before using it.
     */
    private static SQLiteDatabase db;

    /**
     * Opens or creates the database and brings the schema to version 5. Each later block checks
     * the version the previous block set, so a database at version 2 passes through 2→3→4→5 in one
     * call.
     */
    public BookMarkDB() {
        try {
            db = ApplicationInit.baseContext.openOrCreateDatabase(
                    BOOKMARK_DATABASE_NAME, Context.MODE_PRIVATE, null);
            // Creates only the four original columns; every later column is appended by ALTER
            // TABLE. The resulting column order matters elsewhere: renameFile inserts with no
            // column list, and selectExcursion and selectSectOffset read by position (2 is
            // MarkExcursion, 3 is SectOffset).
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MY_DATABASE_TABLE + " ("
                    + KEY_ABSOLUTE_FILE_NAME + " VARCHAR, " + KEY_MARK_PLACE
                    + " VARCHAR," + KEY_MARK_EXCURSION + " long," + KEY_SECT_OFFSET + " int);");

            // 按数据库版本号逐级升级表结构
            if (db.getVersion() == 0) {
                // A new database reports version 0, so it also takes this path and then runs every
                // later block in turn.
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_READ_TIME + " long");
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_READ_NUM + " int");
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_PERCENTUM + " int");
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_CHAPTER_NAME + " VARCHAR");
                // Version 2 is set directly, so the version-2 block below runs next in the same
                // call.
                db.setVersion(2);
            }
            if (db.getVersion() == 2)
            {
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_CHAPTER_INDEX + " int");
                db.setVersion(3);
            }
            if (db.getVersion() == 3) {
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_NEW_UPDATE + " int");
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_BOOK_ID + " VARCHAR");
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_LAST_READ_TIME + " DateTime");
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_URL + " VARCHAR");
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_OFFSET + " int");
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_TYPE + " int");
                // After this step the columns are, in order, AbsoluteFileName, MarkPlace,
                // MarkExcursion, SectOffset, ReadTime, ReadNum, Percentum, ChapterName,
                // ChapterIndex, NewUpDate, BookID, LastReadTime, url, offset and type.
                db.setVersion(4);
            }
            if (db.getVersion() == 4) {
                // The default 0 makes existing rows live once the column is added.
                db.execSQL("alter table " + MY_DATABASE_TABLE + " add "
                        + KEY_DELETE_FLAG + " int DEFAULT 0");
                db.setVersion(5);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so the constructor never throws. If opening
            // failed, db keeps its earlier value, which is null on first use.
            e.printStackTrace();
        }
    }

    /**
     * Replaces any bookmark at the same position and then inserts the new one. Returns false only
     * when an exception reaches the catch.
     */
    public boolean insertBookMark(BookMarkData bm) {
        try {
            String relPath;
            // Names for which Clutter.isNDB() is true are stored unchanged; any other name is
            // stored in the form StorageUtils.getRelativePath gives. Every lookup must resolve the
            // name the same way to find the row.
            if (new Clutter(bm.getBookName()).isNDB()) {
                relPath = bm.getBookName();
            } else {
                relPath = StorageUtils.getRelativePath(bm.getBookName());
            }
            // This runs before the insert, so saving the same position again replaces the row
            // instead of adding a second one. If the insert then fails, the delete has already
            // taken effect.
            deleteBookMarkDbExist(bm.getBookID(), bm.getBookName(), bm.getChapterIndex(),
                    bm.getChapterName(), bm.getOffset());

            String lastreadtime = bm.getLastReadTime();

            // With no stored time, the unquoted SQLite expression datetime('now', 'localtime')
            // goes into the VALUES list and is evaluated as the current local time. A given time
            // is quoted and inserted as a literal.
            if (TextUtils.isEmpty(lastreadtime)) {
                lastreadtime = "datetime('now', 'localtime')";
            } else {
                lastreadtime = "'" + DBtools.dbStringChecker(lastreadtime) + "'";
            }
            // Fourteen columns are listed. ReadNum and deleteFlag are left out, so ReadNum is NULL
            // and deleteFlag takes its default 0. Text values pass through DBtools.dbStringChecker
            // and are wrapped in single quotes; numbers are concatenated as they are.
            String insertSql = "insert into " + MY_DATABASE_TABLE + "(" +
                    KEY_ABSOLUTE_FILE_NAME + ", " +
                    KEY_MARK_PLACE + "," +
                    KEY_MARK_EXCURSION + "," +
                    KEY_SECT_OFFSET + "," +
                    KEY_READ_TIME + "," +
                    KEY_PERCENTUM + "," +
                    KEY_CHAPTER_INDEX + "," +
                    KEY_CHAPTER_NAME + ", " +
                    KEY_BOOK_ID + ", " +
                    KEY_LAST_READ_TIME + ", " +
                    KEY_URL + ", " +
                    KEY_OFFSET + "," +
                    KEY_TYPE + "," +
                    KEY_NEW_UPDATE +
                    ")" +
                    " values(" +
                    "'" + DBtools.dbStringChecker(relPath) + "'," +
                    "'" + DBtools.dbStringChecker(bm.getSummary()) + "'," +
                    bm.getMarkExcursion() + "," +
                    bm.getSectOffset() + "," +
                    bm.getTime() + "," +
                    bm.getPercentum() + "," +
                    bm.getChapterIndex() + "," +
                    " '" + DBtools.dbStringChecker(bm.getChapterName()) + "'," +
                    " '" + DBtools.dbStringChecker(bm.getBookID()) + "'," +
                    lastreadtime + "," +
                    " '" + DBtools.dbStringChecker(bm.getChapterURL()) + "'," +
                    bm.getOffset() + "," +
                    bm.getType() + "," +
                    bm.getNewUpdate() +
                    ")";
            db.execSQL(insertSql);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Marks one local bookmark as deleted, with the file extension choosing the match. For a .txt
     * path with markExcursion 1200, sectOffset 3 and offset 1200, rows where (MarkExcursion=1200
     * and SectOffset=3) or offset=1200 get deleteFlag 1.
     */
    public boolean delectBookMark(String absoluteFileName, String bookId, int chapterIndex, String chapterName,
                                  long markExcursion, int sectOffset, int offset) {
        // The path is always converted with getRelativePath here, without the NDB check
        // insertBookMark makes. This line runs before the try, so anything it throws is not turned
        // into a false return.
        String relPath = StorageUtils.getRelativePath(absoluteFileName);
        try {
            // Extensions are compared in lower case, so .RAR and .rar take the same branch. RAR
            // bookmarks are also narrowed by chapter name, and EPUB, CHM and ZIP bookmarks by
            // chapter index.
            if (relPath.toLowerCase().endsWith(".rar")) {
                db.execSQL("Update " + MY_DATABASE_TABLE
                        + " Set " + KEY_DELETE_FLAG + " = 1 "
                        + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                        + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(relPath).trim() + "'" +
                        " And " + KEY_CHAPTER_NAME + " = '" + DBtools.dbStringChecker(chapterName) + "'"
                        + " And ((" + KEY_MARK_EXCURSION + "=" + markExcursion + " And " + KEY_SECT_OFFSET + " = " + sectOffset + ")"
                        + " Or (" + KEY_OFFSET + " = " + offset + "))" + ";");
            } else if (relPath.toLowerCase().endsWith(".epub")
                    || relPath.toLowerCase().endsWith(".chm")
                    || relPath.toLowerCase().endsWith(".zip")) {
                db.execSQL("Update " + MY_DATABASE_TABLE
                        + " Set " + KEY_DELETE_FLAG + " = 1 "
                        + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                        + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(relPath).trim() + "'" +
                        " And " + KEY_CHAPTER_INDEX + " = " + chapterIndex
                        + " And ((" + KEY_MARK_EXCURSION + "=" + markExcursion + " And " + KEY_SECT_OFFSET + " = " + sectOffset + ")"
                        + " Or (" + KEY_OFFSET + " = " + offset + "))" + ";");
            } else if (relPath.toLowerCase().endsWith(".ndb")) {
                // For NDB paths, a chapterIndex of -1 matches only on the MarkExcursion and
                // SectOffset pair; any other value also accepts an equal offset.
                if (chapterIndex == -1) {
                    db.execSQL("Update " + MY_DATABASE_TABLE
                            + " Set " + KEY_DELETE_FLAG + " = 1 "
                            + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                            + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(relPath).trim() + "'" +
                            " And (" + KEY_MARK_EXCURSION + "=" + markExcursion + " And " + KEY_SECT_OFFSET + " = " + sectOffset + ")" + ";");
                } else {
                    db.execSQL("Update " + MY_DATABASE_TABLE
                            + " Set " + KEY_DELETE_FLAG + " = 1 "
                            + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                            + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(relPath).trim() + "'" +
                            " And ((" + KEY_MARK_EXCURSION + "=" + markExcursion + " And " + KEY_SECT_OFFSET + " = " + sectOffset + ")" +
                            " Or (" + KEY_OFFSET + " = " + offset + "))" + ";");
                }
            } else {
                db.execSQL("Update " + MY_DATABASE_TABLE
                        + " Set " + KEY_DELETE_FLAG + " = 1 "
                        + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                        + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(relPath).trim() + "'" +
                        " And ((" + KEY_MARK_EXCURSION + "=" + markExcursion + " And " + KEY_SECT_OFFSET + " = " + sectOffset + ")"
                        + " Or (" + KEY_OFFSET + " = " + offset + "))" + ";");
            }
        } catch (Exception ce) {
            ce.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 删除书签
     *
     * @param absoluteFileName 本地书籍的路径
     * @param bookId 要删除书籍的id
     * @return true:删除成功 false:删除失败
     */
    public boolean deleteBookMark(String absoluteFileName, String bookId) {
        try {
            String relPath;
            if (new Clutter(absoluteFileName).isNDB()) {
                relPath = absoluteFileName;
            } else {
                relPath = StorageUtils.getRelativePath(absoluteFileName);
            }
            // The OR covers both kinds of row: local rows whose path matches and whose url is
            // empty or NULL, and online rows whose url is set and whose BookID matches the trimmed
            // bookId.
            db.execSQL("Update " + MY_DATABASE_TABLE
                    + " Set " + KEY_DELETE_FLAG + " = 1 "
                    + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                    + " where ( " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(relPath).trim() + "'"
                    + " and (" + KEY_URL + " isNull Or " + KEY_URL + " = '')) "
                    + "Or ((Not " + KEY_URL + " isNull And " + KEY_URL + " <> '') "
                    + "And " + KEY_BOOK_ID + " = '" + DBtools.dbStringChecker(bookId).trim() + "')" + ";");
        } catch (Exception ce) {
            ce.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Matches AbsoluteFileName exactly as passed, with no relative-path conversion and no trim, so
     * the caller must supply the stored form.
     */
    public boolean delectBookMark(String absoluteFileName) {
        try {
            db.execSQL("Update " + MY_DATABASE_TABLE
                    + " Set " + KEY_DELETE_FLAG + " = 1 "
                    + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                    + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(absoluteFileName) + "'" + ";");
        } catch (Exception ce) {
            ce.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Every row is updated, including rows already marked deleted, so all rows get a fresh
     * LastReadTime.
     */
    public boolean deleteAllMark() {
        try {
            db.execSQL("Update " + MY_DATABASE_TABLE + " Set " + KEY_DELETE_FLAG + " = 1 , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') ;");
        } catch (Exception ce) {
            ce.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Closes the shared static handle, which affects every instance until a new BookMarkDB is
     * constructed.
     */
    public void close() {
        if (db != null && isOpen()) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for a null or already-closed cursor, which lets the lookup methods call it from
     * finally blocks even when the query never ran.
     */
    public void close(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }

        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no try block, so a SQL error, or a null db, reaches the caller as an exception.
     */
    public Cursor selectAllRows() {
        return db.rawQuery("SELECT * FROM " + MY_DATABASE_TABLE + " Where " + KEY_DELETE_FLAG + " = 0 ", null);
    }

    /**
     * 按书籍路径分组
     */
    public Cursor selectAllDataRowsGroupByPath() {
        //URL 为空，根据路径分组
        Cursor cur = db.rawQuery("" +
                " SELECT " +
                KEY_ABSOLUTE_FILE_NAME + ", " +
                "Count(*), Max(" + KEY_READ_TIME + "), " + KEY_CHAPTER_NAME + ", " + KEY_URL + ", Max(" + KEY_LAST_READ_TIME + "), " + KEY_CHAPTER_INDEX + " " +
                " FROM " + MY_DATABASE_TABLE + " Where " + KEY_DELETE_FLAG + " = 0 "
                + " And (" + KEY_URL + " isNull OR " + KEY_URL + " = '')"
                + " GROUP BY " + KEY_ABSOLUTE_FILE_NAME +
                " ", null);
        // Cursor columns: 0 path, 1 row count, 2 max ReadTime, 3 ChapterName, 4 url, 5 max
        // LastReadTime, 6 ChapterIndex. ChapterName, url and ChapterIndex are not aggregated, so
        // SQLite takes them from one row of each path group.
        return cur;
    }

    /**
     * 按BookId分组
     */
    public Cursor selectAllDataRowsGroupByBookId() {
        // Gives one row per online book, with the same column order as the path grouping plus
        // BookID at position 7. Only live rows with a non-empty url are counted.
        Cursor cur = db.rawQuery("" +
                " SELECT " +
                KEY_ABSOLUTE_FILE_NAME + ", " +
                "Count(*), Max(" + KEY_READ_TIME + "), " + KEY_CHAPTER_NAME + ", " + KEY_URL + ", Max(" + KEY_LAST_READ_TIME + "), " + KEY_CHAPTER_INDEX + ", " + KEY_BOOK_ID + " " +
                " FROM " + MY_DATABASE_TABLE + " Where " + KEY_DELETE_FLAG + " = 0 "
                + " And (Not " + KEY_URL + " isNull) And (" + KEY_URL + " <> '')"
                + " GROUP BY " + KEY_BOOK_ID +
                " ", null);
        return cur;
    }

    /**
     * Resolves the name the way insertBookMark stores it: NDB names unchanged, anything else
     * relative. It then returns live local rows only, which excludes online rows that share the
     * path.
     */
    public Cursor selectRowsByFileName(String fileName) {
        String path;
        if (new Clutter(fileName).isNDB()) {
            path = fileName;
        } else {
            path = StorageUtils.getRelativePath(fileName);
        }
        Cursor cursor = db.rawQuery("SELECT * FROM " + MY_DATABASE_TABLE + " WHERE " + KEY_DELETE_FLAG + " = 0 "
                        + " And (" + KEY_URL + " isNull OR " + KEY_URL + " = '')"
                        + " And " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(path) + "'",
                null);
        return cursor;
    }

    /**
     * Returns the live online rows for one BookID. Rows with an empty or NULL url are excluded
     * even if their BookID matches.
     */
    public Cursor selectRowsByBookId(String bookId) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + MY_DATABASE_TABLE + " WHERE " + KEY_DELETE_FLAG + " = 0 "
                        + " And (Not " + KEY_URL + " isNull) And " + KEY_URL + " <> ''"
                        + " And " + KEY_BOOK_ID + " = '" + DBtools.dbStringChecker(bookId) + "'",
                null);
        return cursor;
    }

    /**
     * Returns null when path, bookId and URL are all empty, or when the query throws. Otherwise
     * the caller receives an open cursor to close.
     */
    public Cursor getBookMarks(String absoluteFileName, String bookId, String bookURL) {
        // 避免异常
        if (TextUtils.isEmpty(absoluteFileName) && TextUtils.isEmpty(bookId) && TextUtils.isEmpty(bookURL)) {
            return null;
        }
        Cursor cur = null;
        try {
            // With no URL the lookup is local and goes by relative path, with no NDB check and no
            // url filter; with a URL it goes by BookID only.
            if (bookURL == null || bookURL.equals("")) {
                String path = StorageUtils.getRelativePath(absoluteFileName);
                cur = db.rawQuery("select * from " + MY_DATABASE_TABLE
                        + " where " + KEY_DELETE_FLAG + " = 0 "
                        + " And " + KEY_ABSOLUTE_FILE_NAME + "='"
                        + DBtools.dbStringChecker(path) + "';", null);
            } else {
                String strBookId = bookId;
                // An empty bookId is replaced by the one Utils.getBookIdFromUrl takes from the
                // URL, so URL-only callers still match by BookID.
                if (TextUtils.isEmpty(bookId)) {
                    strBookId = Utils.getBookIdFromUrl(bookURL);
                }
                cur = db.rawQuery("select * from " + MY_DATABASE_TABLE
                        + " where " + KEY_DELETE_FLAG + " = 0 "
                        + " And " + KEY_BOOK_ID
                        + " = '" + DBtools.dbStringChecker(strBookId) + "';", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;
    }

    /**
     * deleteFlag is not checked here, so soft-deleted db_web_book rows are returned too. An empty
     * bookId returns null without a query.
     */
    public Cursor getWebDbBookMarks(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        Cursor cur = null;
        try {
            cur = db.rawQuery("select * from " + MY_DATABASE_TABLE
                    + " where " + KEY_BOOK_ID
                    + " = '" + DBtools.dbStringChecker(bookId) + "'"
                    + " and " + KEY_URL + " like 'db_web_book%';", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;
    }

    /**
     * Returns null only when both path and bookID are empty. An empty bookURL selects the local
     * path query, narrowed by extension as delectBookMark does; otherwise rows are matched on
     * bookID plus chapterIndex.
     */
    public Cursor getBookMarks(String AbsoluteFileName, String bookID, String bookURL, int chapterIndex, String chapterName) {
        // 避免异常
        if (TextUtils.isEmpty(AbsoluteFileName) && TextUtils.isEmpty(bookID)) {
            return null;
        }
        Cursor cur = null;
        try {
            String strPath = AbsoluteFileName;
            // The path is converted before bookURL is checked, so getRelativePath also runs for
            // online lookups, whose result is then left unused.
            strPath = StorageUtils.getRelativePath(strPath);
            if (bookURL == null || bookURL.equals("")) {
                if (strPath.toLowerCase().endsWith(".rar")) {
                    cur = db.rawQuery("select * from " + MY_DATABASE_TABLE + " where " + KEY_DELETE_FLAG + " = 0 " + " And " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "'" + " And " + KEY_CHAPTER_NAME + " = '" + DBtools.dbStringChecker(chapterName) + "';", null);
                } else if (strPath.toLowerCase().endsWith(".epub")
                        || strPath.toLowerCase().endsWith(".chm")
                        || strPath.toLowerCase().endsWith(".zip")) {
                    cur = db.rawQuery("select * from " + MY_DATABASE_TABLE + " where " + KEY_DELETE_FLAG + " = 0 " + " And " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "'" + " And " + KEY_CHAPTER_INDEX + " = " + chapterIndex + ";", null);
                } else {
                    cur = db.rawQuery("select * from " + MY_DATABASE_TABLE + " where " + KEY_DELETE_FLAG + " = 0 " + " And " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "';", null);
                }
            } else {
                cur = db.rawQuery("select * from " + MY_DATABASE_TABLE + " where " + KEY_DELETE_FLAG + " = 0 " + " And " + KEY_BOOK_ID + " = '" + DBtools.dbStringChecker(bookID) + "'" + " And " + KEY_CHAPTER_INDEX + " = " + chapterIndex + ";", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;
    }

    /**
     * Finds the live bookmarks inside a reading window, combining the book match of the
     * five-argument getBookMarks with a position condition built first.
     */
    public Cursor getBookMarks(String AbsoluteFileName, String bookID, String bookURL, int chapterIndex, String chapterName, long startExcursion, int startOffset, long endExcursion, int endOffset, int start, int end) {
        // 避免异常
        if (TextUtils.isEmpty(AbsoluteFileName) && TextUtils.isEmpty(bookID)) {
            return null;
        }
        Cursor cur = null;
        try {
            String strPath = AbsoluteFileName;
            strPath = StorageUtils.getRelativePath(strPath);
            String condition = "";
            // Rows with offset <= 0 are placed by MarkExcursion and SectOffset; all others by
            // offset in [start, end). For example, startExcursion = endExcursion = 500,
            // startOffset 2, endOffset 9, start 480, end 900: since 900 > 500 the condition is
            // (offset<=0 and MarkExcursion=500 and 2<=SectOffset<9) or (480<=offset<900). If end
            // were not above startExcursion, the SectOffset<endOffset bound would be dropped.
            if (startExcursion == endExcursion) {
                if (end > startExcursion) {
                    condition = " And (("
                            + KEY_OFFSET + " <= 0 And " + KEY_MARK_EXCURSION + " = " + startExcursion + " And " + KEY_SECT_OFFSET + " >= " + startOffset + " And " + KEY_SECT_OFFSET + " < " + endOffset + ")"
                            + "   Or (" + KEY_OFFSET + " >= " + start + " And " + KEY_OFFSET + " < " + end + "))";
                } else {
                    condition = " And (("
                            + KEY_OFFSET + " <= 0 And " + KEY_MARK_EXCURSION + " = " + startExcursion + " And " + KEY_SECT_OFFSET + " >= " + startOffset + ")"
                            + "   Or (" + KEY_OFFSET + " >= " + start + " And " + KEY_OFFSET + " < " + end + "))";
                }
            } else {
                // When the excursions differ, only the lower SectOffset bound on startExcursion is
                // kept, alongside the same offset window.
                if (end > startExcursion) {
                    condition = " And (("
                            + KEY_OFFSET + " <= 0 And " + KEY_MARK_EXCURSION + " = " + startExcursion + " And " + KEY_SECT_OFFSET + " >= " + startOffset + ")"
                            + "   Or (" + KEY_OFFSET + " >= " + start + " And " + KEY_OFFSET + " < " + end + "))";
                } else {
                    condition = " And (("
                            + KEY_OFFSET + " <= 0 And " + KEY_MARK_EXCURSION + " = " + startExcursion + " And " + KEY_SECT_OFFSET + " >= " + startOffset + ")"
                            + "   Or (" + KEY_OFFSET + " >= " + start + " And " + KEY_OFFSET + " < " + end + "))";
                }
            }
            // The position condition is appended after the book match, so both must hold.
            if (bookURL == null || bookURL.equals("")) {
                if (strPath.toLowerCase().endsWith(".rar")) {
                    cur = db.rawQuery("select * from " + MY_DATABASE_TABLE + " where " + KEY_DELETE_FLAG + " = 0 "
                            + " And " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "' And " + KEY_CHAPTER_NAME + " = '" + DBtools.dbStringChecker(chapterName) + "'" + condition + ";", null);
                } else if (strPath.toLowerCase().endsWith(".epub")
                        || strPath.toLowerCase().endsWith(".chm")
                        || strPath.toLowerCase().endsWith(".zip")) {
                    cur = db.rawQuery("select * from " + MY_DATABASE_TABLE + " where " + KEY_DELETE_FLAG + " = 0 "
                            + " And " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "' And " + KEY_CHAPTER_INDEX + " = " + chapterIndex + condition + ";", null);
                } else {
                    cur = db.rawQuery("select * from " + MY_DATABASE_TABLE + " where " + KEY_DELETE_FLAG + " = 0 "
                            + " And " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "' " + condition + ";", null);
                }
            } else {
                cur = db.rawQuery("select * from " + MY_DATABASE_TABLE + " where " + KEY_DELETE_FLAG + " = 0 "
                        + " And " + KEY_BOOK_ID + " = '" + DBtools.dbStringChecker(bookID) + "'" + " And " + KEY_CHAPTER_INDEX + " = " + chapterIndex + condition + ";", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;
    }

    /**
     * Marks bookmarks whose offset equals the given value as deleted, within the same book and
     * chapter match the lookups use. For a .epub path, chapterIndex 4 and offset 3071, only
     * chapter-4 rows of that path with offset 3071 change.
     */
    public boolean deleteBookMarks(String AbsoluteFileName, String bookID, String bookURL, int chapterIndex, long offset, String chapterName) {
        boolean result = false;
        try {
            String condition = "";
            String strPath = StorageUtils.getRelativePath(AbsoluteFileName);
            // SQLite accepts == as equality, so this is an exact match on offset.
            condition = " And " + KEY_OFFSET + " == " + Long.toString(offset);
            if (bookURL == null || bookURL.equals("")) {
                if (strPath.toLowerCase().endsWith(".rar")) {
                    db.execSQL("Update " + MY_DATABASE_TABLE
                            + " Set " + KEY_DELETE_FLAG + " = 1 "
                            + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                            + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "'"
                            + " And " + KEY_CHAPTER_NAME + " = '" + DBtools.dbStringChecker(chapterName) + "' "
                            + condition + ";");
                } else if (strPath.toLowerCase().endsWith(".epub")
                        || strPath.toLowerCase().endsWith(".chm")
                        || strPath.toLowerCase().endsWith(".zip")) {
                    db.execSQL("Update " + MY_DATABASE_TABLE
                            + " Set " + KEY_DELETE_FLAG + " = 1 "
                            + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                            + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "'"
                            + " And " + KEY_CHAPTER_INDEX + " = " + chapterIndex
                            + condition + ";");
                } else {
                    db.execSQL("Update " + MY_DATABASE_TABLE
                            + " Set " + KEY_DELETE_FLAG + " = 1 "
                            + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                            + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "'"
                            + condition + ";");
                }
            } else {
                db.execSQL("Update " + MY_DATABASE_TABLE
                        + " Set " + KEY_DELETE_FLAG + " = 1 "
                        + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                        + " where " + KEY_BOOK_ID + " = '" + DBtools.dbStringChecker(bookID) + "'"
                        + " And " + KEY_CHAPTER_INDEX + " = " + chapterIndex
                        + condition + ";");
            }
        } catch (Exception ce) {
            ce.printStackTrace();
            return result;
        }
        result = true;
        return result;
    }

    /**
     * Marks every bookmark inside a reading window as deleted, with the same extension and URL
     * branching as the range lookup.
     */
    public boolean deleteBookMarks(String absoluteFilePath, String bookID, String bookURL, int chapterIndex, String chapterName, long startExcursion, int startOffset, long endExcursion, int endOffset, int start, int end) {
        boolean result = false;
        try {
            String condition = "";
            String strPath = StorageUtils.getRelativePath(absoluteFilePath);
            // Unlike the range lookup, the MarkExcursion/SectOffset disjunct here has no offset <=
            // 0 guard, so a row can match on the pair even when it carries a positive offset.
            if (startExcursion == endExcursion) {
                if (end > startExcursion) {
                    condition = " And ((" + KEY_MARK_EXCURSION + " = " + startExcursion + " And " + KEY_SECT_OFFSET + " >= " + startOffset + " And " + KEY_SECT_OFFSET + " < " + endOffset + ")"
                            + "   Or (" + KEY_OFFSET + " >= " + start + " And " + KEY_OFFSET + " < " + end + "))";
                } else {
                    condition = " And ((" + KEY_MARK_EXCURSION + " = " + startExcursion + " And " + KEY_SECT_OFFSET + " >= " + startOffset + ")"
                            + "   Or (" + KEY_OFFSET + " >= " + start + " And " + KEY_OFFSET + " < " + end + "))";
                }
            } else {
                if (end > startExcursion) {
                    condition = " And ((" + KEY_MARK_EXCURSION + " = " + startExcursion + " And " + KEY_SECT_OFFSET + " >= " + startOffset + ")"
                            + "   Or (" + KEY_OFFSET + " >= " + start + " And " + KEY_OFFSET + " < " + end + "))";
                } else {
                    condition = " And ((" + KEY_MARK_EXCURSION + " = " + startExcursion + " And " + KEY_SECT_OFFSET + " >= " + startOffset + ")"
                            + "   Or (" + KEY_OFFSET + " >= " + start + " And " + KEY_OFFSET + " < " + end + "))";
                }
            }
            if (bookURL == null || bookURL.equals("")) {
                if (strPath.toLowerCase().endsWith(".rar")) {
                    db.execSQL("Update " + MY_DATABASE_TABLE
                            + " Set " + KEY_DELETE_FLAG + " = 1 "
                            + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                            + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "'" +
                            " And " + KEY_CHAPTER_NAME + " = '" + DBtools.dbStringChecker(chapterName) + "'" + condition + ";");
                } else if (strPath.toLowerCase().endsWith(".epub")
                        || strPath.toLowerCase().endsWith(".chm")
                        || strPath.toLowerCase().endsWith(".zip")) {
                    db.execSQL("Update " + MY_DATABASE_TABLE
                            + " Set " + KEY_DELETE_FLAG + " = 1 "
                            + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                            + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "'" +
                            " And " + KEY_CHAPTER_INDEX + " = " + chapterIndex + condition + ";");
                } else {
                    db.execSQL("Update " + MY_DATABASE_TABLE
                            + " Set " + KEY_DELETE_FLAG + " = 1 "
                            + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                            + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(strPath) + "' " + condition + ";");
                }
            } else {
                db.execSQL("Update " + MY_DATABASE_TABLE
                        + " Set " + KEY_DELETE_FLAG + " = 1 "
                        + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                        + " where " + KEY_BOOK_ID + " = '" + DBtools.dbStringChecker(bookID) + "'" +
                        " And " + KEY_CHAPTER_INDEX + " = " + chapterIndex + condition + ";");
            }
        } catch (Exception ce) {
            ce.printStackTrace();
            return result;
        }
        result = true;
        return result;
    }

    /**
     * Returns the MarkExcursion of the first live row with this exact path and MarkPlace, or -1.
     * The path is used as given, with no relative conversion.
     */
    public long selectExcursion(String absoluteFileName, String markPlace) {
        long markExcursion;
        Cursor cursor = null;
        try {
            // The literal markPlace still matches the MarkPlace column because SQLite column names
            // are case-insensitive.
            cursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
                            + " where " + KEY_DELETE_FLAG + " = 0 "
                            + " And " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(absoluteFileName) + "' and " + ("markPlace" + "='" + DBtools.dbStringChecker(markPlace)) + "';",
                    null);
            if (cursor == null) {
                return -1;
            }
            cursor.moveToFirst();
            // Index 2 is MarkExcursion by table column order. With no matching row, moveToFirst
            // leaves the cursor before the first row and getLong throws, so the catch returns -1.
            markExcursion = cursor.getLong(2);
            return markExcursion;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            close(cursor);
        }
    }

    /**
     * Moves the live bookmarks of one path to a new path. It copies them under the new name, then
     * marks the originals deleted; both paths are used exactly as given.
     */
    public void renameFile(String absolutePath, String newfileName) {
        try {
            // INSERT ... SELECT with no target column list depends on the 16 selected columns
            // lining up with the table's column order set by the upgrades. Copied rows keep their
            // LastReadTime and deleteFlag 0.
            String sql = "insert into " + MY_DATABASE_TABLE + " select '" + DBtools.dbStringChecker(newfileName) + "'" + "," + KEY_MARK_PLACE + "," + KEY_MARK_EXCURSION + "," + KEY_SECT_OFFSET + "," + KEY_READ_TIME + "," + KEY_READ_NUM + "," + KEY_PERCENTUM + "," + KEY_CHAPTER_NAME + "," + KEY_CHAPTER_INDEX + "," + KEY_NEW_UPDATE + "," + KEY_BOOK_ID + "," + KEY_LAST_READ_TIME + "," + KEY_URL + "," + KEY_OFFSET + "," + KEY_TYPE + "," + KEY_DELETE_FLAG
                    + " from " + MY_DATABASE_TABLE
                    + " where " + KEY_ABSOLUTE_FILE_NAME + " ='" + DBtools.dbStringChecker(absolutePath) + "'"
                    + " and " + KEY_DELETE_FLAG + "=0";
            db.execSQL(sql);
            String sqlRenew = "update " + MY_DATABASE_TABLE
                    + " Set " + KEY_DELETE_FLAG + " = 1 "
                    + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                    + " where " + KEY_ABSOLUTE_FILE_NAME + " = '" + DBtools.dbStringChecker(absolutePath) + "'"
                    + " and " + KEY_DELETE_FLAG + "=0";
            db.execSQL(sqlRenew);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as selectExcursion but returns SectOffset, column 3. 0 is returned for no match,
     * a null cursor or any error.
     */
    public int selectSectOffset(String absoluteFileName, String markPlace) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
                    + " where " + KEY_DELETE_FLAG + " = 0 "
                    + " And " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(absoluteFileName) + "'" + " and " + ("markPlace" + "='" + DBtools.dbStringChecker(markPlace)) + "';", null);
            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();
            return cursor.getInt(3);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            close(cursor);
        }

    }

    /**
     * Returns true when no live row of the resolved path has this SectOffset. An exception also
     * returns true, while a null cursor returns false.
     */
    public boolean noBookMark(String absoluteFileName, int sectOffset) {
        String relPath;
        Cursor cursor = null;

        try {
            if (new Clutter(absoluteFileName).isNDB()) {
                relPath = absoluteFileName;
            } else {
                relPath = StorageUtils.getRelativePath(absoluteFileName);
            }

            cursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
                    + " where " + KEY_DELETE_FLAG + " = 0 "
                    + " And " + KEY_ABSOLUTE_FILE_NAME + "='"
                    + DBtools.dbStringChecker(relPath).trim() + "'" + "  and " + ("SectOffset" + "=" + sectOffset) + ";", null);
            if (cursor == null) {
                return false;
            }
            return cursor.getCount() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            close(cursor);
        }
    }

    /**
     * PDF names go to hasPdfBookMark. Other names match on the MarkExcursion and SectOffset pair,
     * or on an offset column equal to the SectOffset argument. Errors and null cursors return
     * false.
     */
    public boolean hasBookMark(String AbsoluteFileName, long MarkExcursion, int SectOffset) {
        String relPath;
        Cursor cursor = null;

        try {
            boolean ret = false;
            // The .pdf test is made on the name as passed, before any path conversion.
            if (AbsoluteFileName.toLowerCase().endsWith(".pdf")) {
                ret = hasPdfBookMark(AbsoluteFileName, MarkExcursion, SectOffset);
            } else {
                if (new Clutter(AbsoluteFileName).isNDB()) {
                    relPath = AbsoluteFileName;
                } else {
                    relPath = StorageUtils.getRelativePath(AbsoluteFileName);
                }
                cursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
                                + " where " + KEY_DELETE_FLAG + " = 0 "
                                + " And " + KEY_ABSOLUTE_FILE_NAME
                                + "='" + DBtools.dbStringChecker(relPath).trim()
                                + "' And (("
                                + KEY_MARK_EXCURSION
                                + "=" + MarkExcursion
                                + " And " + KEY_SECT_OFFSET + " = " + SectOffset + ")"
                                + " Or (" + KEY_OFFSET + " = " + SectOffset + "))" + ";",
                        null);
                if (cursor == null) {
                    return false;
                }
                return (cursor.getCount() > 0) ? true : false;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(cursor);
        }
    }

    /**
     * PDF bookmarks are found by ChapterIndex equal to the SectOffset argument; MarkExcursion
     * plays no part here.
     */
    private boolean hasPdfBookMark(String AbsoluteFileName, long MarkExcursion, int SectOffset) {
        String relPath;
        Cursor cursor = null;

        try {
            relPath = StorageUtils.getRelativePath(AbsoluteFileName);

            cursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
                            + " where " + KEY_DELETE_FLAG + " = 0 "
                            + " And " + KEY_ABSOLUTE_FILE_NAME
                            + "='" + DBtools.dbStringChecker(relPath).trim()
                            + "' And " + KEY_CHAPTER_INDEX + " = " + SectOffset + ";",
                    null);
            if (cursor == null) {
                return false;
            }
            return (cursor.getCount() > 0) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(cursor);
        }
    }


    /**
     * 是否重复书签
     */
    public boolean isDuplicateBookMark(String AbsoluteFileName, String bookId, int chapterIndex, String chapterName, long MarkExcursion, int SectOffset, int offset) {
        // Checks for a live local bookmark at the same position. The query uses the resolved path,
        // the extension-chosen chapter name or index, and an exact offset.
        Cursor cursor = null;
        try {
            String relPath;
            if (new Clutter(AbsoluteFileName).isNDB()) {
                relPath = AbsoluteFileName;
            } else {
                relPath = StorageUtils.getRelativePath(AbsoluteFileName);
            }

            // RAR narrows by chapter name; CHM, EPUB and ZIP by chapter index; any other type by
            // path and offset alone.
            if (relPath.toLowerCase().endsWith(".rar")) {
                cursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
                                + " where " + KEY_DELETE_FLAG + " = 0 "
                                + " And (" + KEY_URL + " isNull OR " + KEY_URL + " = '')"
                                + " And " + KEY_ABSOLUTE_FILE_NAME
                                + "='" + DBtools.dbStringChecker(relPath).trim()
                                + "' And " + KEY_CHAPTER_NAME + " = '" + DBtools.dbStringChecker(chapterName) + "'"
                                + " And " + KEY_OFFSET + " =" + offset + ";",
                        null);
            } else if (relPath.toLowerCase().endsWith(".chm")
                    || relPath.toLowerCase().endsWith(".epub")
                    || relPath.toLowerCase().endsWith(".zip")) {
                cursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
                                + " where " + KEY_DELETE_FLAG + " = 0 "
                                + " And (" + KEY_URL + " isNull OR " + KEY_URL + " = '')"
                                + " And " + KEY_ABSOLUTE_FILE_NAME
                                + "='" + DBtools.dbStringChecker(relPath).trim()
                                + "' And " + KEY_CHAPTER_INDEX + " = " + chapterIndex
                                + " And " + KEY_OFFSET + "=" + offset + ";",
                        null);
            } else {
                cursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
                                + " where " + KEY_DELETE_FLAG + " = 0 "
                                + " And (" + KEY_URL + " isNull OR " + KEY_URL + " = '')"
                                + " And " + KEY_ABSOLUTE_FILE_NAME
                                + "='" + DBtools.dbStringChecker(relPath).trim()
                                + "'  and " + KEY_OFFSET + "=" + offset + ";",
                        null);
            }
            if (cursor == null) {
                return false;
            }

            return (cursor.getCount() > 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(cursor);
        }
    }

    /**
     * Hard-deletes rows at one position, including soft-deleted ones, so a re-save never leaves an
     * older row there. Called by insertBookMark before it inserts.
     */
    public void deleteBookMarkDbExist(String bookId, String absoluteFileName, int chapterIndex, String chapterName, int offset) {
        try {
            // A bookId that is empty or "0" means a local book, keyed by path; any other bookId
            // goes to the online delete.
            if (TextUtils.isEmpty(bookId) || bookId.equals("0")) {
                String relPath;
                if (new Clutter(absoluteFileName).isNDB()) {
                    relPath = absoluteFileName;
                } else {
                    relPath = StorageUtils.getRelativePath(absoluteFileName);
                }
                if (relPath.toLowerCase().endsWith(".rar")) {
                    db.execSQL("Delete" + " from " + MY_DATABASE_TABLE
                            + " where (" + KEY_URL + " isNull OR " + KEY_URL + " = '')"
                            + " And " + KEY_ABSOLUTE_FILE_NAME
                            + "='" + DBtools.dbStringChecker(relPath).trim()
                            + "' And " + KEY_CHAPTER_NAME + " = '" + DBtools.dbStringChecker(chapterName) + "'"
                            + " And " + KEY_OFFSET + " =" + offset + ";");
                } else if (relPath.toLowerCase().endsWith(".chm")
                        || relPath.toLowerCase().endsWith(".epub")
                        || relPath.toLowerCase().endsWith(".zip")
                        || relPath.toLowerCase().endsWith(".pdf")) {
                    // PDF shares the chapter-index rule in this method, while the lookup and
                    // soft-delete methods send .pdf paths to their last branch.
                    db.execSQL("Delete" + " from " + MY_DATABASE_TABLE
                            + " where (" + KEY_URL + " isNull OR " + KEY_URL + " = '')"
                            + " And " + KEY_ABSOLUTE_FILE_NAME
                            + "='" + DBtools.dbStringChecker(relPath).trim()
                            + "' And " + KEY_CHAPTER_INDEX + " = " + chapterIndex
                            + " And " + KEY_OFFSET + "=" + offset + ";");
                } else {
                    db.execSQL("Delete" + " from " + MY_DATABASE_TABLE
                            + " where (" + KEY_URL + " isNull OR " + KEY_URL + " = '')"
                            + " And " + KEY_ABSOLUTE_FILE_NAME
                            + "='" + DBtools.dbStringChecker(relPath).trim()
                            + "'  and " + KEY_OFFSET + "=" + offset + ";");
                }
            } else {
                deleteBookMarkDbRecord(bookId, chapterIndex, offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否存在重复的书签
     */
    public boolean isDuplicateBookMark(String bookId, int chapterIndex, String chapterName, long MarkExcursion, int SectOffset, int offset) {
        Cursor cursor = null;
        try {
            // The online counterpart of the duplicate check: live rows with a non-empty url, the
            // trimmed bookId, chapterIndex and an exact offset.
            cursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
                            + " where " + KEY_DELETE_FLAG + " = 0 "
                            + " And (Not " + KEY_URL + " isNull) And " + KEY_URL + " <> ''"
                            + " And " + KEY_BOOK_ID + " = '" + DBtools.dbStringChecker(bookId).trim() + "' "
                            + " and " + KEY_CHAPTER_INDEX + " = " + chapterIndex
                            + " And " + KEY_OFFSET + "=" + offset + ";",
                    null);
            if (cursor == null) {
                return false;
            }

            return (cursor.getCount() > 0) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(cursor);
        }
    }

    /**
     * 删除在线书籍的书签记录
     */
    public void deleteBookMarkDbRecord(String bookId, int chapterIndex, int offset) {
        try {
            // Hard-deletes online rows whose BookID, ChapterIndex and offset all match, whatever
            // their deleteFlag.
            db.execSQL("Delete" + " from " + MY_DATABASE_TABLE
                    + " where (Not " + KEY_URL + " isNull) And " + KEY_URL + " <> ''"
                    + " And " + KEY_BOOK_ID + " = '" + DBtools.dbStringChecker(bookId).trim()
                    + "'  and " + KEY_CHAPTER_INDEX + " = " + chapterIndex
                    + " And " + KEY_OFFSET + "=" + offset + ";"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有书签记录
     *
     * @return 按文件名排序的游标
     */
    public Cursor selectAllBookMarkUnSync() {
        try {
            // Returns every row, soft-deleted ones included, sorted by path. Returns null if the
            // query throws.
            return db.rawQuery("SELECT * FROM " + MY_DATABASE_TABLE + " Order By " + KEY_ABSOLUTE_FILE_NAME, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 批量将书签同步状态标志为-1
     *
     * @param listMarkPlace 书籍路径列表
     * @return true:成功  false:失败
     */
    public boolean updateSyncStatus(ArrayList<String> listMarkPlace) {
        // An empty or null list returns false without touching the database.
        if (db == null) {
            return false;
        }
        if (listMarkPlace == null || listMarkPlace.size() == 0) {
            return false;
        }

        try {
            // The updates run in one transaction. endTransaction in finally ends it on every path,
            // and setTransactionSuccessful commits it. changeUpdateState catches its own errors
            // and this loop ignores its false return, so rows that succeed are committed even if
            // others failed.
            db.beginTransaction();
            for (int i = 0; i < listMarkPlace.size(); i++) {
                changeUpdateState(listMarkPlace.get(i));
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
     * 将书签同步状态标志为-1
     *
     * @param absoluteFileName 书籍路径
     * @return 返回是否修改成功
     */
    public boolean changeUpdateState(String absoluteFileName) {
        if (db == null) {
            return false;
        }
        try {
            String relPath;
            // The path is resolved the same way as insertBookMark, but not trimmed. Every row for
            // it, including soft-deleted ones and online rows stored under that path, gets
            // NewUpDate -1.
            if (new Clutter(absoluteFileName).isNDB()) {
                relPath = absoluteFileName;
            } else {
                relPath = StorageUtils.getRelativePath(absoluteFileName);
            }
            String tempSql = "update " + MY_DATABASE_TABLE
                    + " set " + KEY_NEW_UPDATE + "=-1"
                    + " where " + KEY_ABSOLUTE_FILE_NAME
                    + "='" + DBtools.dbStringChecker(relPath) + "';";
            db.execSQL(tempSql);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 获取书签数据库名称
     *
     * @return 数据库名称
     */
    public static String getDataBaseName() {
        // Static accessor; it needs no open database.
        return BOOKMARK_DATABASE_NAME;
    }

    /**
     * 获取表名
     *
     * @return 返回的是表名
     */
    public static String getBookmarkTableName() {
        return MY_DATABASE_TABLE;
    }

    /**
     * Returns one BookID per live online bookmark row, sorted, so a book with three bookmarks
     * appears three times. Gives null for a null db, no rows, or an error; it never returns an
     * empty list.
     */
    public ArrayList<String> getBookIdList() {
        if (db == null) {
            return null;
        }
        Cursor cursorIds = null;
        ArrayList<String> bookIdList = null;
        try {
            String sql = " Select " + KEY_BOOK_ID + " from " + MY_DATABASE_TABLE + " WHERE "
                    + KEY_DELETE_FLAG + " = 0 "
                    + "And ((not (" + KEY_URL + " isNull)) And (" + KEY_URL + " <> ''))"
                    + " Order By " + KEY_BOOK_ID;
            cursorIds = db.rawQuery(sql, null);
            if (cursorIds != null && cursorIds.getCount() > 0) {
                bookIdList = new ArrayList<String>();
                cursorIds.moveToFirst();
                for (int i = 0; i < cursorIds.getCount(); i++) {
                    bookIdList.add(cursorIds.getString(0));
                    cursorIds.moveToNext();
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            close(cursorIds);
        }
        return bookIdList;
    }

    /**
     * 取得网络书籍的书签
     */
    public ArrayList<String> getOnlineBookMarkList() {
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        ArrayList<String> markList = null;
        try {
            // Each entry joins BookID, ChapterIndex and MarkPlace with no separator: BookID b7,
            // ChapterIndex 12 and MarkPlace p become dbStringChecker("b7") + "12" +
            // dbStringChecker("p"). Like getBookIdList, it returns null instead of an empty list.
            cursor = db.rawQuery(" Select " + KEY_BOOK_ID + ", " + KEY_CHAPTER_INDEX + ", " + KEY_MARK_PLACE + " from " + MY_DATABASE_TABLE + " WHERE "
                            + KEY_DELETE_FLAG + " = 0 And ((not (" + KEY_URL + " isNull)) And (" + KEY_URL + " <> '')) Order By " + KEY_BOOK_ID,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                markList = new ArrayList<String>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    markList.add(DBtools.dbStringChecker(cursor.getString(0)) + cursor.getInt(1) + DBtools.dbStringChecker(cursor.getString(2)));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(cursor);
        }
        return markList;
    }

    /**
     * 根据BOOKID取得该本书的书签信息
     */
    public Cursor selectBookMarkByBookId(String bookId) {
        if (db == null) {
            return null;
        }
        Cursor cursorIds = null;
        try {
            // Matches on the trimmed BookID alone, with no url test, so local and online rows with
            // that BookID both come back.
            cursorIds = db.rawQuery(" SELECT * FROM " + MY_DATABASE_TABLE
                            + " where " + KEY_DELETE_FLAG + " = 0"
                            + " And " + KEY_BOOK_ID + " = '" + DBtools.dbStringChecker(bookId).trim() + "' ;",
                    null);
        } catch (Exception e) {
            e.printStackTrace();
            return cursorIds;
        }
        return cursorIds;
    }

    /**
     * Soft-deletes every row of the resolved path, whatever its url; the two-argument
     * deleteBookMark keeps local and online rows apart.
     */
    public boolean deleteBookMark(String absoluteFileName) {
        try {
            String relPath;
            if (new Clutter(absoluteFileName).isNDB()) {
                relPath = absoluteFileName;
            } else {
                relPath = StorageUtils.getRelativePath(absoluteFileName);
            }
            db.execSQL("Update " + MY_DATABASE_TABLE
                    + " Set " + KEY_DELETE_FLAG + " = 1 "
                    + " , " + KEY_LAST_READ_TIME + " = datetime('now', 'localtime') "
                    + " where " + KEY_ABSOLUTE_FILE_NAME + "='" + DBtools.dbStringChecker(relPath).trim() + "';");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * False both before any constructor has opened the database and after close().
     */
    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void deleteDbWebBookMark(String title, String bookID) {
        if (db == null) {
            return;
        }
        try {
            // Hard-deletes db_web_book rows for this BookID only; the title is not part of the
            // match.
            db.execSQL("Delete" + " from " + MY_DATABASE_TABLE
                    + " where " + KEY_BOOK_ID + " = '" + DBtools.dbStringChecker(bookID) + "'"
                    + " and " + KEY_URL + " like 'db_web_book%';"
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
