/*
 * Shows the size of the app's cache directories and, once the user confirms, deletes them on a
 * background thread with a progress bar. The static initCacheInfo must run before this screen
 * opens, because onCreate only formats the static cacheSize it leaves behind. Deletion and sizing
 * share getCacheFilter, which picks its rules by the cache root being scanned. The filter also
 * spares files of the book passed in through the intent. For one root it also spares files named
 * in ALL_BOOK_PATH_MD5_MAP, so that map is built before each pass over the roots and dropped after
 * it. The listener turns the bytes deleted into a percentage of cacheSize and closes the screen
 * when deletion ends.
 */
package com.tormelin.setting;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheUtils;
import com.tormelin.bookshelf.BookCoverManager;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.database.AppraisedDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.util.file.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.LinkedList;

public class ClearCacheActivity extends BaseActivity {

    /**
     * Total bytes the filters accept across all cache roots, as measured by initCacheInfo; it is
     * the denominator for the progress percentage.
     */
    public static long cacheSize = 0;

    /**
     * Running count of bytes deleted, increased by onProgress; only initCacheInfo resets it, so a
     * new sizing pass must come before each clear.
     */
    public static long sumDelCacheSize = 0;

    /**
     * Keys and values are equal, so the map serves as a set of md5-based book names and cover
     * paths for books in the local library; it is null outside a create/clean pair.
     */
    private static HashMap<String, String> ALL_BOOK_PATH_MD5_MAP;

    /**
     * Path of the book being read, from the "absolutePath" extra; it may be null, and the filter
     * then skips the checks that use it.
     */
    private String currPath = null;

    private String currRealPath = null;

    private TextView btn_clear_ok;

    private TextView btn_pg_cancel;

    /**
     * Shared scratch File, used only to take the parent directory of the current book path.
     */
    private static File tmpFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.changdu_layout_cache_clear);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // The window takes 85% of the display width, e.g. 1080 px becomes 918 px.
        wl.width = (int) (display.getWidth() * 0.85F);
        getWindow().setAttributes(wl);

        currPath = getIntent().getStringExtra("absolutePath");
        currRealPath = getIntent().getStringExtra("real_path");

        btn_clear_ok = (TextView) findViewById(R.id.btn_clear_ok);
        btn_clear_ok.setOnClickListener(onClickListener);

        findViewById(R.id.btn_clear_cancle).setOnClickListener(onClickListener);

        btn_pg_cancel = (TextView) findViewById(R.id.btn_pg_cancel);
        btn_pg_cancel.setOnClickListener(onClickListener);

        // The notice format receives the cacheSize left by the last initCacheInfo call, not a
        // fresh measurement.
        String notice = getString(R.string.tv_clear_notice);
        notice = String.format(notice, FileUtil.formatFileSize(cacheSize));
        ((TextView) findViewById(R.id.tv_clear_notice)).setText(notice);
    }

    /**
     * Lists the local library through FileUtil.listAllFiles, leaving out paths that end in any
     * suffix from the bookShelfFilter array, and records keys a book or cover cache file may
     * match.
     */
    private static void createAllBookMd5Map() {
        try {
            ALL_BOOK_PATH_MD5_MAP = new HashMap<String, String>(1024);
            LinkedList<File> fileList = FileUtil.listAllFiles(new File(StorageUtils.getLocalLibPath()), new FileFilter() {

                @Override
                public boolean accept(File arg) {
                    // The resources and the suffix array are fetched again for every file tested.
                    Resources res = ApplicationInit.baseContext.getResources();
                    String[] filterEndSign = res.getStringArray(R.array.bookShelfFilter);
                    for (int i = 0; i < filterEndSign.length; i++) {
                        if (arg.getAbsolutePath().endsWith(filterEndSign[i])) {
                            return false;
                        }
                    }
                    return true;
                }});

            while (!fileList.isEmpty()) {
                File f = fileList.removeFirst();
                if (f.isFile()) {
                    // A regular file contributes both its md5AfterLower key and its shelf cover
                    // path.
                    String bookName = BookShelfUtil.md5AfterLower(f.getAbsolutePath());
                    ALL_BOOK_PATH_MD5_MAP.put(bookName, bookName);

                    String bookNameCover = BookShelfUtil.getBookShelfCoverPath(f.getAbsolutePath());
                    ALL_BOOK_PATH_MD5_MAP.put(bookNameCover, bookNameCover);
                } else if (f.isDirectory()) {
                    // A directory contributes only the cover path BookCoverManager derives for it.
                    BookCoverManager bookCoverManager = BookCoverManager.getBookCoverManager();
                    BookShelfItemHelper.BookShelfItem item = new BookShelfItemHelper.BookShelfItem(f.getAbsolutePath());
                    String coverNameCovernail = bookCoverManager.getDirectoryCoverPath(item, null, true);
                    ALL_BOOK_PATH_MD5_MAP.put(coverNameCovernail, coverNameCovernail);
                }
            }
        } catch (Exception e) {
            // An exception leaves the map holding whatever was added before it, and the filter
            // then works with that partial set.
            e.printStackTrace();
        }
    }

    private static void cleanBookMd5Map() {
        // Dropping the map frees it between passes; the filter for the second cache root reads it,
        // so it must be rebuilt before that root is scanned again.
        ALL_BOOK_PATH_MD5_MAP = null;
    }

    @Override
    protected void enterAnimation() {
        overridePendingTransition(0, 0);
    }

    @Override
    protected void exitAnimation() {
        overridePendingTransition(0, 0);
    }

    /**
     * Order follows the cachePath array, and getCacheFilter picks its rules by that same index, so
     * the two must stay in step.
     */
    public static LinkedList<String> getCachePath() {
        LinkedList<String> cachePath = new LinkedList<String>();
        Resources res = ApplicationInit.baseContext.getResources();
        String[] paths = res.getStringArray(R.array.cachePath);
        for (int i = 0; i < paths.length; i++) {

            cachePath.add(StorageUtils.getAbsolutePath(paths[i]));
        }

        return cachePath;
    }

    /**
     * Counts only the bytes that will be deleted: each root is sized through the same filter the
     * deletion uses, with the book map alive for the whole loop.
     */
    public static void initCacheInfo(String currPath, String realPath) {
        cacheSize = 0;
        sumDelCacheSize = 0;
        // Clears a stop request left by an earlier cancel so the sizing pass is not cut short.
        FileUtil.isNeedStop = false;
        FileUtil.onceStopMessage = true;

        LinkedList<String> paths = getCachePath();

        createAllBookMd5Map();
        while (!paths.isEmpty()) {
            String path = paths.removeFirst();
            // Entries that resolve to an empty path are skipped instead of sizing the working
            // directory.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File f = new File(path);
            long size = FileUtil.getFileSize(f, getCacheFilter(path, currPath, realPath));
            cacheSize += size;
        }
        cleanBookMd5Map();
    }

    /**
     * Returns a filter for one cache root: true means the file is cache to count or delete, false
     * means keep it; filePath decides which rule set applies.
     */
    public static FileFilter getCacheFilter(final String filePath, final String currPath, final String currRealPath) {
        final Resources res = ApplicationInit.baseContext.getResources();
        final String[] filters = res.getStringArray(R.array.cachePath);

        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file == null) {
                    return false;
                }

                // The open book itself is never cache, compared as an exact absolute path.
                if (!TextUtils.isEmpty(currPath) && currPath.equals(file.getAbsolutePath())) {
                    return false;
                }
                // A doubled slash in the real path is collapsed before comparing, e.g.
                // "/sd//a.txt" matches "/sd/a.txt".
                if (!TextUtils.isEmpty(currRealPath) && currRealPath.replace("//", "/").equals(file.getAbsolutePath())) {
                    return false;
                }

                // keep the files that belong to the book currently being read
                String currPathNder = null;
                // The rules for the book's own files apply only to existing regular files, and
                // only when at least one book path is known; currPath is used before currRealPath.
                if (file.exists() && file.isFile() && (!TextUtils.isEmpty(currPath) || !TextUtils.isEmpty(currRealPath))) {
                    if (!TextUtils.isEmpty(currPath)) {
                        tmpFile = new File(currPath);
                        currPathNder = tmpFile.getParent();
                        tmpFile = null;
                    } else if (!TextUtils.isEmpty(currRealPath)) {
                        tmpFile = new File(currRealPath.replace("//", "/"));
                        currPathNder = tmpFile.getParent();
                        tmpFile = null;
                    }

                    // In the book's directory, a file named "NDE" is kept, and so is a file whose
                    // path starts with the book path with ".txt" turned into ".NDE". For
                    // "/b/x.txt" that keeps "/b/x.NDE" and "/b/x.NDE.idx".
                    if (!TextUtils.isEmpty(currPathNder) && currPathNder.equals(file.getParent())) {
                        if (file.getName().equals("NDE")
                                || (currPath != null && file.getAbsolutePath().startsWith(currPath.replace(".txt", ".NDE")))
                                || (currRealPath != null && file.getAbsolutePath().startsWith(currRealPath.replace("//", "/").replace(".txt", ".NDE")))) {
                            return false;
                        }
                    }
                }

                // First root: everything is deleted except the colorscheme, magazineAd and backup
                // directories, .apk and .so files (case-insensitive), and the two named files
                // under download/adv.
                if (filters.length > 0 && filePath.endsWith(filters[0])) {
                    if (file.isDirectory() && (file.getAbsolutePath().endsWith("/colorscheme") || file.getAbsolutePath().endsWith("/magazineAd") || file.getAbsolutePath().endsWith("/backup"))) {
                        return false;
                    }
                    if (file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(".apk")) {
                        return false;
                    }
                    if (file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(".so")) {
                        return false;
                    }
                    if (file.isFile() && file.getAbsolutePath().endsWith("/download/adv/91xmks.adv")) {
                        return false;
                    }
                    if (file.isFile() && file.getAbsolutePath().endsWith("/download/adv/91xmks.adv.img")) {
                        return false;
                    }

                    return true;
                } else if (filters.length > 1 && filePath.endsWith(filters[1])) {
                    String fileNameWithoutExt = BookShelfUtil.getFileNameWithoutExt(file.getName());
                    if (ALL_BOOK_PATH_MD5_MAP.get(fileNameWithoutExt) == null && ALL_BOOK_PATH_MD5_MAP.get(file.getAbsolutePath()) == null) {
                        return true;
                    }

                    return false;
                } else if (filters.length > 2 && filePath.endsWith(filters[2])) {
                    // Third root: everything except default.jpg.
                    if (file.getAbsolutePath().endsWith("/default.jpg")) {
                        return false;
                    }
                    return true;
                } else if (filters.length > 3 && filePath.endsWith(filters[3])) {
                    // The fourth and fifth roots are cleared entirely; a path matching no root
                    // keeps everything.
                    return true;
                } else if (filters.length > 4 && filePath.endsWith(filters[4])) {
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vID = v.getId();
            // Switches the notice panel to the progress panel and moves focus to the cancel button
            // so a key press can stop the run.
            if (vID == R.id.btn_clear_ok) {
                ((LinearLayout) findViewById(R.id.layout_clear_notice)).setVisibility(View.INVISIBLE);
                ((LinearLayout) findViewById(R.id.layout_clear_pg)).setVisibility(View.VISIBLE);
                if (btn_pg_cancel != null) {
                    btn_pg_cancel.requestFocus();
                    btn_pg_cancel.requestFocusFromTouch();
                }

                // The worker thread clears the appraised DB, plugin temp data and local view
                // cache, then each cache root, and calls onFinish, which closes the screen.
                new Thread(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onPrepare();
                        }

                        clearAppraisedDB();

                        NdDataHelper.clearPlugInTmp();

                        LocalViewCacheUtils.deleteAllCache();

                        LinkedList<String> cachePath = getCachePath();

                        while (!cachePath.isEmpty()) {
                            String delPathStr = cachePath.removeFirst();
                            if (delPathStr == null) {
                                continue;
                            }

                            // The map is rebuilt for every root so the second root's filter can
                            // read it; it is dropped again at once.
                            createAllBookMd5Map();
                            FileUtil.deleteFile(new File(delPathStr), getCacheFilter(delPathStr, currPath, currRealPath), listener);
                            cleanBookMd5Map();
                        }

                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                }).start();
            } else if (vID == R.id.btn_clear_cancle) {
                finish();
            } else if (vID == R.id.btn_pg_cancel) {
                // Only raises the flag FileUtil checks; the worker still reaches onFinish after
                // its loop, and that closes the screen.
                FileUtil.isNeedStop = true;
            }
        }
    };

    private FileUtil.OnFileExecuteListener listener = new FileUtil.OnFileExecuteListener() {

        @Override
        public void onPrepare() {
        }

        @Override
        public void onFinish() {
            ClearCacheActivity.this.finish();
        }

        @Override
        public void onProgress(String currFilePath, long currFileLen) {
            // Runs on the worker thread. It works out deleted×100/cacheSize, e.g. 30 MB of 120 MB
            // gives 25. A zero size gives 100, and anything over 100 is clamped, since files may
            // have grown since sizing.
            sumDelCacheSize += currFileLen;
            int tmpProgress = 0;
            if (cacheSize == 0) {
                tmpProgress = 100;
            } else {
                tmpProgress = (int) (sumDelCacheSize * 100 / cacheSize);
            }

            if (tmpProgress >= 100) {
                tmpProgress = 100;
            }

            final int progress = tmpProgress;
            // The views may only be touched on the UI thread, so the update is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ProgressBar) findViewById(R.id.pgb_clear)).setProgress(progress);
                    ((TextView) findViewById(R.id.tv_clear_pg)).setText(Integer.toString(progress) + "%");
                }
            });
        }

    };

    private void clearAppraisedDB() {
        AppraisedDB appraisedDB = DataBaseManager.getAppraisedDB();
        try {
            // A failure is printed and swallowed so the rest of the cache clearing still runs.
            appraisedDB.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
