/*
 * Runs a background scan that collects books the user has not finished and hands them to a
 * subclass in batches through onProgressUpdate. It first reads every history row and keeps
 * unfinished records that are not the current book and are on the bookshelf. It then walks the
 * local library folder tree with a stack, adding book files that are neither the current book nor
 * already taken from history. Results gather in mUnfinishDataCache and are published at every
 * multiple of PAGE_NUM items, with any remainder sent at the end. onPreExecute must run first,
 * because it creates the cache and the filter and normalizes mPath, which both phases compare
 * against.
 */
package com.tormelin.bookread.text;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.cdl.CdlFile;
import com.tormelin.bookread.text.bean.UnfinishData;
import com.tormelin.bookshelf.BookShelfFileFilter;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.changdulib.parser.ndb.Clutter;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.database.DataBaseManager;
import com.tormelin.database.HistoryDB;
import com.tormelin.favorite.data.HistoryData;
import com.tormelin.netprotocol.NdPlugInData;
import com.tormelin.plugin.PlugInHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Stack;

public abstract class UnfinishTask extends AsyncTask<String, UnfinishData, Boolean> {
    /**
     * Items per progress batch; checkCount fires at every multiple of this in the running total.
     */
    private static final int PAGE_NUM = 8;
    private ArrayList<UnfinishData> mUnfinishDataCache;
    private FileFilter mBookFilter;
    private String mPath;
    /**
     * Type of the current book, compared against history record types and against the types
     * getBookType derives from .ndl URLs.
     */
    private int mBookType = -1;
    private String mBookId;

    public UnfinishTask(String path, String bookId, int bookType) {
        mPath = path;
        mBookId = bookId;
        mBookType = bookType;
    }

    @Override
    protected void onPreExecute() {
        mUnfinishDataCache = new ArrayList<>();
        mBookFilter = createBookFilter();
        // Non-NDB paths are converted to relative form so they compare directly with
        // StorageUtils.getRelativePath results in the filters; NDB paths are kept as given.
        if (!TextUtils.isEmpty(mPath)) {
            Clutter ndb = new Clutter(mPath);
            if (!ndb.isNDB()) {
                mPath = StorageUtils.getRelativePath(mPath);
            }
        }
    }

    @Override
    protected final Boolean doInBackground(String... Void) {
        // History records that passed every check; the file walk uses this list to skip books
        // already reported from history.
        ArrayList<HistoryData> requestList = new ArrayList<>();
        // count runs across both phases, so a batch can span the boundary: for example, 5 history
        // books plus 3 files reach 8 and are published together.
        int count = 0;
        ArrayList<HistoryData> finishBooks = getHistoryList();
        if (finishBooks != null && !finishBooks.isEmpty()) {
            // Bookshelf items used to keep only those history records whose book is on the shelf,
            // matched case-insensitively by absolute path.
            ArrayList<BookShelfItemHelper.BookShelfItem> shareList = BookShelfItemHelper.getSubBookClassItems("\u4e66\u67b6", true);
            int len = finishBooks.size();
            for (int i = 0; i < len; i++) {
                HistoryData data = finishBooks.get(i);
                if (filterFinishRecord(data, mPath, mBookType, mBookId)) {
                    // Records whose chapter URL starts with db_web_book_ are skipped before the
                    // shelf check.
                    if (!TextUtils.isEmpty(data.getChapterURL()) && data.getChapterURL().startsWith("db_web_book_")) {
                        continue;
                    }
                    boolean exist = false;
                    for (BookShelfItemHelper.BookShelfItem item : shareList) {
                        if (item.absolutePath.compareToIgnoreCase(data.getBookName()) == 0) {
                            exist = true;
                            break;
                        }
                    }

                    if (exist) {
                        // History entries carry the record and no file; file entries below carry
                        // the file and no record.
                        mUnfinishDataCache.add(new UnfinishData(data, null));
                        requestList.add(data);
                        count++;
                        if (checkCount(count)) {
                            toPublishProgress();
                            mUnfinishDataCache.clear();
                        }
                    }
                }

            }
        }

        // Depth-first walk with an explicit stack instead of recursion. Directory listings pass
        // through mBookFilter, so only entries the bookshelf filter marks for display, subfolders
        // included, are ever visited.
        Stack<File> stack = new Stack<>();
        String localRootPath = StorageUtils.getLocalLibPath();
        File localRootFile = new File(localRootPath);
        stack.push(localRootFile);
        File file = null;
        while (!stack.isEmpty()) {
            file = stack.pop();
            if (exists(file)) {
                if (file.isDirectory()) {
                    // For Folders
                    File[] files = file.listFiles(mBookFilter);
                    if (files != null && files.length > 0) {
                        for (File element : files) {
                            stack.push(element);
                        }
                    }
                } else {
                    if (filterFileList(file, requestList, mPath, mBookType, mBookId)) {
                        mUnfinishDataCache.add(new UnfinishData(null, file));
                        count++;
                        if (checkCount(count)) {
                            toPublishProgress();
                            mUnfinishDataCache.clear();
                        }
                    }
                }
            }
        }
        // Publishes the remainder that is smaller than PAGE_NUM; for example, 19 items leave 3
        // after the batches at 8 and 16.
        if (mUnfinishDataCache != null && !mUnfinishDataCache.isEmpty()) {
            toPublishProgress();
            mUnfinishDataCache.clear();
        }
        // toPublishProgress treats a null cache as nothing to send.
        mUnfinishDataCache = null;
        return true;
    }

    @Override
    protected abstract void onProgressUpdate(UnfinishData... values);

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected abstract void onPostExecute(Boolean result);

    /**
     * True only on exact multiples of PAGE_NUM, such as 8 and 16 but not 12; count is at least 1
     * whenever this runs, so 0 never reaches it.
     */
    private boolean checkCount(int count) {
        int rowPages = count % PAGE_NUM;
        return rowPages == 0;
    }

    /**
     * Copies the cache into a new array before publishing, so the caller can clear the list right
     * after without emptying the batch being delivered.
     */
    private void toPublishProgress() {
        if (mUnfinishDataCache != null && !mUnfinishDataCache.isEmpty()) {
            UnfinishData[] aryData = new UnfinishData[mUnfinishDataCache.size()];
            publishProgress(mUnfinishDataCache.toArray(aryData));
        }
    }

    /**
     * Reads every history row, in the order selectAllRowsByTimeOrder(true) returns, into
     * HistoryData objects by fixed column index. Returns null when there are no rows or the query
     * throws. The cursor is closed in the finally block whenever it is open.
     */
    private ArrayList<HistoryData> getHistoryList() {
        ArrayList<HistoryData> mlist = null;
        Cursor mCursor = null;
        HistoryDB historyDB = DataBaseManager.getHistoryDB();
        try {
            mCursor = historyDB.selectAllRowsByTimeOrder(true);

            if (mCursor != null) {
                int count = mCursor.getCount();
                if (count > 0) {
                    mlist = new ArrayList<HistoryData>();
                    mCursor.moveToFirst();

                    for (int i = 0; i < count; ++i) {
                        String path = mCursor.getString(0);
                        String bookId = mCursor.getString(11);
                        int bookType = mCursor.getInt(16);
                        HistoryData historyData = new HistoryData();
                        // The stored path is replaced by StorageUtils.getAbsolutePath's result
                        // when that result is non-null; otherwise the stored string is kept as it
                        // is.
                        String relativePath = StorageUtils.getAbsolutePath(path);
                        if (relativePath != null) {
                            path = relativePath;
                        }
                        historyData.setBookName(path);
                        historyData.setPercentum(mCursor.getInt(7));
                        historyData.setTime(mCursor.getLong(5));
                        historyData.setMarkExcursion(mCursor.getLong(2));
                        historyData.setSummary(mCursor.getString(1));
                        historyData.setSectOffset(mCursor.getInt(3));
                        historyData.setOffset(mCursor.getInt(15));
                        historyData.setChapterName(mCursor.getString(8));
                        historyData.setChapterIndex(mCursor.getInt(9));
                        historyData.setLastReadTime(mCursor.getString(13));
                        historyData.setChapterURL(mCursor.getString(14));
                        historyData.setNewUpdate(mCursor.getInt(4));
                        historyData.setBookID(bookId);
                        historyData.setType(bookType);
                        mlist.add(historyData);
                        mCursor.moveToNext();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }
        return mlist;
    }

    /**
     * Keeps a record unless it is finished (percentum >= 100), is the current book, or is a PDF
     * while the plugin state is not 2. When bookId is set, the current book matches by type and
     * id. Otherwise it matches by relative path.
     */
    private boolean filterFinishRecord(HistoryData data, String path, int bookType, String bookId) {
        if (data == null) {
            return false;
        }
        if (data.getPercentum() >= 100) {
            return false;
        }
        // Record paths come from getHistoryList in absolute form, so they are made relative before
        // being compared with mPath as normalized in onPreExecute.
        String apath = data.getBookName();
        String pubPath = StorageUtils.getRelativePath(apath);

        String recordBookId = data.getBookID();
        int recordType = data.getType();

        if (!TextUtils.isEmpty(bookId)) {
            if (bookType == recordType && bookId.equalsIgnoreCase(recordBookId)) {
                return false;
            }
        } else if (!TextUtils.isEmpty(path)) {
            if (path.equalsIgnoreCase(pubPath)) {
                return false;
            }
        }
        if (pubPath.toLowerCase().endsWith(".pdf")) {
            int avail = PlugInHelper.installedState(1, NdPlugInData.PlugInInfo.PLUGIN_PDF);
            if (avail != 2) {
                return false;
            }
        }
        return true;
    }

    private boolean exists(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Each returned filter builds its BookShelfFileFilter once, from three resource string arrays,
     * and a file passes only when the result is NeedDisplay.
     */
    private FileFilter createBookFilter() {

        return new FileFilter() {
            private BookShelfFileFilter mFilter = new BookShelfFileFilter(
                    ApplicationInit.baseContext.getResources().getStringArray(R.array.bookShelfFilter),
                    ApplicationInit.baseContext.getResources().getStringArray(R.array.bookShelfIncludeFolder),
                    ApplicationInit.baseContext.getResources().getStringArray(R.array.list_file));

            @Override
            public boolean accept(File pathname) {
                return mFilter.filter(pathname) == BookShelfFileFilter.BookShelfFilterTypes.NeedDisplay;
            }
        };
    }

    /**
     * Non-.ndl files are dropped if they are the current book (matched by mPath when it is set), a
     * PDF without plugin state 2, or already in history. For .ndl files, a
     * readwebbook URL is dropped only on a current-book id match; other URLs are dropped on a
     * current-book type and id match or a history match. An .ndl that fails to parse passes.
     */
    private boolean filterFileList(File itemInfo, ArrayList<HistoryData> fileList, String mPath, int mBookType, String mBookId) {
        if (itemInfo == null || !itemInfo.exists()) {
            return false;
        }
        String currItemPath = itemInfo.getAbsolutePath();
        String currItemPubPath = StorageUtils.getRelativePath(currItemPath);
        String path;
        // Files other than .ndl are matched on their relative path; .ndl files are parsed for a
        // book id and read URL and matched on those instead.
        if (!currItemPubPath.toLowerCase().endsWith(".ndl")) {
            if (!TextUtils.isEmpty(mPath) && mPath.equalsIgnoreCase(currItemPubPath)) {
                return false;
            }
            if (currItemPubPath.toLowerCase().endsWith(".pdf")) {
                int avail = PlugInHelper.installedState(1, NdPlugInData.PlugInInfo.PLUGIN_PDF);
                if (avail != 2) {
                    return false;
                }
            }
            if (historyLocalBook(fileList, currItemPubPath)) {
                return false;
            }
        } else {
            path = currItemPath;
            CdlFile cdl = CDLUtil.parseNDL(path);
            if (cdl != null) {
                String bookCode = cdl.getBookId();
                String url = cdl.getReadUrl();

                if (url.startsWith("readwebbook")) {
                    if (!TextUtils.isEmpty(mBookId)) {
                        if (mBookId.equalsIgnoreCase(bookCode)) {
                            return false;
                        }
                    }
                } else {
                    int type = getBookType(url);
                    if (!TextUtils.isEmpty(mBookId)) {
                        if (mBookType == type && mBookId.equalsIgnoreCase(bookCode)) {
                            return false;
                        }
                    }
                    // Compares only against history records that passed the first phase, using the
                    // type and id taken from the .ndl file.
                    if (historyOnlineBook(fileList, getBookType(url), bookCode)) {
                        return false;
                    }
                }

            }
        }

        return true;
    }

    /**
     * Maps an action URL to a type by substring: readonline or listenonline gives 0, readcomic
     * gives 1, readbook or listenbook gives 2, and an empty or unmatched URL gives -1. The checks
     * run in that order, so a URL containing several markers takes the first one that matches.
     */
    private int getBookType(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            if (uri.contains("ndaction:readonline") || uri.contains("ndaction:listenonline")) {
                return 0;
            } else if (uri.contains("ndaction:readcomic")) {
                return 1;
            } else if ((uri.contains("ndaction:readbook")) || (uri.contains("ndaction:listenbook"))) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * True when some history record has a non-empty id equal to bookId (ignoring case) and the
     * same type; a null or empty list gives false.
     */
    private boolean historyOnlineBook(ArrayList<HistoryData> fileList, int type, String bookId) {
        if (fileList != null && fileList.size() > 0) {
            String recordBookId;
            int len = fileList.size();
            for (int i = 0; i < len; i++) {
                HistoryData data = fileList.get(i);
                recordBookId = data.getBookID();
                int recordType = data.getType();
                if (!TextUtils.isEmpty(recordBookId) && recordType == type && recordBookId.equalsIgnoreCase(bookId)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True when some history record's path, made relative, equals bookPath ignoring case; records
     * whose relative path is empty never match, and a null or empty list gives false.
     */
    private boolean historyLocalBook(ArrayList<HistoryData> fileList, String bookPath) {
        if (fileList != null && fileList.size() > 0) {
            int len = fileList.size();
            for (int i = 0; i < len; i++) {
                HistoryData data = fileList.get(i);
                String recordBookPath = data.getBookName();
                recordBookPath = StorageUtils.getRelativePath(recordBookPath);
                if (!TextUtils.isEmpty(recordBookPath) && recordBookPath.equalsIgnoreCase(bookPath)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

}
