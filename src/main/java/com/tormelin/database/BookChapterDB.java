/*
 * Stores per-book reading data in one private SQLite database with four tables: saved chapter
 * positions, per-chapter split state and split count, online book-info rows, and an isHint value
 * per file and book id. The constructor opens the database and creates any missing table. Most
 * methods then build SQL text from their arguments, run it on the shared db handle, and turn
 * exceptions into false, -1, 0 or null. Every table is keyed by AbsoluteFileName, so renameFile
 * and rename change that column in all four tables inside one transaction. Setting a chapter's
 * split state to 2 also removes its book-info row when that row's chapter index is -1, and methods
 * that return a Cursor leave closing it to the caller.
 */
package com.tormelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.ApplicationInit;
import com.tormelin.common.db.DBtools;

/**
 * 数据库访问,小说书签
 * 创建数据库(CHAPTER_DATABASE_NAME)、表(MY_DATABASE_TABLE)
 * 增加着色表 (BOOK_ROISHINT_TABLE)
 */
public class BookChapterDB {
    /**
     * Prefixed with DatabaseConfig.prefix, which is read once from AdaptConfig when that class
     * loads.
     */
    private final String CHAPTER_DATABASE_NAME = DatabaseConfig.prefix + "myChapterDB"; // 章节Database名
    private final String MY_DATABASE_TABLE = "chapter"; // 章节表
    private final String CHAPTER_SPLIT_STATE = "chaptersplitstate"; // 分章状态表
    private final String BOOK_RECOGNIZE_TABLE = "book_info_online";
    private final String BOOK_ROISHINT_TABLE = "ro_book_is_hint"; // 书着色状态表
    /**
     * Shared scratch buffer for insertChapter and duplicateChapter. Each of them clears it before
     * building its statement, so calls on the same instance must not overlap.
     */
    private StringBuffer sqlBuffer = new StringBuffer(1024); // 操作数据库缓存区
    private SQLiteDatabase db; // 数据库操作对象
    // 表结构
    // CREATE TABLE IF NOT EXISTS chapter (
    // AbsoluteFileName VARCHAR, 绝对文件名
    // MarkPlace VARCHAR, 书签(名称)
    // MarkExcursion long, 章节内容ofset
    // SectOffset int,
    // ChapterName VARCHAR, 章节名
    // Percentum int 阅读进度
    // );
    private boolean beginTransaction = false;

    /**
     * Opens or creates the chapter database and its tables.
     */
    public BookChapterDB() {
        // Exceptions are swallowed, so db stays null if it could not be opened; the null checks in
        // the methods cover that case.
        try {
            // Uses the static ApplicationInit.baseContext, so that must be set before the first
            // instance is built; MODE_PRIVATE keeps the file in the app's own storage.
            db = ApplicationInit.baseContext.openOrCreateDatabase(
                    CHAPTER_DATABASE_NAME, Context.MODE_PRIVATE, null);
            // Column order matters because readers fetch by position: selectExcursion reads
            // MarkExcursion as index 2 and selectSectOffset reads SectOffset as index 3.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + MY_DATABASE_TABLE
                    + " (AbsoluteFileName VARCHAR, MarkPlace VARCHAR,"
                    + "MarkExcursion long,"
                    + "SectOffset int,"
                    + "ChapterName VARCHAR,"
                    + "Percentum int" + ");");
            // The split-state getters read State as index 2 and SplitNum as index 3.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CHAPTER_SPLIT_STATE
                    + " (AbsoluteFileName VARCHAR,"
                    + "ChapterName VARCHAR,"
                    + "State int,"
                    + "SplitNum int"
                    + ");");
            // The split-state methods read chapterindex as column 4 of this table.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + BOOK_RECOGNIZE_TABLE
                    + " (AbsoluteFileName VARCHAR,"
                    + "ChapterName VARCHAR,"
                    + "bookid VARCHAR,"
                    + "bookname VARCHAR,"
                    + "chapterindex int"
                    + ");");
            // getRoIsHint reads isHint as column 2; the two Reserved columns are never written in
            // this class.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + BOOK_ROISHINT_TABLE
                    + " (AbsoluteFileName VARCHAR,"
                    + "bookid VARCHAR,"
                    + "isHint int,"
                    + "Reserved_1 int,"
                    + "Reserved_2 VARCHAR"
                    + ");");
            // Schema setup relies only on CREATE TABLE IF NOT EXISTS, so a table that already
            // exists keeps its old columns.
            db.setVersion(0);
        } catch (Exception e) {
        }
    }

    /**
     * False only when the constructor failed to open the database; a closed but non-null handle
     * still reports true.
     */
    public boolean isDbEnable() {
        if (db == null) {
            return false;
        }
        return true;
    }

    /**
     * The flag makes a second begin a no-op, so one endTransaction closes the whole span. If a
     * caller has already begun one, renameFile and rename end it in their finally blocks.
     */
    public void beginTransaction() {
        if (db != null && !beginTransaction) {
            db.beginTransaction();
            beginTransaction = true;
        }
    }

    public void endTransaction() {
        if (db != null && beginTransaction) {
            db.endTransaction();
            beginTransaction = false;
        }
    }

    /**
     * Only marks the open transaction; the commit happens in endTransaction, which rolls back when
     * this was not called first.
     */
    public void setTransactionSuccessful() {
        if (db != null && beginTransaction) {
            db.setTransactionSuccessful();
        }
    }

    /**
     * 更新着色状态表
     * @param filename
     * @param bookid
     * @param state
     * @return 成功返回true
     */
    public boolean upDateRoIsHint(String filename, String bookid, int state) {
        if (db == null) {
            return false;
        }
        try {
            // Returns true even when no row matches, so a missing pair must be created with
            // insertRoIsHint. SQLite column names ignore case, so bookId refers to the bookid
            // column.
            db.execSQL("update " + BOOK_ROISHINT_TABLE
                    + " set isHint=" + state +
                    " where " + "AbsoluteFileName" + "="
                    + "'" + DBtools.dbStringChecker(filename) + "'"
                    + " and " + "bookId" + "="
                    + "'" + DBtools.dbStringChecker(bookid) + "'" + ";");
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 插入一条着色数据
     * @param filename
     * @param bookid
     * @param state
     * @return 成功返回true
     */
    public boolean insertRoIsHint(String filename, String bookid, int state) {
        if (db == null) {
            return false;
        }
        try {
            // state is written quoted, but the column's int type makes SQLite store it as an
            // integer, which is what the isHint=1 filter in getRoIsHint compares against.
            db.execSQL("insert into " + BOOK_ROISHINT_TABLE
                    + "(" + "AbsoluteFileName"
                    + "," + "bookId" + ","
                    + "isHint" + ")"
                    + "values('" + DBtools.dbStringChecker(filename) + "','"
                    + DBtools.dbStringChecker(bookid) + "','" + state + "');");
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 获取一条着色数据
     * @param filename
     * @param bookid
     * @return 着色状态，没有则返回-1
     */
    public int getRoIsHint(String filename, String bookid) {
        if (db == null) {
            return -1;
        }
        int result = -1;
        Cursor c = null;
        try {
            // The filename argument does not enter this query, and only rows with isHint=1 match,
            // so the result is 1 or -1. A pair stored with isHint 0 reads back as -1, the same as
            // a missing row.
            c = db.rawQuery("select * from " + BOOK_ROISHINT_TABLE
                    + " where isHint=1 and bookId=" + "'" + DBtools.dbStringChecker(bookid) + "';", null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Column 2 is isHint; when several rows match, the first one returned is used.
                result = c.getInt(2);
            }
        } catch (Exception e) {
            return -1;
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }

    public boolean upDateChapterSplitState(String filename,
                                           String chaptername, int state, int splitNum) {
        if (db == null) {
            return false;
        }
        try {
            // Updates every row for the file and chapter pair and returns true even when none
            // exists.
            db.execSQL("update " + CHAPTER_SPLIT_STATE
                    + " set State=" + state +
                    " where " + "AbsoluteFileName" + "="
                    + "'" + DBtools.dbStringChecker(filename) + "'"
                    + " and " + "ChapterName" + "="
                    + "'" + DBtools.dbStringChecker(chaptername) + "'" + ";");
            // Only state 1 records the split count; other states leave SplitNum as it was.
            if (state == 1) {
                db.execSQL("update " + CHAPTER_SPLIT_STATE
                        + " set SplitNum=" + splitNum +
                        " where " + "AbsoluteFileName" + "="
                        + "'" + DBtools.dbStringChecker(filename) + "'"
                        + " and " + "ChapterName" + "="
                        + "'" + DBtools.dbStringChecker(chaptername) + "'" + ";");
            }
            // Reaching state 2 drops the chapter's book-info row if its chapterindex (column 4) is
            // -1. The inner try keeps a failure here from changing the true result.
            if (state == 2) {
                Cursor cursor = null;
                try {
                    cursor = selectBookInfo(filename, chaptername);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        if (cursor.getInt(4) == -1) {
                            deleteBookInfo(filename, chaptername);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public int getChapterSplitNum(String filename, String chaptername) {
        // Unlike most methods, this one reads db without a null check, so it needs a successfully
        // opened database. It returns SplitNum (column 3) of the first matching row, or -1 when
        // there is none.
        Cursor mCursor = db.rawQuery("select * from "
                + CHAPTER_SPLIT_STATE + " where "
                + "AbsoluteFileName" + "="
                + "'" + DBtools.dbStringChecker(filename) + "'"
                + " and " + "ChapterName" + "="
                + "'" + DBtools.dbStringChecker(chaptername) + "'" + ";", null);
        if (mCursor != null) {
            int value = mCursor.moveToFirst() ? mCursor.getInt(3) : -1;
            mCursor.close();
            return value;
        }
        return -1;
    }

    public int getChapterSplitState(String filename, String chaptername) {
        int result = -1;
        Cursor mCursor = null;
        try {
            // There is no null check on db here either, but any exception, including that one, is
            // printed and -1 is returned.
            mCursor = db.rawQuery("select * from "
                    + CHAPTER_SPLIT_STATE + " where "
                    + "AbsoluteFileName" + "="
                    + "'" + DBtools.dbStringChecker(filename) + "'"
                    + " and " + "ChapterName" + "="
                    + "'" + DBtools.dbStringChecker(chaptername) + "'" + ";", null);
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                // Column 2 is State; -1 means there is no row for the pair.
                result = mCursor.getInt(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != mCursor) {
                mCursor.close();
            }
        }
        return result;
    }

    public boolean insertChapterSplitState(String filename,
                                           String chaptername, int state) {
        if (db == null) {
            return false;
        }
        try {
            // Inserts without checking for an existing row, so calling it twice adds a duplicate
            // and the getters then read whichever row comes first. SplitNum stays null until
            // upDateChapterSplitState runs with state 1.
            db.execSQL("insert into " + CHAPTER_SPLIT_STATE
                    + "(" + "AbsoluteFileName"
                    + "," + "ChapterName" + ","
                    + "State" + ")"
                    + "values('" + DBtools.dbStringChecker(filename) + "','"
                    + DBtools.dbStringChecker(chaptername) + "','" + state + "');");
            // Same state-2 cleanup as in upDateChapterSplitState, but a failure here reaches the
            // outer catch and returns false even though the insert already ran.
            if (state == 2) {
                Cursor c = selectBookInfo(filename, chaptername);
                if (c != null) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        if (c.getInt(4) == -1) {
                            c.close();
                            deleteBookInfo(filename, chaptername);
                        }
                    }
                    c.close();
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 新增一个章节，插入成功则返回true, 反之返回false
     */
    public boolean insertChapter(String filename, String place, long excursion,
                                 int sectOffset, String chaptername, int percentum) {
        if (db == null) {
            return false;
        }
        try {
            // Clears what the previous statement left in the shared buffer.
            sqlBuffer.delete(0, sqlBuffer.length());
            sqlBuffer.append("insert into ");
            sqlBuffer.append(MY_DATABASE_TABLE);
            sqlBuffer
                    .append("(AbsoluteFileName, MarkPlace,MarkExcursion,SectOffset,Percentum,ChapterName)");
            sqlBuffer.append("values('");
            sqlBuffer.append(DBtools.dbStringChecker(filename));
            sqlBuffer.append("','");
            sqlBuffer.append(DBtools.dbStringChecker(place));
            sqlBuffer.append("',");
            sqlBuffer.append(excursion);
            sqlBuffer.append(",");
            sqlBuffer.append(sectOffset);
            sqlBuffer.append(",");
            sqlBuffer.append(percentum);
            sqlBuffer.append(",'");
            sqlBuffer.append(DBtools.dbStringChecker(chaptername));
            sqlBuffer.append("');");
            db.execSQL(sqlBuffer.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 判断一个章节是否已经是书签，避免重复插入
    public boolean duplicateChapter(String filename, long MarkExcursion) {
        if (db == null) {
            return false;
        }
        Cursor mCursor = null;
        boolean ishas = false; // 默认没有相同的
        try {
            // A duplicate is any row with the same file and exactly the same MarkExcursion;
            // chapter name and mark text are not compared.
            sqlBuffer.delete(0, sqlBuffer.length());
            sqlBuffer.append("select * from ");
            sqlBuffer.append(MY_DATABASE_TABLE);
            sqlBuffer.append(" where AbsoluteFileName='");
            sqlBuffer.append(DBtools.dbStringChecker(filename));
            sqlBuffer.append("' And MarkExcursion = ");
            sqlBuffer.append(MarkExcursion);
            sqlBuffer.append(";");
            mCursor = db.rawQuery(sqlBuffer.toString(), null);
            if (mCursor != null && mCursor.getCount() > 0) {
                ishas = true;
            }
        } catch (Exception e) {
            // On error the method reports false, meaning no duplicate.
            e.printStackTrace();
        } finally {
            try {
                if (mCursor != null) {
                    mCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ishas;
    }

    // 删除一则小说章节关联
    public boolean deleteChapter(String filename) {
        if (db == null) {
            return false;
        }
        try {
            // Removes every saved position for the file; split-state, book-info and isHint rows
            // are kept.
            db.execSQL("delete "
                    + " from "
                    + MY_DATABASE_TABLE + " where "
                    + "AbsoluteFileName" + "="
                    + "'" + DBtools.dbStringChecker(filename) + "'" + ";");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean deleteChapterState(String filename) {
        if (db == null) {
            return false;
        }
        try {
            // Clears all split-state rows of the file and leaves the other tables alone.
            db.execSQL("delete "
                    + " from "
                    + CHAPTER_SPLIT_STATE + " where "
                    + "AbsoluteFileName" + "="
                    + "'" + DBtools.dbStringChecker(filename) + "'" + ";");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean deleteChapter(String filename, String chaptername) {
        if (db == null) {
            return false;
        }
        try {
            // A null chaptername widens the delete to every row of the file, the same as
            // deleteChapter(String).
            if (chaptername != null) {
                db.execSQL("delete "
                        + " from "
                        + MY_DATABASE_TABLE + " where "
                        + "AbsoluteFileName" + "="
                        + "'" + DBtools.dbStringChecker(filename) + "'"
                        + " and " + "ChapterName" + "="
                        + "'" + DBtools.dbStringChecker(chaptername) + "'" + ";");
            } else {
                db.execSQL("delete "
                        + " from "
                        + MY_DATABASE_TABLE + " where "
                        + "AbsoluteFileName" + "="
                        + "'" + DBtools.dbStringChecker(filename) + "'" + ";");
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 查询所有数据
    public Cursor selectAllRows() {
        try {
            // The caller owns the cursor and must close it. A null db throws inside the try, so
            // the result is then null.
            Cursor c = db.rawQuery("SELECT * FROM " + MY_DATABASE_TABLE,
                    null);
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean deleteAllChapter() {
        try {
            // Wipes the whole chapter table; with a null db the exception is caught and false is
            // returned.
            db.execSQL("delete " + " from " + MY_DATABASE_TABLE + ";");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean noHistory(String filename) {
        // Without a database the file counts as having no history, but a failing query returns
        // false.
        if (db == null) {
            return true;
        }
        Cursor mCursor = null;
        try {
            mCursor = db.rawQuery(
                    "select * from " + MY_DATABASE_TABLE + " where "
                            + "AbsoluteFileName" + "="
                            + "'" + DBtools.dbStringChecker(filename) + "'" + ";", null);

            // For example, a file with two saved rows gives a count of 2, so the result is false.
            return mCursor.getCount() == 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    public void close() {
        // Errors from close are printed, not thrown. The db field is kept, so isDbEnable still
        // returns true afterwards.
        if (db != null && db.isOpen()) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取章节
     *
     * @param filename
     *
     * @return 书签Cursor
     */
    public Cursor selectChapter(String filename) {
        // A null chapter name makes the query match every row of the file.
        return selectChapter(filename, null);
    }

    public Cursor selectChapter(String filename, String chaptername) {
        if (db == null) {
            return null;
        }
        try {
            // There is no ORDER BY, so row order is whatever SQLite returns; the caller must close
            // the cursor.
            String sqls = "select * from " + MY_DATABASE_TABLE + " where "
                    + "AbsoluteFileName" + "="
                    + "'" + DBtools.dbStringChecker(filename) + "'";
            if (chaptername != null) {
                sqls = sqls + "and " + "ChapterName"
                        + "=" + "'"
                        + DBtools.dbStringChecker(chaptername) + "'";
            }
            return db.rawQuery(sqls, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public long selectExcursion(String filename) {
        // Reads db without a null check. Returns MarkExcursion (column 2) of the first row for the
        // file, or -1 when there is none; the int -1 is widened to long.
        Cursor mCursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
                + " where " + "AbsoluteFileName" + "=" + "'"
                + DBtools.dbStringChecker(filename) + "'" + ";", null);
        if (mCursor != null) {
            Long value = mCursor.moveToFirst() ? mCursor.getLong(2) : -1;
            mCursor.close();
            return value;
        }
        return -1;
    }

    public int selectSectOffset(String filename) {
        // Returns SectOffset (column 3) of the first row, or 0 when there is none, so a stored
        // offset of 0 and a missing row look the same.
        Cursor mCursor = db.rawQuery("select * from " + MY_DATABASE_TABLE
                + " where " + "AbsoluteFileName" + "=" + "'"
                + DBtools.dbStringChecker(filename) + "'" + ";", null);
        if (mCursor != null) {
            int value = mCursor.moveToFirst() ? mCursor.getInt(3) : 0;
            mCursor.close();
            return value;
        }
        return 0;
    }

    public boolean insertBookInfoOnline(String filename, String chaptername,
                                        String bookid, String bookname, int chapterIndex) {
        if (db == null) {
            return false;
        }
        try {
            // chapterIndex is written unquoted. A row stored with -1 is removed when the chapter's
            // split state becomes 2.
            db.execSQL("insert into " + BOOK_RECOGNIZE_TABLE
                    + "(" + "AbsoluteFileName"
                    + "," + "ChapterName" + ","
                    + "bookid" + ","
                    + "bookname" + "," + "chapterindex"
                    + ")" + "values('" + DBtools.dbStringChecker(filename) + "','"
                    + DBtools.dbStringChecker(chaptername) + "','"
                    + DBtools.dbStringChecker(bookid) + "','" + DBtools.dbStringChecker(bookname) + "'," + chapterIndex
                    + ");");
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * The split-state methods call this and close the cursor themselves; any other caller must
     * close it.
     */
    public Cursor selectBookInfo(String filename, String chaptername) {
        if (db == null) {
            return null;
        }
        try {
            String sqls = "select * from " + BOOK_RECOGNIZE_TABLE
                    + " where " + "AbsoluteFileName" + "=" + "'"
                    + DBtools.dbStringChecker(filename) + "'";
            if (chaptername != null) {
                sqls = sqls + "and " + "ChapterName" + "=" + "'"
                        + DBtools.dbStringChecker(chaptername) + "'";
            }
            return db.rawQuery(sqls, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean deleteBookInfo(String filename, String chaptername) {
        if (db == null) {
            return false;
        }
        try {
            // A null chaptername deletes every book-info row of the file.
            if (chaptername != null) {
                db.execSQL("delete "
                        + " from "
                        + BOOK_RECOGNIZE_TABLE + " where "
                        + "AbsoluteFileName" + "="
                        + "'" + DBtools.dbStringChecker(filename) + "'"
                        + " and " + "ChapterName" + "="
                        + "'" + DBtools.dbStringChecker(chaptername) + "'" + ";");
            } else {
                db.execSQL("delete " + " from " + BOOK_RECOGNIZE_TABLE
                        + " where " + "AbsoluteFileName" + "=" + "'"
                        + DBtools.dbStringChecker(filename) + "'"
                        + ";");
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 更新表数据
     *
     * @param oldFileName
     * @param newFileName
     */
    public void renameFile(String oldFileName, String newFileName) {
        // Does nothing on a missing or closed database and reports no result; rename returns a
        // boolean instead.
        if (db == null || !db.isOpen())
            return;

        try {
            beginTransaction();

            // The first two updates quote checked text into the SQL, and the last two pass the
            // names as bound arguments.
            String sql = "update chapter set AbsoluteFileName='" + DBtools.dbStringChecker(newFileName)
                    + "'where AbsoluteFileName ='" + DBtools.dbStringChecker(oldFileName) + "'";
            db.execSQL(sql);

            sql = "update chaptersplitstate set AbsoluteFileName='" + DBtools.dbStringChecker(newFileName)
                    + "'where AbsoluteFileName ='" + DBtools.dbStringChecker(oldFileName) + "'";
            db.execSQL(sql);

            db.execSQL("update " + BOOK_RECOGNIZE_TABLE + " set AbsoluteFileName=? where AbsoluteFileName=?",
                    new Object[]{newFileName, oldFileName});
            db.execSQL("update " + BOOK_ROISHINT_TABLE + " set AbsoluteFileName=? where AbsoluteFileName=?",
                    new Object[]{newFileName, oldFileName});

            // This is reached only if all updates succeed; otherwise ending the transaction rolls
            // them all back.
            setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Always ends the transaction, committing only if setTransactionSuccessful ran.
            endTransaction();
        }

    }

    /**
     * 更新表数据
     * @param oldPath
     * @param newPath
     * @return 成功返回true
     */
    public boolean rename(String oldPath, String newPath) {
        // One ContentValues sets the new path in every table, and each update binds oldPath as its
        // where argument.
        ContentValues values = new ContentValues();
        values.put("AbsoluteFileName", newPath);
        boolean result = true;

        try {
            beginTransaction();

            // With a null db this throws, the exception is caught, and the method returns false;
            // beginTransaction and endTransaction skip a null db.
            db.update(MY_DATABASE_TABLE, values, "AbsoluteFileName=?", new String[]{oldPath});

            db.update(CHAPTER_SPLIT_STATE, values, "AbsoluteFileName=?", new String[]{oldPath});

            db.update(BOOK_RECOGNIZE_TABLE, values, "AbsoluteFileName=?", new String[]{oldPath});

            db.update(BOOK_ROISHINT_TABLE, values, "AbsoluteFileName=?", new String[]{oldPath});

            // All tables are renamed together or not at all.
            setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            endTransaction();
        }

        // Also true when no row held oldPath, since the updated row counts are not checked.
        return result;

    }

}
