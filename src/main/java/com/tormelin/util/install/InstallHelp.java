/*
 * Prepares the local book library: it picks the library root, creates or cleans its subfolders,
 * puts default books on the shelf and fetches an online recommended list into .ndl shelf entries.
 * Slow file work is queued on a TaskExecutor that createFile(Context) makes, fills through the
 * private createFile and then starts; the executor waits 500 ms and runs its queue once on one
 * background thread, so tasks must be queued before start. Progress lives in SharedPreferences: a
 * default-books flag read by isNeedCreateDefaultBook, a status written by loadOnlineBooks, and the
 * joined online book id list.
 */
package com.tormelin.util.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.cdl.CdlFile;
import com.tormelin.bookshelf.BookCoverManager;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.browser.compressfile.ZIPCompressFile;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.data.DataPullover;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.color.TypefaceHelper;
import com.tormelin.util.Utils;
import com.tormelin.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class InstallHelp {
    /**
     * Replaced by each createFile(Context) call; tasks queued through it run only after its start.
     */
    private static TaskExecutor sTaskExecutor;

    /**
     * True only when the covers folder is missing or its path is empty, and default books have
     * never been created; createFile sets that flag once it copies them.
     */
    public static boolean isNeedCreateDefaultBook() {
        String libPath = StorageUtils.getAbsolutePath("covers");
        boolean isBookShelfExist;

        if (TextUtils.isEmpty(libPath)) {
            isBookShelfExist = false;
        } else if (!new File(libPath).exists()) { // 书架不存在
            isBookShelfExist = false;
        } else {
            isBookShelfExist = true;
        }
        SharedPreferences settings = ApplicationInit.baseContext.getSharedPreferences("has_create_default_books", Context.MODE_PRIVATE);
        // have_create表示用户已经创建了
        boolean haveCreate = settings.getBoolean("has_create_default_books", false);

        return !isBookShelfExist && !haveCreate;
    }

    public static boolean createFile(Context con, boolean isNeedDefaultBooks) {
        sTaskExecutor = new TaskExecutor(500);

        String bookPath = StorageUtils.getLocalLibPath();
        // When the local path equals the external one the external path is used, otherwise the
        // internal memory path; an empty path stays empty and nothing is created.
        if (!TextUtils.isEmpty(bookPath)) {
            if (bookPath.equals(StorageUtils.getExternalLibPath())) {
                bookPath = StorageUtils.getExternalLibPath();
            } else {
                bookPath = StorageUtils.getMemoryLibPath();
            }
        }

        if (!TextUtils.isEmpty(bookPath)) {
            createFile(bookPath, isNeedDefaultBooks, sTaskExecutor);
        }
        // Started even when no root was found, in which case the executor just ends after its
        // delay; the method returns true in every case.
        sTaskExecutor.start();

        return true;
    }

    /**
     * All steps sit inside one catch, so an exception skips every step after it, yet the method
     * still returns true.
     */
    private static boolean createFile(final String root, final boolean isNeedDefaultBooks, final TaskExecutor taskRunner) {
        if (!TextUtils.isEmpty(root)) {
            File[] fs = {
                    new File(root),
                    new File(root,"RSS"),
                    new File(root, "download"),
                    new File(root, "temp"),
                    new File(root, "covers"),
                    new File(root, "Images"),
                    new File(root, "RssNews")
            };

            File settingScheme = new File(root,"SettingScheme");
            // A SettingScheme file of two bytes or less is deleted.
            if (settingScheme.exists() && settingScheme.length() <= 2) {
                settingScheme.delete();
            }

            try {

                // 清除没用的目录
                File f = new File(root, "TXT");
                if (f.exists()) {
                    // Removed only when it has no entries or cannot be listed.
                    if (f.list() == null || f.list().length <= 0) {
                        f.delete();
                    }
                }
                // 缓存目录更换
                File old = new File(FileBrowser.PRE_ROOT_PATH);
                // An existing folder at the older root path is moved to the new root instead of
                // creating one, and the history_update flag is then set if it was not already.
                if (old.exists()) {
                    old.renameTo(fs[0]);

                    SharedPreferences setting = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
                    // 历史记录更新至书架
                    boolean history_update = setting.getBoolean("history_update", false);
                    if (!history_update) {
                        setting.edit().putBoolean("history_update", true).commit();
                    }
                } else {
                    if (!fs[0].exists()) {
                        // mkdir creates only the last level, so the parent of root must already
                        // exist.
                        fs[0].mkdir();
                    }
                }

                for (int i = 1; i < fs.length; i++) {
                    // 1 和 6 在异步任务中删除空目录，其他目录同步创建
                    if (i == 1 || i == 6) {
                        final File tmpFile = fs[i];
                        TaskExecutor.runTask(taskRunner, new Runnable() {

                            @Override
                            public void run() {
                                //初始化时删除空目录
                                if (tmpFile != null && tmpFile.exists()) {
                                    File[] files = tmpFile.listFiles();
                                    if (files != null) {
                                        if (files.length == 0) {
                                            tmpFile.delete();
                                        }
                                    }
                                }
                            }
                        });
                    } else if (!fs[i].exists()) {
                        fs[i].mkdirs();
                    }
                }

                // copy Images/default.jpg
                f = new File(root, "Images/default.jpg");
                // An existing default.jpg file is deleted so the task below copies it fresh from
                // assets on each run; if the path is a folder it stays and no copy is queued.
                if (f.exists() && f.isFile()) {
                    f.delete();
                }
                if (!f.exists()) {
                    TaskExecutor.runTask(taskRunner, new Runnable() {

                        @Override
                        public void run() {
                            try {
                                FileUtil.copyFromAssets(ApplicationInit.baseContext, "TextBackImage/13/image.jpg", root + "/Images/default.jpg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                String defaultFontName = ApplicationInit.conver
                        .ConverToSimplified(ApplicationInit.baseContext.getString(R.string.default_font_name)); // 默认字体
                // Example: with root /lib and a default font named F, the path is
                // /lib/<NAME_TYPEFACE>/F.ttf; the name is first converted to simplified
                // characters.
                final String defaultFontPath = root + File.separator + TypefaceHelper.NAME_TYPEFACE + File.separator + defaultFontName + ".ttf";
                File file = new File(defaultFontPath);

                if (!file.exists()) {
                    TaskExecutor.runTask(taskRunner, new Runnable() {

                        @Override
                        public void run() {
                            // Locks on the class so font copying started from different executors
                            // or threads does not overlap.
                            synchronized (InstallHelp.class) {
                                boolean hasCopy = false;

                                File typeFileDir = new File(root, TypefaceHelper.NAME_TYPEFACE);
                                typeFileDir.mkdirs();
                                // 默认背景图为13
                                try {
                                    // The background preferences are reset only when the font
                                    // folder can be listed and is empty.
                                    if(typeFileDir.list() != null && typeFileDir.list().length==0){
                                        SharedPreferences fontPrefs = ApplicationInit.baseContext.getSharedPreferences("font",
                                                Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = fontPrefs.edit();
                                        editor.putString("backgroundpic", "default.jpg");
                                        editor.putInt("backgroundpic_index", -1);
                                        editor.commit();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // 判断是否允许第一次不携带默认字体
                                if (Utils.hasDefaultFont()) {
                                    // An already unpacked TTF in temp is copied first; the zip
                                    // route below runs only when that copy did not happen.
                                    String resourcePath = StorageUtils.getAbsolutePathIgnoreExist("/temp/FZLTH.TTF");// 载入默认字体的ttf
                                    if (!TextUtils.isEmpty(resourcePath)) {
                                        File file = new File(resourcePath);
                                        if (file.exists() && file.isFile()) {
                                            hasCopy = true;
                                            FileUtil.copyFile(resourcePath, defaultFontPath);
                                        }
                                    }

                                    if (!hasCopy) {
                                        String zipPath = StorageUtils.getAbsolutePathIgnoreExist("/temp/FZLTH.zip"); // 载入默认字体的zip
                                        if (!TextUtils.isEmpty(zipPath)) {
                                            File file = new File(zipPath);
                                            if (!file.exists() || !file.isFile()) // 文件不存在
                                            {
                                                // The zip is copied from assets only when missing; a
                                                // failed copy is printed and unpacking is still
                                                // attempted.
                                                try {
                                                    FileUtil.copyFromAssets(ApplicationInit.baseContext, "font/FZLTH.ZIP", zipPath);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            ZIPCompressFile.deCompressZip(zipPath, "temp/", "FZLTH", false);
                                            // After unpacking, the TTF at resourcePath is copied
                                            // into the font folder.
                                            FileUtil.copyFile(resourcePath, defaultFontPath);
                                        }
                                    }
                                }
                            }
                        }
                    }); // 运行异步任务
                }
                // 将默认书籍放入书架
                if (isNeedDefaultBooks) {
                    String[] filenameList = ApplicationInit.baseContext.getResources().getStringArray(R.array.default_books_filename);
                    String[] bookNameList = ApplicationInit.baseContext.getResources().getStringArray(R.array.default_books_name);
                    String[] bookIdTag = ApplicationInit.baseContext.getResources().getStringArray(R.array.default_books_tag);

                    long createTime = System.currentTimeMillis();
                    ArrayList<BookShelfItemHelper.BookShelfItem> items = new ArrayList<BookShelfItemHelper.BookShelfItem>();
                    // Runs to the length of the shortest of the three resource arrays, pairing
                    // them by index; books whose file already exists in root are skipped.
                    for (int i = 0; i < filenameList.length && i < bookNameList.length && i < bookIdTag.length; i++) {
                        File ndlFile = new File(root, bookNameList[i]);
                        if (!ndlFile.exists()) {
                            FileUtil.copyFromAssets(ApplicationInit.baseContext, filenameList[i], root + File.separator + bookNameList[i]);

                            // Uses the tag text before the first underscore.
                            String bookId = getBookId(bookIdTag[i]);
                            BookShelfItemHelper.forceBookShelfItemFlagNone(ndlFile, bookId, false);

                            final BookShelfItemHelper.BookShelfItem shelfItem = new BookShelfItemHelper.BookShelfItem(ndlFile.getAbsolutePath());
                            // Each new book takes a time 2 ms before the previous one: with start
                            // time t, the first gets t-2 and the second t-4, so times differ and
                            // follow resource order.
                            shelfItem.createTime = createTime -= 2;
                            shelfItem.flag = BookShelfItemHelper.ItemFlag.NONE;
                            shelfItem.bookId = bookId;
                            shelfItem.bookClass = "\u4e66\u67b6";
                            shelfItem.bookCover = BookShelfUtil.getBookShelfCoverPath(shelfItem.absolutePath);

                            // Author, name, URLs and other metadata come from parsing the copied
                            // .ndl file.
                            CdlFile cdl = CDLUtil.parseNDL(ndlFile.getAbsolutePath());
                            shelfItem.bookAuthor = cdl.getAuthor();
                            shelfItem.fileName = cdl.getBookName();
                            shelfItem.imgUrl = cdl.getImgUrl();
                            shelfItem.readUrl = cdl.getReadUrl();
                            // A non-numeric resource type throws here; the outer catch then skips
                            // the remaining books, the flag writes and the scheme cleanup.
                            shelfItem.resType = Integer.valueOf(cdl.getResType());
                            shelfItem.introduction = cdl.getIntroduction();
                            shelfItem.updateTime = cdl.getUpdatetime();
                            shelfItem.chapterNum = cdl.getChapternum();

                            shelfItem.coverType = 0;
                            shelfItem.coverIndex = 0;

                            items.add(shelfItem);
                        }
                    }

                    // Flags are synchronized for the whole batch first, then each item's resulting
                    // flag is stored under its path.
                    BookShelfItemHelper.synchronizeBookShelfItemFlag(items); // 同步书架权限
                    for (final BookShelfItemHelper.BookShelfItem item : items) {
                        BookShelfItemHelper.putFileItemFlag(item.absolutePath, item.flag);
                    }
                    items.clear();

                    // Once this flag is set, isNeedCreateDefaultBook returns false from then on.
                    SharedPreferences settings = ApplicationInit.baseContext.getSharedPreferences("has_create_default_books",
                            Context.MODE_PRIVATE);

                    // 标记已创建默认书籍
                    settings.edit().putBoolean("has_create_default_books", true).commit();
                    // 禁用右侧点击翻页
                    SharedPreferences setting = ApplicationInit.baseContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
                    setting.edit().putBoolean("isReadRightSideControl", false).commit();
                }

                // 删除默认配置方案
                String defaultSchemeName = ApplicationInit.baseContext.getString(R.string.otherSetting_label_defaultScheme);
                File defaultScheme = new File(root, "SettingScheme/" + defaultSchemeName);
                File defaultSchemes = new File(root, "SettingScheme/default");
                // The localized default scheme is deleted if present; otherwise a scheme named
                // default is deleted if present.
                if (!defaultScheme.exists()) {
                    if (defaultSchemes.exists()) {
                        FileUtil.deleteFile(defaultSchemes);
                    }
                } else {
                    FileUtil.deleteFile(defaultScheme);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    // 载入在线书籍：加载失败返回false，获取到数据返回true

    public static boolean loadOnlineBooks(int sex) {

        // The root is chosen the same way as in createFile(Context).
        String root = StorageUtils.getLocalLibPath();
        if (!TextUtils.isEmpty(root)) {
            if (root.equals(StorageUtils.getExternalLibPath())) {
                root = StorageUtils.getExternalLibPath();
            } else {
                root = StorageUtils.getMemoryLibPath();
            }
        }

        boolean isLoaded = false;
        // Stored at the end: 0 when no root was found and no request was made, 1 when a response
        // arrived, -1 when it was null or an exception was thrown.
        int mStatu = 0;
        if (!TextUtils.isEmpty(root)) {

            try {
                NetWriter nw = new NetWriter();
                nw.append("Sex", sex);
                String url = nw.url(8002);
                DataPullover pullover = new DataPullover(Looper.getMainLooper());
                // Blocking request built from the 8002 URL carrying the Sex parameter; the
                // response is checked for null below.
                ProtocolData.Response_8002 res8002 = pullover.getNdData(DataPullover.Protocol.ACT, 7001, url.toString(), ProtocolData.Response_8002.class);
                if (res8002 != null && res8002.list.size() > 0) {
                    // Holds at least 15 slots, more when the list is longer. Unused slots stay
                    // null.
                    String[] arr = new String[Math.max(15, res8002.list.size())];
                    for (int i = 0; i < res8002.list.size(); i++) {
                        // 最后一条时额外加入活动书籍
                        if (i == (res8002.list.size() - 1)) {
                            // Only at the last list item, the first pop entry is added as an
                            // activity book, and only if its .ndl path resolves inside root.
                            if (res8002.popList != null && res8002.popList.size() >= 1
                                    && isInDirectory(new File(root), new File(root, res8002.popList.get(0).activityName + ".ndl"))) {
                                final ProtocolData.Response_40038_PopInfo popInfo = res8002.popList.get(0);

                                arr[i] = "";

                                String bookName = popInfo.activityName;

                                File ndlFile = new File(root, bookName + ".ndl");
                                BookShelfItemHelper.BookShelfItem shelfItem = new BookShelfItemHelper.BookShelfItem(ndlFile.getAbsolutePath());
                                shelfItem.bookClass = "\u4e66\u67b6";
                                shelfItem.createTime = System.currentTimeMillis();
                                shelfItem.flag = BookShelfItemHelper.ItemFlag.NONE;
                                // Uses the fixed id -1; metadata is taken from the pop entry
                                // rather than parsed from a file.
                                shelfItem.bookId = "-1";
                                shelfItem.bookClass = "\u4e66\u67b6";
                                shelfItem.bookCover = BookShelfUtil.getBookShelfCoverPath(shelfItem.absolutePath);

                                shelfItem.bookAuthor = bookName;
                                shelfItem.fileName = bookName;
                                shelfItem.imgUrl = popInfo.imgSrc;
                                shelfItem.readUrl = popInfo.href;
                                shelfItem.resType = 1;
                                shelfItem.introduction = bookName;
                                shelfItem.updateTime = 0;
                                shelfItem.chapterNum = 0;

                                shelfItem.coverType = 0;
                                shelfItem.coverIndex = 0;

                                // Every bpt in the cover path becomes jpg, giving the image file
                                // that is copied or downloaded.
                                String bs = shelfItem.bookCover.replace("bpt", "jpg");
                                File target = new File(bs);
                                // Skipped when a non-empty cover image already exists.
                                if (!target.exists() || target.length() == 0) {
                                    // 拷贝封面
                                    boolean copyFlag = CDLUtil.copyBookCover(shelfItem.bookId, bs);
                                    if (!copyFlag) {
                                        // A result other than 0 counts as failure; one retry
                                        // follows after deleting the file, and if that also fails
                                        // the file is deleted and cover type 2 with index 101 is
                                        // set.
                                        if (DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(shelfItem.imgUrl, bs, true, -1).getResult() != 0) {
                                            // 下载失败则重新下载一次
                                            target.delete();
                                            int down = DownloadHelper.getDownloadUtils(DownloadFactory.HttpType.get).download(shelfItem.imgUrl.toString(), bs, true, -1).getResult();
                                            if (down != 0) {
                                                target.delete();
                                                shelfItem.coverType = 2;
                                                shelfItem.coverIndex = 101;
                                            }
                                        }
                                    }

                                    // 创建封面
                                    BookCoverManager.getBookCoverManager().createAndSaveBookCover(shelfItem, bs);
                                }

                                // Registers the activity item's flag; no .ndl file is written for
                                // it here.
                                BookShelfItemHelper.synchronizeBookShelfItemFlag(shelfItem);

                            }
                        }

                        // Example: bookId 123 gives 123_5; 5 is also the type passed to createNdl
                        // below.
                        arr[i] = res8002.list.get(i).bookId + "_" + String.valueOf(5);
                        File ndlFile = new File(root, res8002.list.get(i).bookName + ".ndl");
                        // Names that resolve outside root, such as ones containing ../, create no
                        // file; existing files are left as they are.
                        if (!ndlFile.exists() && isInDirectory(new File(root), ndlFile)) {
                            CDLUtil.createNdl(false, res8002.list.get(i).bookName, String.valueOf(res8002.list.get(i).bookId),
                                    5, res8002.list.get(i).readOnlineHref, -1, 0, false, res8002.list
                                            .get(i).authComment);
                            BookShelfItemHelper.forceBookShelfItemFlagNone(ndlFile, true);
                        }
                    }
                    // When the list has fewer than 15 items only the first slots hold ids, and
                    // null slots are joined as null.
                    setSharedPreference("online_ndl_bookid", arr);
                }

                // True even when the list was empty, as long as a response object came back.
                isLoaded = res8002 != null;
                mStatu = isLoaded ? 1 : -1;
            } catch (Exception ex) {
                ex.printStackTrace();

                isLoaded = false;
                mStatu = -1;
            }
        }

        SharedPreferences settings = ApplicationInit.baseContext.getSharedPreferences("new_online_book_statu", Context.MODE_PRIVATE); // 书籍状态
        settings.edit().putInt("has_load_online_books_status", mStatu).commit();

        return isLoaded;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved; the separator is
     * appended so a root /a/lib does not match /a/library/x. An IOException counts as outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Example: 1001_5 gives 1001; a tag starting with _ or without one, and a null or empty tag,
     * are returned unchanged.
     */
    private static String getBookId(String bookIdTag) {
        if (!TextUtils.isEmpty(bookIdTag)) {
            int id = bookIdTag.indexOf("_");
            if (id > 0) {
                return bookIdTag.substring(0, id);
            }
        }
        return bookIdTag;
    }

    /**
     * Each entry is followed by #, so [1_5, 2_5] is stored as 1_5#2_5#, and a null entry becomes
     * null# through string concatenation. A null or empty array writes nothing and keeps the
     * earlier value.
     */
    public static void setSharedPreference(String key, String[] arr) {

        String joined = "";

        SharedPreferences settings = ApplicationInit.baseContext.getSharedPreferences("onlineData", Context.MODE_PRIVATE);
        if (arr != null && arr.length > 0) {

            for (String entry : arr) {
                joined += entry;
                joined += "#";
            }

            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, joined);
            editor.commit();
        }
    }

    /**
     * One-shot queue: tasks can be added only before start, start takes effect once, and after the
     * run the queue is dropped.
     */
    public static class TaskExecutor {

        private static final int FLAG_FINISH = 2;
        private static final int FLAG_NONE = 0;

        private static final int FLAG_RUNNINGE = 1;

        /**
         * NONE until start, RUNNING while the worker thread runs, FINISH after the queue is
         * drained.
         */
        private int mIsRunning = FLAG_NONE;

        private long mDelay;

        private LinkedList<Runnable> mTask;

        public TaskExecutor(long delayMillis) {
            this.mDelay = delayMillis;
            mTask = new LinkedList<Runnable>();
        }

        public void addTask(Runnable runnable) {
            if (null != runnable && check()) {
                // Once start has been called the task is dropped without notice.
                mTask.offer(runnable);
            }
        }

        public void start() {
            if (!check()) {
                return;
            }
            mIsRunning = FLAG_RUNNINGE;

            new Thread(new Runnable() {

                @Override
                public void run() {
                    delay();
                    // Locks on the class shared by all executors, so queues of two executors do
                    // not run at the same time.
                    synchronized (TaskExecutor.class) {
                        while (!mTask.isEmpty()) {
                            Runnable task = mTask.poll();
                            if (null != task) {
                                task.run();
                            }
                        }
                    }

                    mIsRunning = FLAG_FINISH;

                    // The queue becomes null; addTask and start are guarded by check, which is
                    // false from here on.
                    clear();
                }
            }).start();
        }

        public boolean isEnd() {
            return mIsRunning == FLAG_FINISH;
        }

        public boolean isRunning() {
            return mIsRunning == FLAG_RUNNINGE;
        }

        public boolean check() {
            return mIsRunning == FLAG_NONE;
        }

        public void clear() {
            mTask.clear();
            mTask = null;
        }

        /**
         * Waits the delay before the first task; an interrupt is printed and the tasks then run
         * early.
         */
        private void delay() {
            try {
                Thread.sleep(mDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 执行一个任务：无执行器时在新线程中运行，否则加入执行器队列
         *
         * @param taskRunner 任务执行器，可为 null
         * @param action 要执行的任务
         */
        public static void runTask(TaskExecutor taskRunner, Runnable action) {
            if (null != action) {
                if (null == taskRunner) {
                    // Without an executor the action starts at once on its own thread.
                    new Thread(action).start();
                } else {
                    taskRunner.addTask(action);
                }
            }
        }
    }
}
