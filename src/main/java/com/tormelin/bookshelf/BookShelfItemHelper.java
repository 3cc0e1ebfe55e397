/*
 * Keeps the bookshelf table of books and folders in step with in-memory caches keyed by absolute
 * path: a flag cache, a create-time cache, a second flag cache holding only paths that
 * CDLUtil.isNDL accepts, and a path-to-bookId map. initBookShelfItemCache loads every stored row
 * into these caches. Readers check a cache first, fall back to a one-row database lookup and write
 * the result back into the cache. Writers build records through newBookShelfItem, store them, then
 * call putFileItemFlag so the caches follow. Several writers lock on the shared database helper
 * object, and the batch writers wrap their rows in one SQLite transaction.
 */
package com.tormelin.bookshelf;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.cdl.CdlFile;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.database.BookShelfItemDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.Utils;
import com.tormelin.util.install.InstallHelp;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BookShelfItemHelper {
    public static final String TAG_BOOKSHELF_ITEM_COUNT = "bookshelf_item_count";
    public static final String TAG_BOOKSHELF_ITEM_INIT = "bookshelf_item_init";
    public static final int VERSION_BY_FOLDER_NEW_FLAG = 5;

    /**
     * Shared database helper. The synchronized blocks in this class also use it as their lock
     * object, so it must stay the same instance for those blocks to exclude one another.
     */
    private static BookShelfItemDB bookShelfItemDBHelper = DataBaseManager.getBookShelfItemDB();
    /**
     * Default book names, read from resources once when the class loads. isBuiltinBook compares
     * each item's fileName against these entries.
     */
    private static String[] bookNames = ApplicationInit.baseContext.getResources().getStringArray(R.array.default_books_name);
    /**
     * 保存在线小说位置信息，key为文件路径，value为BookID
     */
    private static HashMap<String, String> onlineNovelMap = new HashMap<String, String>();
    /**
     * Holds flags only for paths that CDLUtil.isNDL accepts. putFileItemFlag and
     * setBookShelfItemNewFlagByBookId fill it; deleteBookShelfItem, removeOnLineCover,
     * updateBookShelfItem and clear remove entries from it.
     */
    private static Hashtable<String, ItemFlag> fileItemOnLineCache = new Hashtable<String, ItemFlag>();

    /**
     * Create time in milliseconds per path. A lookup that finds no entry and no database row
     * returns 0 to the caller.
     */
    private static Hashtable<String, Long> fileItemCreateTimeCache = new Hashtable<String, Long>();

    /**
     * Returns the live map, not a copy, so changes a caller makes are seen by getBookIDbyFilePath.
     */
    public static HashMap<String, String> getOnlineNovelMap() {
        return onlineNovelMap;
    }

    /**
     * Empties the flag and create-time caches, then reloads them from every stored row.
     * onlineNovelMap is only added to here, never cleared, so stale entries from before the reload
     * remain.
     */
    public static void initBookShelfItemCache() {
        if (fileItemFlagCache == null) {
            fileItemFlagCache = new Hashtable<String, ItemFlag>();
        } else {
            fileItemFlagCache.clear();
        }

        if (fileItemCreateTimeCache == null) {
            fileItemCreateTimeCache = new Hashtable<String, Long>();
        } else {
            fileItemCreateTimeCache.clear();
        }

        // When the query gives null or no rows, the caches stay empty after the clears above.
        ArrayList<BookShelfItem> items = bookShelfItemDBHelper.getBookShelfItems();
        if (items == null || items.isEmpty())
            return;

        for (BookShelfItem item : items) {
            putFileItemFlag(item.absolutePath, item.flag);
            fileItemCreateTimeCache.put(item.absolutePath, item.createTime);
            // Rows with an empty bookId still get their flag and create time cached, but are kept
            // out of onlineNovelMap, so getBookIDbyFilePath later tries the database and the file
            // for them.
            if (item == null || TextUtils.isEmpty(item.bookId)) {
                continue;
            }
            onlineNovelMap.put(item.absolutePath, item.bookId);
        }
    }

    /**
     * Accepts existing directories unless their absolute path starts with one of the
     * bookShelfFilter resource entries, resolved through StorageUtils. The test is a plain string
     * prefix, so an excluded "/x/a" also rejects "/x/a/sub" and "/x/abc".
     */
    public static FileFilter directoryFilter = new FileFilter() {

        private String[] bookShelfFilter = ApplicationInit.baseContext.getResources().getStringArray(R.array.bookShelfFilter);

        public boolean accept(File paramFile) {
            boolean result = paramFile != null && paramFile.exists() && paramFile.isDirectory();
            if (result) {
                for (String name : bookShelfFilter) {
                    // Each excluded entry is resolved again on every call, because the filter
                    // stores only the raw resource strings.
                    if (paramFile.getAbsolutePath().startsWith(StorageUtils.getAbsolutePathIgnoreExist(name))) {
                        return false;
                    }
                }
            }
            return result;
        }

    };

    /**
     * Accepts a file when its lowercased name ends with any list_file entry. Entries are compared
     * as written, so only lowercase entries can match. The file's existence and whether it is a
     * directory are not checked.
     */
    public static FileFilter fileFilter = new FileFilter() {

        private String[] listFile = ApplicationInit.baseContext.getResources().getStringArray(R.array.list_file);

        public boolean accept(File paramFile) {
            String name = paramFile.getName().toLowerCase();
            boolean result = false;
            for (String extFile : listFile) {
                if (name.endsWith(extFile)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

    };

    /**
     * Resolves a bookId in three steps, caching what each step finds: the memory map; for an
     * unmapped path ending in "ndl" (any case), the stored row's bookId; and, if the value is
     * still empty and CDLUtil.isNDL accepts the path, the bookId from the parsed file. A path that
     * no step resolves gives null.
     */
    public static String getBookIDbyFilePath(String filePath) {
        if (onlineNovelMap == null) {
            return "";
        }
        // A row found here is cached even when its bookId is empty. The empty value still lets the
        // parse step below run.
        if (!onlineNovelMap.containsKey(filePath) && filePath.toLowerCase().endsWith("ndl")) {
            BookShelfItem bookShelfItem = bookShelfItemDBHelper.getBookShelfItem(filePath);
            if (bookShelfItem != null) {
                onlineNovelMap.put(filePath, bookShelfItem.bookId);
            }
        }

        // 内存中没有BookID时，从ndl文件中解析
        if (TextUtils.isEmpty(onlineNovelMap.get(filePath)) && CDLUtil.isNDL(filePath)) {
            CdlFile file = CDLUtil.parseNDL(filePath);
            if (file != null) {
                onlineNovelMap.put(filePath, file.getBookId());
            }
        }

        // May be null, or a cover path put in the map by the forceBookShelfItemFlagNone overloads.
        return onlineNovelMap.get(filePath);
    }

    public static final void removeOnlineItem(String filePath) {
        onlineNovelMap.remove(filePath);
    }

    /**
     * Lowercases before hashing, so "/A/b.txt" and "/a/B.txt" give the same digest. Null or empty
     * input gives null.
     */
    public static String getFPathMd5(String filePath) {
        String md5 =
                !TextUtils.isEmpty(filePath) ? Utils.md5(filePath.toLowerCase()) : null;
        return md5;
    }

    /**
     * Also gives null when the file does not exist on disk.
     */
    public static String getFPathMd5(File filePath) {
        String md5 = (filePath != null && filePath.exists()) ? getFPathMd5(filePath.getAbsolutePath()) : null;

        return md5;
    }

    /**
     * Defaults the new item's flag to NEW.
     */
    public static void insertNewItem(String filePath) {
        insertNewItem(filePath, true);
    }

    /**
     * Acts only when the database reports no row for the path. The create time cached here is
     * taken separately from the one newBookShelfItem stores, so the two values can differ by a few
     * milliseconds.
     */
    public static void insertNewItem(String filePath, boolean isNew) {
        if (bookShelfItemDBHelper.isItemNotExist(filePath)) {
            long createTime = System.currentTimeMillis();
            BookShelfItem item = newBookShelfItem(filePath, isNew ? ItemFlag.NEW : ItemFlag.NONE);
            bookShelfItemDBHelper.setBookShelfItem(item);
            putFileItemFlag(filePath, item.flag);
            fileItemCreateTimeCache.put(filePath, createTime);
        }
    }

    /**
     * Main flag cache. Hashtable rejects null keys and values, so every put in this class first
     * checks both.
     */
    protected static Hashtable<String, ItemFlag> fileItemFlagCache = new Hashtable<String, ItemFlag>();

    /**
     * Returns true when any flag is known for the path, from the cache or a stored row, not only
     * NEW. A row found in the database is cached, so the next call skips the query.
     */
    public static boolean hasNewFlag(String path) {
        boolean result = fileItemFlagCache.containsKey(path);
        if (!result) {
            BookShelfItem item =
                    bookShelfItemDBHelper.getBookShelfItem(path);
            if (item != null) {
                fileItemFlagCache.put(path, item.flag);
                result = true;
            }
        }
        return result;
    }

    /**
     * Answers from the cache: true only when the cached flag is NEW. For a path not yet cached,
     * isDataSyn false gives false. isDataSyn true caches NEW at once and writes the row on a
     * background thread.
     */
    public static boolean isNewFileItem(final BookShelfItem item, boolean isDataSyn) {
        if (TextUtils.isEmpty(item.absolutePath))
            return false;

        final File f = new File(item.absolutePath);
        if (!f.exists())
            return false;

        if (!fileItemFlagCache.containsKey(item.absolutePath)) {
            if (isDataSyn) {
                long createTime = System.currentTimeMillis();
                // 在后台线程中写入数据库
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (bookShelfItemDBHelper) {
                            item.flag = getBookShelfFileFilter().accept(f) ? ItemFlag.NEW : ItemFlag.NONE;
                            // File items get a fresh record built by newBookShelfItem. Other item
                            // types are stored as passed in.
                            if (item.isFile()) {
                                bookShelfItemDBHelper.setBookShelfItem(newBookShelfItem(item.absolutePath, item.flag));
                            } else {
                                bookShelfItemDBHelper.setBookShelfItem(item);
                            }
                        }
                    }
                }).start();
                putFileItemFlag(item.absolutePath, ItemFlag.NEW);
                fileItemCreateTimeCache.put(item.absolutePath, createTime);
            } else {
                return false;
            }
        }
        return fileItemFlagCache.get(item.absolutePath) == ItemFlag.NEW;
    }

    /**
     * Same checks as isNewFileItem but only reads the cache, with no database fallback. A path
     * that is uncached or missing on disk gives false.
     */
    public static boolean isItemOnThatFlag(BookShelfItem item, ItemFlag flags) {
        if (TextUtils.isEmpty(item.absolutePath))
            return false;

        final File f = new File(item.absolutePath);
        if (!f.exists())
            return false;

        if (!fileItemFlagCache.containsKey(item.absolutePath)) {
            return false;
        }
        return fileItemFlagCache.get(item.absolutePath) == flags;
    }
    /**
     * Uses the cached or stored create time, and falls back to the file's lastModified when that
     * lookup gives 0. For example, a file not yet on the shelf returns its modification time.
     */
    public static long getBookShelfItemCreateTime(HashMap<String, Long> ret, File file) {
        long createTime = getBookShelfItemCreateTime(file.getAbsolutePath());
        if (createTime == 0) {
            createTime = file.lastModified();
        }
        return createTime;
    }

    /**
     *  得到书籍在书架的创建时间
     * @param filePath
     * @return
     */
    public static final long getCreateTime(String filePath) {
        // Same cache-then-database lookup as getBookShelfItemCreateTime(String).
        return getBookShelfItemCreateTime(filePath);
    }


    /**
     * Same as the single-argument version, except the row query runs through the database handle
     * the caller passes in, for example one already inside a transaction.
     */
    public static long getBookShelfItemCreateTime(String path, SQLiteDatabase db) {
        if (!TextUtils.isEmpty(path)) {
            Long createTime = fileItemCreateTimeCache.get(path);
            if (createTime != null) {
                return createTime;
            }

            BookShelfItem item = bookShelfItemDBHelper.getBookShelfItem(path, db);
            if (item != null) {
                createTime = item.createTime;
                fileItemCreateTimeCache.put(path, createTime);
                return createTime;
            }
        }
        return 0;
    }

    /**
     * Cache first, then one stored row, whose time is cached. Empty paths and paths with no row
     * return 0, and that 0 is not cached, so every later miss queries the database again.
     */
    public static long getBookShelfItemCreateTime(String path) {
        if (!TextUtils.isEmpty(path)) {
            Long createTime = fileItemCreateTimeCache.get(path);
            if (createTime != null) {
                return createTime;
            }

            BookShelfItem item = bookShelfItemDBHelper.getBookShelfItem(path);
            if (item != null) {
                createTime = item.createTime;
                fileItemCreateTimeCache.put(path, createTime);
                return createTime;
            }
        }
        return 0;
    }

    /**
     * Despite the method name, these overloads set whatever flag is passed, with NONE as the
     * default. The other argument defaults are a null cover path and no immediate save.
     */
    public static void forceBookShelfItemFlagNone(File file, boolean saveDataSource) {
        forceBookShelfItemFlagNone(file, null, saveDataSource);
    }

    public static void forceBookShelfItemFlagNone(File file, String bookShelfCoverPath, boolean saveDataSource) {
        forceBookShelfItemFlagNone(file, bookShelfCoverPath, saveDataSource, ItemFlag.NONE);
    }

    public static void forceBookShelfItemFlagNone(File file, boolean saveDataSource, ItemFlag flag) {
        forceBookShelfItemFlagNone(file, null, saveDataSource, flag);
    }

    /**
     * 设置书籍的标记，并更新内存中的记录
     *
     * @param file
     * @param bookShelfCoverPath
     * @param saveDataSource
     * @param flag
     */
    public static void forceBookShelfItemFlagNone(File file, String bookShelfCoverPath, boolean saveDataSource, ItemFlag flag) {
        // Under the helper lock: optionally writes the row, always updates the flag caches, and
        // puts bookShelfCoverPath into onlineNovelMap. That map otherwise holds bookIds. A null
        // cover path stores null, so getBookIDbyFilePath then falls back to the database and the
        // file for NDL paths.
        synchronized (bookShelfItemDBHelper) {
            if (file != null) {
                String filePath = file.getAbsolutePath();
                // With saveDataSource false only memory changes, and the database keeps the old
                // flag until a later write.
                if (saveDataSource) {
                    BookShelfItem item = newBookShelfItem(filePath, flag);
                    bookShelfItemDBHelper.setBookShelfItem(item);
                }

                putFileItemFlag(filePath, flag);

                onlineNovelMap.put(filePath, bookShelfCoverPath);

            }
        }
    }

    /**
     * Always writes the row. It uses the mode variant of newBookShelfItem, so a record created
     * here gets a create time one hour in the past. fileItemCreateTimeCache is not updated.
     */
    public static void forceBookShelfItemFlagNone(File file) {
        forceBookShelfItemFlagNone(file, null);
    }

    public static void forceBookShelfItemFlagNone(File file, String bookShelfCoverPath) {
        synchronized (bookShelfItemDBHelper) {
            if (file != null) {
                String filePath = file.getAbsolutePath();

                BookShelfItem bookShelfItem = newBookShelfItem(filePath, ItemFlag.NONE, 0);
                bookShelfItemDBHelper.setBookShelfItem(bookShelfItem);
                putFileItemFlag(filePath, ItemFlag.NONE);
                onlineNovelMap.put(filePath, bookShelfCoverPath);
            }
        }
    }

    /**
     * Stores NEW in the database and in the flag caches. onlineNovelMap and the create-time cache
     * are left unchanged.
     */
    public static void forceBookShelfItemFlagNew(File file) {
        synchronized (bookShelfItemDBHelper) {
            if (file != null) {
                String filePath = file.getAbsolutePath();
                BookShelfItem bookShelfItem = newBookShelfItem(filePath, ItemFlag.NEW);
                bookShelfItemDBHelper.setBookShelfItem(bookShelfItem);
                putFileItemFlag(filePath, ItemFlag.NEW);
            }
        }
    }

    /**
     * Writes every item in one transaction. An exception is logged and setTransactionSuccessful is
     * skipped, so endTransaction rolls back the whole batch. The memory caches are not touched
     * here.
     */
    public static void synchronizeBookShelfItemFlag(ArrayList<BookShelfItem> items) {
        synchronized (bookShelfItemDBHelper) {
            if (items == null || items.isEmpty()) {
                return;
            }

            SQLiteDatabase db = null;
            try {
                db = bookShelfItemDBHelper.getWritableDatabase();
                db.beginTransaction();

                for (BookShelfItem item : items) {
                    bookShelfItemDBHelper.synchronizeBookShelfItem(db, item);
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Single-row version with no transaction. Exceptions are logged and dropped, so a caller
     * cannot tell that the write failed.
     */
    public static void synchronizeBookShelfItemFlag(BookShelfItem item, boolean immediatelySaveFlag) {
        synchronized (bookShelfItemDBHelper) {
            if (item != null) {
                try {
                    SQLiteDatabase db = bookShelfItemDBHelper.getWritableDatabase();
                    bookShelfItemDBHelper.synchronizeBookShelfItem(db, item, immediatelySaveFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void synchronizeBookShelfItemFlag(BookShelfItem item) {
        synchronizeBookShelfItemFlag(item, false);
    }

    /**
     * Writes only when the cached flag is not already NONE. An uncached path reads as null, which
     * differs from NONE, so it is still written and cached.
     */
    public static void clearBookShelfItemFlag(String filePath) {
        if (!TextUtils.isEmpty(filePath) && fileItemFlagCache.get(filePath) != ItemFlag.NONE) {
            BookShelfItem item = newBookShelfItem(filePath, ItemFlag.NONE);
            bookShelfItemDBHelper.setBookShelfItem(item);
            putFileItemFlag(filePath, ItemFlag.NONE);
        }
    }

    public static void clearBookShelfItemFlagByBookId(String filePath, String bookId) {
        setBookShelfItemNewFlagByBookId(filePath, bookId, ItemFlag.NONE);
    }

    /**
     * Ignores empty paths and null flags. NDL paths are mirrored into fileItemOnLineCache so both
     * caches agree.
     */
    public static void putFileItemFlag(String path, ItemFlag flag) {
        if (!TextUtils.isEmpty(path) && flag != null) {
            fileItemFlagCache.put(path, flag);
            if (CDLUtil.isNDL(path)) {
                fileItemOnLineCache.put(path, flag);
            }
        }
    }

    /**
     * 根据BookId 去数据库中更新
     *
     * @param filePath
     * @param bookId
     * @param flag
     */
    public static void setBookShelfItemNewFlagByBookId(String filePath, String bookId, ItemFlag flag) {
        // Updates rows by bookId, then re-reads every row for that bookId and refreshes the flag,
        // create-time and online caches from what the database now holds. An empty bookId does
        // nothing.
        if (!TextUtils.isEmpty(bookId)) {
            bookShelfItemDBHelper.setBookShelfItemByBookId(filePath, bookId, flag);
            // 更新ItemFlag HashMap
            ArrayList<BookShelfItem> items = bookShelfItemDBHelper.getBookShelfItemsByBookId(bookId);
            if (items == null || items.isEmpty())
                return;

            for (BookShelfItem item : items) {
                if (item != null) {
                    fileItemCreateTimeCache.put(item.absolutePath, item.createTime);
                    fileItemFlagCache.put(item.absolutePath, item.flag);
                    // 更新onLine
                    if (item.bookId.equalsIgnoreCase(bookId) && CDLUtil.isNDL(item.absolutePath) ) {
                        fileItemOnLineCache.put(item.absolutePath, item.flag);
                    }
                }
            }
        }
    }

    /**
     * Drops the path from the three flag and time caches. onlineNovelMap keeps its entry, which
     * removeOnlineItem clears. deleteEver removes the row; otherwise updateDelFlag marks it, and
     * newBookShelfItem treats a row with delFlag 1 as deleted.
     */
    public static void deleteBookShelfItem(String filePath, boolean deleteEver) {
        if (!TextUtils.isEmpty(filePath)) {
            fileItemFlagCache.remove(filePath);
            fileItemOnLineCache.remove(filePath);
            fileItemCreateTimeCache.remove(filePath);
            if (deleteEver) {
                bookShelfItemDBHelper.delete(filePath);
            } else {
                bookShelfItemDBHelper.updateDelFlag(filePath);
            }
        }
    }

    public interface OnScanListener {
        void onScaned();
    }

    public interface OnObserveListener {
        void onEvent(String oldPath, String newPath);
    }

    /**
     * Returns true for any path that CDLUtil.isNDL accepts, whether or not a cache entry existed.
     * Every other path returns false.
     */
    public static boolean removeOnLineCover(String oldPath) {
        if (CDLUtil.isNDL(oldPath)) {
            if (fileItemOnLineCache != null) {
                fileItemOnLineCache.remove(oldPath);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears only the online cache. The main flag and create-time caches keep their entries.
     */
    public static void clear() {
        fileItemOnLineCache.clear();
    }

    /**
     * 更新数据库中的记录
     *
     * @param item
     * @param oldPath
     */
    public static void notifyFileBookShelfItem(BookShelfItem item, String oldPath) {
        // Stores the item in place of the row at oldPath and moves the flag cache entry to the
        // item's path. The old create-time entry stays in the cache.
        synchronized (bookShelfItemDBHelper) {
            if (item != null) {
                bookShelfItemDBHelper.setBookShelfItem(oldPath, item);
                if (fileItemFlagCache != null) {
                    fileItemFlagCache.remove(oldPath);
                    putFileItemFlag(item.absolutePath, item.flag);
                    fileItemCreateTimeCache.put(item.absolutePath, item.createTime);
                }
            }
        }
    }

    /**
     * Built on first use. volatile lets another thread see a fully built filter through the
     * unlocked check in getBookShelfFileFilter.
     */
    private static volatile FileFilter bookShelfFileFilter;

    /**
     * Double-checked lazy creation under the class lock. The filter wraps a BookShelfFileFilter
     * built from three resource arrays and accepts a file only when that filter reports
     * NeedDisplay.
     */
    public static FileFilter getBookShelfFileFilter() {
        if (bookShelfFileFilter == null) {
            synchronized (BookShelfItemHelper.class) {
                if (bookShelfFileFilter == null) {
                    Resources resources = ApplicationInit.baseContext.getResources();
                    String[] filterListStr = resources.getStringArray(R.array.bookShelfFilter);
                    String[] includFolder = resources.getStringArray(R.array.bookShelfIncludeFolder);
                    String[] supTpList = resources.getStringArray(R.array.list_file);
                    final BookShelfFileFilter bookShelfFilter = new BookShelfFileFilter(filterListStr, includFolder, supTpList);
                    bookShelfFileFilter = new FileFilter() {

                        public boolean accept(File paramFile) {
                            BookShelfFileFilter.BookShelfFilterTypes result = bookShelfFilter.filter(paramFile);
                            return BookShelfFileFilter.BookShelfFilterTypes.NeedDisplay == result;
                        }
                    };
                }
            }
        }

        return bookShelfFileFilter;
    }

    /**
     * 批量插入
     *
     * @param items
     */
    public static synchronized void batchInsertItem(ArrayList<BookShelfItem> items, InstallHelp.TaskExecutor executor) {
        // Synchronized on the class, not on bookShelfItemDBHelper, so it does not exclude the
        // methods that lock the helper. Each item is stored at once inside the transaction. NDL
        // items also get a task that parses the file, fills in its metadata and bookId, and stores
        // the item again.
        if (items == null || items.isEmpty())
            return;

        SQLiteDatabase db = null;
        try {
            db = bookShelfItemDBHelper.getWritableDatabase();
            db.beginTransaction();

            for (final BookShelfItem item : items) {
                if (CDLUtil.isNDL(item.absolutePath)) {
                    InstallHelp.TaskExecutor.runTask(executor,
                            new Runnable() {
                                @Override
                                public void run() {
                                    CdlFile file = CDLUtil.parseNDL(item.absolutePath);
                                    if (file != null) {
                                        item.bookCover = BookShelfUtil.getBookShelfCoverPath(item.absolutePath);
                                        item.bookId = file.getBookId();
                                        item.bookAuthor = file.getAuthor();
                                        item.fileName = file.getBookName();
                                        item.imgUrl = file.getImgUrl();
                                        item.readUrl = file.getReadUrl();
                                        item.resType = Integer.valueOf(file.getResType());
                                        item.introduction = file.getIntroduction();
                                        item.updateTime = file.getUpdatetime();
                                        item.chapterNum = file.getChapternum();
                                        item.fileType = 0;
                                    }

                                    // Runs even when parsing fails, so the map may get the item's
                                    // previous, possibly empty, bookId.
                                    onlineNovelMap.put(item.absolutePath, item.bookId);

                                    bookShelfItemDBHelper.setBookShelfItem(item);

                                }

                            });
                }
                // Stores the fields as they were passed in. For NDL items the task above later
                // overwrites them with the parsed values.
                bookShelfItemDBHelper.setBookShelfItem(item);

                if (fileItemFlagCache != null) {
                    fileItemFlagCache.remove(item.absolutePath);
                    putFileItemFlag(item.absolutePath, item.flag);
                    fileItemCreateTimeCache.put(item.absolutePath, item.createTime);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    public static final int SCAN_NONE = 0;
    public static final int SCAN_ALL = 1;
    public static final int SCAN_FOLDER_ONLY = 2;
    public static final int MASK_OPERATION = 960;

    /**
     * 根据文件路径创建书架记录
     *
     * @param filePath
     * @param flag
     * @return
     */
    public static BookShelfItem newBookShelfItem(String filePath, ItemFlag flag) {
        File bookFile = new File(filePath);

        // A row is reused only when delFlag is not 1. A deleted row is dropped so that a fresh
        // record is built from the file.
        BookShelfItem item = bookShelfItemDBHelper.getBookShelfItem(filePath); //查询对应的书籍信息（包括是否删除）
        if (item != null) {
            //本地书籍是否被删除了
            if (item.delFlag != 1) {
                item.flag = flag;
                return item;
            } else {
                //如果删除了，则删除本地数据库对应的信息
                bookShelfItemDBHelper.delete(item.absolutePath);
            }
        }

        // When the file is missing and no live row exists, the result is null. That includes the
        // case where a deleted row was just removed.
        if (bookFile.exists()) {
            item = new BookShelfItem(filePath);
            item.bookCover = BookShelfUtil.getBookShelfCoverPath(filePath);
            item.bookClass = getFileClass(bookFile);
            item.createTime = System.currentTimeMillis();
            // NDL files take their name, bookId and metadata from the parsed file. If parsing
            // fails, the item keeps the default NONE flag rather than the requested one.
            if (CDLUtil.isNDL(bookFile.getName())) {
                CdlFile file = CDLUtil.parseNDL(bookFile.getAbsolutePath());
                if (file != null) {
                    item.flag = flag;

                    item.bookId = file.getBookId();
                    item.bookAuthor = file.getAuthor();
                    item.fileName = file.getBookName();
                    item.imgUrl = file.getImgUrl();
                    item.readUrl = file.getReadUrl();
                    item.resType = Integer.valueOf(file.getResType());
                    item.introduction = file.getIntroduction();
                    item.updateTime = file.getUpdatetime();
                    item.chapterNum = file.getChapternum();
                    item.fileType = 0;
                }
            } else if (bookFile.isFile()) {
                item.flag = flag;
                item.fileType = 0;
                item.fileName = BookShelfUtil.getFileNameWithoutExt(bookFile.getName());// 去掉后缀名--》对应图书名称
            } else if (bookFile.isDirectory()) {
                item.flag = flag;
                item.fileType = 1;
                item.fileName = BookShelfUtil.getFileNameWithoutExt(bookFile.getName());
            }
        }

        return item;
    }

    private static void prepareBookShelfCover(final String bookShelfCoverPath, String coverUrl) {
        if (TextUtils.isEmpty(bookShelfCoverPath) || TextUtils.isEmpty(coverUrl)) {
            return;
        }
        if (new File(bookShelfCoverPath).exists()) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                new File(bookShelfCoverPath);
                return null;
            }
        }.execute(new Void[0]);
    }

    /**
     * For each server book with no stored rows for its bookId, creates the NDL file in the library
     * folder when it is missing, then stores a COMMENT-flagged row with the server's author,
     * introduction, image and chapter count.
     */
    public static void insertCommentBooksFromServer(ArrayList<ProtocolData.Response_8002_Book> books) {
        if (books == null) {
            return;
        }
        String libPath = StorageUtils.getLocalLibPath();
        // Keeps libPath when it equals the external library path and uses the memory library path
        // otherwise. An empty libPath is left as it is.
        if (!TextUtils.isEmpty(libPath)) {
            if (libPath.equals(StorageUtils.getExternalLibPath())) {
                libPath = StorageUtils.getExternalLibPath();
            } else {
                libPath = StorageUtils.getMemoryLibPath();
            }
        }
        int size = books.size();
        for (int i = 0; i < size; i++) {
            ProtocolData.Response_8002_Book book = books.get(i);
            // Only a null result counts as not on the shelf. Any non-null list, even an empty one,
            // skips the book.
            if (bookShelfItemDBHelper.getBookShelfItemsByBookId(String.valueOf(book.bookId)) == null) {
                String ndlName = book.bookName + ".ndl";
                // Skips book names that contain "/" or "\", so the file cannot land outside
                // libPath. For example, "a/b" gives "a/b.ndl" and is skipped.
                if (!isSingleFileName(ndlName)) {
                    continue;
                }
                File file = new File(libPath, ndlName);
                if (!file.exists()) {
                    CDLUtil.createNdl(false, book.bookName, String.valueOf(book.bookId), 5, book.readOnlineHref,
                            book.chapterNum, 0, false, book.authComment);
                }
                // Null when the file still does not exist after createNdl, in which case nothing
                // is stored.
                BookShelfItem item = newBookShelfItem(file.getAbsolutePath(), ItemFlag.COMMENT);
                if (item != null) {
                    item.updateTime = System.currentTimeMillis();
                    item.readTime = System.currentTimeMillis();
                    item.flag = ItemFlag.COMMENT;
                    item.bookAuthor = book.authorName;
                    item.introduction = book.introduce;
                    item.imgUrl = book.imgUrl;
                    item.chapterNum = book.chapterNum;
                    bookShelfItemDBHelper.setBookShelfItemWithoutClear(item);
                    putFileItemFlag(file.getAbsolutePath(), ItemFlag.COMMENT);
                }
            }
        }
    }

    /**
     * True for a non-empty name with no path separator that is not "." or "..". For example,
     * "x.ndl" passes and "../x.ndl" fails.
     */
    private static boolean isSingleFileName(String name) {
        return !TextUtils.isEmpty(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Answers from the same null check as insertCommentBooksFromServer. A non-null result counts
     * as present.
     */
    public static boolean hasBooKOnShelf(String bookId) {
        return bookShelfItemDBHelper.getBookShelfItemsByBookId(bookId) != null;
    }

    /**
     * Like hasBooKOnShelf, but through the query that leaves out deleted rows.
     */
    public static boolean hasNotDeleteBooKOnShelf(String bookId) {
        return bookShelfItemDBHelper.getBookShelfNotDeleteItemsByBookId(bookId) != null;
    }

    /**
     * Single-book form of insertCommentBooksFromServer. It always stores the row, flagged NEW, and
     * passes -1 as the chapter count when it creates the file.
     */
    public static void insertCommentBooks(String bookId, String bookName, String readUrl) {
        String libPath = StorageUtils.getLocalLibPath();
        if (!TextUtils.isEmpty(libPath)) {
            if (libPath.equals(StorageUtils.getExternalLibPath())) {
                libPath = StorageUtils.getExternalLibPath();
            } else {
                libPath = StorageUtils.getMemoryLibPath();
            }
        }
        String ndlName = bookName + ".ndl";
        if (!isSingleFileName(ndlName)) {
            return;
        }
        File file = new File(libPath, ndlName);
        if (!file.exists()) {
            CDLUtil.createNdl(false, bookName, String.valueOf(bookId), 5, readUrl, -1, 0, false, "");
        }
        BookShelfItem item = newBookShelfItem(file.getAbsolutePath(), ItemFlag.NEW);
        if (item != null) {
            item.updateTime = System.currentTimeMillis();
            item.readTime = System.currentTimeMillis();
            item.flag = ItemFlag.NEW;
            bookShelfItemDBHelper.setBookShelfItemWithoutClear(item);
            putFileItemFlag(file.getAbsolutePath(), ItemFlag.NEW);
        }
    }

    /**
     * 根据文件路径创建书架记录，创建时间提前一小时
     *
     * @param filePath
     * @param flag
     * @param mode
     * @return
     */
    public static BookShelfItem newBookShelfItem(String filePath, ItemFlag flag, int mode) {
        // Same steps as the two-argument newBookShelfItem. The difference is that a new record's
        // createTime is backdated by 3600000 ms: built at 10:00, it stores 09:00. A reused row
        // keeps its stored createTime.
        File bookFile = new File(filePath);

        BookShelfItem item = bookShelfItemDBHelper.getBookShelfItem(filePath);
        if (item != null) {
            if (item.delFlag != 1) {
                item.flag = flag;
                return item;
            } else {
                bookShelfItemDBHelper.delete(item.absolutePath);
            }
        }

        if (bookFile.exists()) {
            item = new BookShelfItem(filePath);
            item.bookCover = BookShelfUtil.getBookShelfCoverPath(filePath);
            item.bookClass = getFileClass(bookFile);
            item.createTime = System.currentTimeMillis() - 3600000L;
            if (CDLUtil.isNDL(bookFile.getName())) {
                CdlFile file = CDLUtil.parseNDL(bookFile.getAbsolutePath());
                if (file != null) {
                    item.flag = flag;

                    item.bookId = file.getBookId();
                    item.bookAuthor = file.getAuthor();
                    item.fileName = file.getBookName();
                    item.imgUrl = file.getImgUrl();
                    item.readUrl = file.getReadUrl();
                    item.resType = Integer.valueOf(file.getResType());
                    item.introduction = file.getIntroduction();
                    item.updateTime = file.getUpdatetime();
                    item.chapterNum = file.getChapternum();
                    item.fileType = 0;
                }
            } else if (bookFile.isFile()) {
                item.flag = flag;
                item.fileType = 0;
                item.fileName = BookShelfUtil.getFileNameWithoutExt(bookFile.getName());
            } else if (bookFile.isDirectory()) {
                item.flag = flag;
                item.fileType = 1;
                item.fileName = BookShelfUtil.getFileNameWithoutExt(bookFile.getName());
            }
        }

        return item;
    }

    /**
     * One shelf row, either a book file or a folder (class). fileType separates them: 0 is a file,
     * 1 a class, 2 a download item.
     */
    public static class BookShelfItem implements Serializable {
        private static final long serialVersionUID = 1L;
        public String absolutePath = "";
        public String fileMd5 = "";
        public long createTime = 0;
        public ItemFlag flag = ItemFlag.NONE;
        public String bookId = "";
        public String bookCover = "";
        //书架父目录
        public String bookClass = "";
        //文件类型
        public int fileType = 0;
        public long readTime = 0;
        public String bookAuthor = "";
        public String imgUrl = "";
        public String introduction = "";
        public String fileName = "";
        //cdl中的地址
        public String readUrl = "";
        public int resType = 0;
        public long updateTime = 0;
        public int chapterNum = 0;
        public int coverType = 0;
        public int coverIndex = -1;
        /**
         * newBookShelfItem treats 1 as deleted and discards that row. importOneBook sets it back
         * to 0.
         */
        public int delFlag = 0;
        public String customCover = ""; //用户自定义封面
        public String supportDes = "";
        public String fileSize = ""; // 文件大小
        public String fileName_traditional = "";// 繁体书名


        public BookShelfItem(String absolutePath) {
            this.absolutePath = absolutePath;
        }

        // 获取父目录
        public String getParentBookClass() {
            // Cuts at the last "/": "书架/a/b" gives "书架/a". With no slash, the result is "书架".
            int i = bookClass.lastIndexOf("/");
            if (i != -1) {
                return bookClass.substring(0, i);
            }

            return "书架";
        }

        public String getParentBookName() {
            // Returns the part after the last "/": "书架/a/b" gives "b". With no slash, the result
            // is "".
            int i = bookClass.lastIndexOf("/");
            if (i != -1) {
                return bookClass.substring(i + 1, bookClass.length());
            }

            return "";
        }

        public boolean isFile() {
            return fileType == 0;
        }

        public boolean isClass() {
            return fileType == 1;
        }

        public boolean isDownLoadItem() {
            return fileType == 2;
        }

        public File getItemFile() {
            return new File(absolutePath);
        }

        @Override
        public String toString() {
            // Debug text only. It is not parsed anywhere in this class.
            return "[" + fileMd5 + "]-[" + flag + "]-[" + createTime + "]: " + absolutePath + "-[" + fileName + "]";
        }

        /**
         * Equal when path, fileType, fileName and bookClass match, and customCover is either null
         * on both or equal. A null string field throws inside the try, and the method then returns
         * false.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof BookShelfItem))
                return false;

            if (this == o)
                return true;

            boolean result = false;
            BookShelfItem target = (BookShelfItem) o;

            try {
                result = this.absolutePath.equals(target.absolutePath) && this.fileType == target.fileType && this.fileName.equals(target.fileName) && this.bookClass.equals(target.bookClass);

                if (target.customCover != null || this.customCover != null) {
                    if (target.customCover == null || this.customCover == null) {
                        return false;
                    }

                    if (!this.customCover.equals(target.customCover)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Hashes the same fields as equals except customCover, so items that are equal always get
         * the same hash. A null field stops the sum at that point.
         */
        @Override
        public int hashCode() {
            int result = 31 + this.fileType;

            try {
                result = result * 31 + this.absolutePath.hashCode();
                result = result * 31 + this.fileName.hashCode();
                result = result * 31 + this.bookClass.hashCode();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Also requires fileType 0, so a directory or class item never counts as an existing file.
         */
        public boolean fileExists() {
            File f = new File(absolutePath);
            return f.exists() && this.isFile();
        }

        public boolean isDirectory() {
            File f = new File(absolutePath);
            return (f.exists() && f.isDirectory());
        }

        /**
         * Class items count as existing without any disk check. Other items need a directory or,
         * for files, a regular file on disk.
         */
        public boolean exists() {
            return this.isClass() || this.isDirectory() || this.fileExists();
        }

        /**
         * The inverse of the parent split: bookClass "书架" with fileName "a" gives "书架/a".
         */
        public String getSubBookClass() {
            return this.bookClass + "/" + this.fileName;
        }

        public BookShelfItem getParentBookItem() {
            // Finds the parent folder row by splitting this item's bookClass into the parent's
            // class and name.
            return bookShelfItemDBHelper.getBookShelfItem(this.getParentBookClass(), this.getParentBookName());
        }

        public ArrayList<BookShelfItem> getSubBookItems() {
            ToastHelper.shortToastText("获取目录下的书籍 清空");
            return null;
        }
    }

    /**
     * Flags are stored as ordinal strings through toValue, so reordering or inserting constants
     * changes the meaning of stored rows.
     */
    public enum ItemFlag {
        NONE, NEW, SLOP, COMMENT;

        public String toValue() {
            return Integer.toString(ordinal());
        }

        public static ItemFlag toFlag(String value) {
            // Integer.valueOf throws NumberFormatException for non-numeric text, for example "",
            // so callers must pass a number string.
            return toFlag(Integer.valueOf(value));
        }

        public static ItemFlag toFlag(int value) {
            switch (value) {
                case 0:
                    return ItemFlag.NONE;
                case 1:
                    return ItemFlag.NEW;
                case 2:
                    return ItemFlag.SLOP;
                case 3:
                    return ItemFlag.COMMENT;
                // Any value outside 0 to 3 maps to NONE. For example, "7" gives NONE.
                default:
                    if (value == 1)
                        return ItemFlag.NEW;
                    else
                        return ItemFlag.NONE;
            }
        }

        public static ItemFlag toFlag(boolean value) {
            return (value) ? NEW : NONE;
        }
    }

    /**
     * 获取书籍所属的分类，相对于“书架”的路径
     *
     * @param r
     * @return
     */
    public static String getFileClass(File r) {
        // Swaps the local library path prefix for "书架". With library "/s/lib", a parent
        // "/s/lib/novels" gives "书架/novels". A parent outside the library gives plain "书架".
        String parentFile = r.getParentFile().getAbsolutePath();
        if (parentFile.startsWith(StorageUtils.getLocalLibPath())) {
            return parentFile.replace(StorageUtils.getLocalLibPath(), "书架");
        }
        return "书架";
    }

    /**
     * @param bookShelfItem
     * @Description 机内书清除标记
     */
    public static void checkItemFlag(BookShelfItem bookShelfItem) {
        // Only existing files whose fileName matches a default book name are reset to NONE. The
        // change is made on the object only and is not stored.
        if (bookShelfItem != null && !TextUtils.isEmpty(bookShelfItem.absolutePath)) {
            File file = new File(bookShelfItem.absolutePath);
            if (file.exists()) {
                //当前文件是否为内置书籍
                if (isBuiltinBook(bookShelfItem)) {
                    bookShelfItem.flag = ItemFlag.NONE;
                }
            }
        }

    }

    public static boolean isBuiltinBook(BookShelfItem bookShelfItem) {
        // Exact, case-sensitive match on fileName, which has no extension. A null fileName throws,
        // is logged, and the loop goes on to the next name.
        for (int i = 0; i < bookNames.length; i++) {
            try {
                if (bookShelfItem.fileName.equals(bookNames[i])) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static int getBuiltinBookIndex(File file) {
        int index = -1;
        // Only files directly inside the local library path count, compared ignoring case. Unlike
        // isBuiltinBook, this compares the full lowercased file name, extension included, against
        // the resource entries and returns the index of the first match or -1.
        if (file != null && file.getParentFile().getAbsolutePath().toLowerCase().equals((StorageUtils.getLocalLibPath()).toLowerCase())) {
            String[] arrayBooks = ApplicationInit.baseContext.getResources().getStringArray(R.array.default_books_name);
            for (int i = 0; i < arrayBooks.length; i++) {
                if (file.getName().toLowerCase().equals(arrayBooks[i])) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public static void importOneBook(String filePath) {

        BookShelfItem bookShelf = bookShelfItemDBHelper.getBookShelfItem(filePath);
        SQLiteDatabase db = null;
        try {

            // A path with no row gets a new record flagged NEW through insertOrUpdate. An existing
            // row, even a soft-deleted one, is reused below with its flag unchanged.
            if (bookShelf == null) {
                bookShelf = BookShelfItemHelper.newBookShelfItem(filePath, BookShelfItemHelper.ItemFlag.NEW);

                db = bookShelfItemDBHelper.getWritableDatabase();

                bookShelfItemDBHelper.insertOrUpdate(db, bookShelf);
            } else {
                db = bookShelfItemDBHelper.getWritableDatabase();
                // Clearing delFlag brings a soft-deleted row back onto the shelf.
                bookShelf.delFlag = 0;
                bookShelfItemDBHelper.setBookShelfItem(bookShelf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        // Runs after the finally block, so the cache is updated even when the database write
        // threw.
        putFileItemFlag(bookShelf.absolutePath, bookShelf.flag);
    }

    /**
     * @param filePaths
     * @Description 批量插入：未读
     */
    public static void batchInsertNewFlag(ArrayList<String> filePaths) {
        // Builds a NEW record for each non-null path and stores it in one transaction under the
        // helper lock. Cache entries put before an exception stay in place even though the
        // transaction rolls back.
        synchronized (bookShelfItemDBHelper) {
            if (filePaths != null && !filePaths.isEmpty()) {
                SQLiteDatabase db = null;
                try {
                    db = bookShelfItemDBHelper.getWritableDatabase();
                    db.beginTransaction();

                    for (String path : filePaths) {
                        if (path != null) {
                            BookShelfItem item = newBookShelfItem(path, ItemFlag.NEW);
                            bookShelfItemDBHelper.insertOrUpdate(db, item);
                            putFileItemFlag(item.absolutePath, item.flag);
                        }
                    }

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    public static ArrayList<BookShelfItem> getParentBookClassItems(String bookClass) {
        return bookShelfItemDBHelper.getParentBookClassItems(bookClass);
    }

    public static ArrayList<BookShelfItem> getSubClasses(String subBookClass) {
        return bookShelfItemDBHelper.getSubBookClasses(subBookClass);
    }

    /**
     * @param items
     * @Description 添加根目录下的书籍
     */
    public static boolean addRootBooks(ArrayList<BookShelfItem> items) {
        // True when at least one insertRootBook call reported success, even if a later exception
        // rolls the transaction back.
        boolean result = false;
        synchronized (bookShelfItemDBHelper) {
            if (items != null && !items.isEmpty()) {
                SQLiteDatabase db = null;
                try {
                    db = bookShelfItemDBHelper.getWritableDatabase();
                    db.beginTransaction();

                    for (BookShelfItem item : items) {
                        if (bookShelfItemDBHelper.insertRootBook(db, item)) {
                            result = true;
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    public static void updateBookShelfItem(String oldPath, String absolutePath) {
        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(absolutePath)) {
            // Hashtable不接受null值，只迁移已有的记录
            ItemFlag flag = fileItemFlagCache.get(oldPath);
            // Entries are copied to the new key first and only then removed from the old one, so a
            // cached value survives even when both paths are the same string.
            if (flag != null) {
                fileItemFlagCache.put(absolutePath, flag);
            }
            ItemFlag onLineFlag = fileItemOnLineCache.get(oldPath);
            if (onLineFlag != null) {
                fileItemOnLineCache.put(absolutePath, onLineFlag);
            }
            Long createTime = fileItemCreateTimeCache.get(oldPath);
            if (createTime != null) {
                fileItemCreateTimeCache.put(absolutePath, createTime);
            }
            fileItemFlagCache.remove(oldPath);
            fileItemOnLineCache.remove(oldPath);
            fileItemCreateTimeCache.remove(oldPath);

            // onlineNovelMap is not moved to the new path. Only the three caches above and the
            // stored path change.
            bookShelfItemDBHelper.updateAbsolutePath(oldPath, absolutePath);
        }
    }

    public static String getBookIds(String bookClass) {
        return bookShelfItemDBHelper.getBookIds(bookClass);
    }

    /**
     * 交换两本书的阅读时间
     *
     * @param pre
     * @param next
     */
    public static void switchBookShelfReadTime(BookShelfItem pre, BookShelfItem next) {
        // Swaps the two objects' read times first, so each database update below writes the value
        // the other item had. Rows are matched by bookId and path.
        long temp = pre.readTime;
        pre.readTime = next.readTime;
        next.readTime = temp;
        //更新数据库
        bookShelfItemDBHelper.updateBookShelfReadTime(pre.readTime, pre.bookId, pre.absolutePath);
        bookShelfItemDBHelper.updateBookShelfReadTime(next.readTime, next.bookId, next.absolutePath);
    }

    public static ArrayList<BookShelfItem> getSubBookClassItems(ArrayList<BookShelfItem> sourceItems, String subBookClass, boolean boolShowAddBook) {
        ToastHelper.shortToastText("getSubBookClassItems 去空");
        return null;

    }

    public static ArrayList<BookShelfItem> getSubBookClassItems(String bookClass, boolean boolShowAddBook) {
        ToastHelper.shortToastText("getSubBookClassItems 去空");
        return null;
    }

}
