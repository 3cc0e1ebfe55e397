/*
 * Shows a browsable list of a local folder's entries with image icons, starting from a path passed
 * in the intent, a remembered last image folder, or the local library path. Navigation runs
 * through browseTo. A plain listing runs on a worker thread through FileBrowserHelper.listFiles
 * and is posted back as MESSAGE_FILL. That message's handler calls fill, which rebuilds the
 * folder, file and combined entry lists, pushes them into the adapter, and then calls setTitle. A
 * search mode instead runs an AsyncTask over the search root and a second storage volume,
 * reporting progress through a DataSetObserver. The shared isWaiting flag blocks new clicks and
 * turns key presses into a cancel until a listing finishes, and leaving the top-level folder or
 * tapping the navigation bar's left view closes the activity, handing back the bookshelf item when
 * one was passed in.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.SystemConst;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.browser.iconifiedText.BookLibraryIconifiedImage;
import com.tormelin.browser.iconifiedText.BookLibraryIconifiedImageListAdapter;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ServiceManager;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件浏览（本地图片浏览界面）
 */
public class FileImageBrowser extends BaseActivity {

    /**
     * Intent extra key read in onCreate; its value becomes the start folder only when it is
     * non-empty and exists on disk.
     */
    public static final String CODE_ABSOLUTE_PATH = "Path";
    public static final String ROOT_PATH_STRING = StorageUtils.getLocalLibPath();
    public static final String RELATIVE_PATH_TEMPORARY = "temp/";
    public static final String RELATIVE_PATH_DOWNLOAD = "download/";
    public static final String RELATIVE_PATH_SKIN = "skin/";
    /**
     * First path segment of ROOT_PATH_STRING, cut at the next slash found from index 1; for a root
     * of /sdcard/lib/ it is /sdcard. isRoot compares the shown folder against it. The root string
     * must contain a second slash, or substring throws when the class loads.
     */
    private final static String MY_ROOT_PATH_STRING = ROOT_PATH_STRING.substring(0, ROOT_PATH_STRING.indexOf("/", 1));
    /**
     * Created anew in every onResume and passed to bindService; onPause unbinds with this same
     * object, so the two calls stay paired.
     */
    private DownloadServiceConnection _downloadConnection;
    private BookShelfItemHelper.BookShelfItem curBookShelfItem;
    /**
     * Result of the bind in onResume; onPause only unbinds when this is true.
     */
    private boolean isBindService;
    /**
     * Handler message codes: MESSAGE_BROWSE_TO reloads the folder being shown, and MESSAGE_FILL
     * carries a File[] listing for fill to display.
     */
    private static final int MESSAGE_BROWSE_TO = 7030;
    private static final int MESSAGE_FILL = 7040;
    private static final int MESSAGE_SEARCH_RESULT = 7050;
    private FileBrowserHelper fileBrowserHelper;
    private ArrayList<ArrayList<BookLibraryIconifiedImage>> pageArrayList = new ArrayList<ArrayList<BookLibraryIconifiedImage>>();
    private BookLibraryIconifiedImageListAdapter imageListAdapter;
    /**
     * Folder rows and file rows built by fill; both are cleared and rebuilt on each listing before
     * being merged into currentEntries.
     */
    private ArrayList<BookLibraryIconifiedImage> mFolderEntries = new ArrayList<BookLibraryIconifiedImage>();
    private ArrayList<BookLibraryIconifiedImage> mFileEntries = new ArrayList<BookLibraryIconifiedImage>();
    // 当前显示内容（含目录、文件）
    private ArrayList<BookLibraryIconifiedImage> currentEntries = new ArrayList<BookLibraryIconifiedImage>();
    /**
     * mCurrentDirectory is the folder on screen and does not change while searching. mLastFile is
     * the folder shown before the latest browseTo; fill uses it to position the list, and
     * upOneLevel uses it to leave search mode.
     */
    private File mCurrentDirectory, mLastFile = null;
    /**
     * Row restored in onResume. openFile sets it on a valid click, and fill sets it when a
     * matching entry is found; it is -1 until then.
     */
    private int mLastPosition = -1;
    private ArrayList<String> namelist = new ArrayList<String>();
    /**
     * True while a listing is in flight. Item clicks are ignored and key presses cancel the
     * listing instead of acting. The MESSAGE_FILL handler clears it, as does browseTo when handed
     * something that is not a folder.
     */
    private boolean isWaiting = false;
    /**
     * Taken from the noBack intent extra; when true, going up a level finishes the activity
     * instead of changing folder.
     */
    private boolean noBack = false;
    /**
     * Indexes chosen in the type and size dialogs. Both are passed to searchImageFiles, and a type
     * index of 0 makes titles use the generic file label instead of a type name.
     */
    private int indexListSearchType = 0;
    private int indexListSearchSize = 0;
    /**
     * Search text, copied from keySearch in onPreExecute on the UI thread and then read by
     * doInBackground on the worker thread.
     */
    private String strSearch = "";
    /**
     * Dialog ids handled by onCreateDialog.
     */
    private final static int DIALOG_DELETE_FILES = 6040;
    private final static int DIALOG_IMPORT_DIRECTORY = 6030;// 选择目录弹出框
    private final static int DIALOG_FILE_TYPE = 6050;// 文字窗口
    private final static int DIALOG_FILE_SIZE = 6060;// 文字窗口
    private final static int DIALOG_SORT_FILE = 6070;// 文字窗口
    /**
     * Selects search mode. In this mode the title shows result counts, the handler browses from
     * SDCARD_BASEPATH, openFile uses each entry's absolute path, and fill splits entries without
     * sorting them.
     */
    private boolean isWholeSearch = false;
    private NavigationBar navigationBar;
    private Activity _selfActivity = this;
    private DownloadService _downloadService = null;
    /**
     * Latest listing or search result. The MESSAGE_FILL handler stores it here so setTitle can
     * read its length, then clears it.
     */
    private File[] fileArrays = null;
    private String[] mFileTypeArray = null;
    private String[] mFileSizeArray = null;
    /**
     * Shared by the search task's worker and its observer; each onChanged publishes this same
     * object as progress.
     */
    private SearchFileResultInfo searchFileResultInfo = null;
    // 搜索图片
    private EditText keySearch = null;

    /**
     * 左边显示标题
     */
    private TextView leftText = null;

    /**
     * 右边显示标题
     */
    private TextView rightText = null;

    /**
     * 列表展示视图
     */
    private ListView listView = null;

    private TextView fileTypeTV = null;
    private TextView fileSizeTV = null;

    /**
     * 搜索中信息
     */
    private TextView messageSearchingTV = null;

    /**
     * 搜索结果信息
     */
    private TextView messageResultTV = null;
    private ProgressBar messageProgress = null;

    /**
     * 消息处理
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MESSAGE_FILL: {
                    // onDestroy nulls currentEntries, so a listing that finishes after the
                    // activity is gone is dropped here and never reaches fill.
                    if (currentEntries == null) {
                        break;
                    }
                    // fileArrays must be set before setTitle, which reads its length in search
                    // mode, and it is cleared again once the title is drawn.
                    fileArrays = (File[]) msg.obj;
                    isWaiting = false;
                    fill(fileArrays);
                    setTitle();
                    listView.setSelection(listView.getSelectedItemPosition());
                    fileArrays = null;
                }
                break;

                case MESSAGE_BROWSE_TO: {
                    if (currentEntries == null) {
                        break;
                    }
                    setTitle();
                    // In search mode the SD card base path is searched again; otherwise the
                    // current folder is reloaded, as happens on every onResume.
                    browseTo(isWholeSearch ? new File(StorageUtils.SDCARD_BASEPATH) : mCurrentDirectory);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 单击事件实现
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, // The AdapterView where the
                // click happened.
                View view, // The view within the AdapterView that was clicked
                int position, // The position of the view in the adapter.
                long id // The row id of the item that was clicked.
        ) {
            // Clicks are dropped while a listing runs, so a second browseTo cannot start on top of
            // the first.
            if (isWaiting) {
                return;
            }
            openFile(position);
        }
    };

    private DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The left view is checked before the click throttle, so back navigation from the bar
            // is never held back by it.
            if (null != navigationBar && navigationBar.isLeftView(v)) {
                onKeyBack(true);
                return;
            }

            // Repeated clicks on the same view id are filtered through Utils.isActionEnable, which
            // gets the id and an interval argument of 1000.
            if (!Utils.isActionEnable(v.getId(), 1000)) {
                return;
            }

            int i = v.getId();
            // right_text shows the up-level label that setTitle sets, and tapping it moves up one
            // folder.
            if (i == R.id.right_text) {// 按钮列表
                upOneLevel();
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTheme(R.style.ListScrollBar);
        setContentView(R.layout.changdu_lib_img_layout);

        // This helper serves every listing and search call and is nulled in onDestroy.
        fileBrowserHelper = FileBrowserHelper.createFileBrowserHelper(this);

        /**
         * 设置界面显示路径
         */
        if (null != getIntent().getExtras()) {
            // Without the noBack extra, getBoolean yields false and normal up-level navigation
            // applies.
            noBack = getIntent().getExtras().getBoolean("noBack");
            String path = getIntent().getStringExtra(FileImageBrowser.CODE_ABSOLUTE_PATH);

            // A missing or non-existent path leaves mCurrentDirectory null, so the fallback below
            // picks the start folder.
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (f.exists()) {
                    mCurrentDirectory = f;
                }
            }

            // Bookshelf item handed back by selectFinish; when it is absent, no result is set on
            // exit.
            curBookShelfItem = (BookShelfItemHelper.BookShelfItem) getIntent().getExtras().getSerializable("curBookShelfItem");
        }

        if (mCurrentDirectory == null) {
            String rootPath = StorageUtils.getLocalLibPath();
            // The remembered folder applies only when the library path is the default SD card
            // shelf path, and only if that folder still exists; otherwise the library path itself
            // is shown.
            if (rootPath.equals(StorageUtils.SDCARD_BASEPATH + StorageUtils.getShelfRootPath())) {
                SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
                String lastImgPath = preferences.getString("last_imagePath", null);
                if (lastImgPath != null && new File(lastImgPath).exists()) {
                    rootPath = lastImgPath;
                }
                System.gc();
            }
            mCurrentDirectory = new File(rootPath);

        }

        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);

        listView = (ListView) findViewById(R.id.list);
        listView.setFastScrollEnabled(true);

        listView.setSelection(0);
        listView.setDivider(this.getResources().getDrawable(R.color.common_background));
        listView.setDividerHeight(0);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0);
        listView.setFooterDividersEnabled(true);
        listView.setOnItemClickListener(onItemClickListener);

        // 设置标题头部
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.local_directory_title));
        // The navigation bar's left view and right_text share mOnClickListener, which tells them
        // apart by view.
        navigationBar.setUpLeftListener(mOnClickListener);
        rightText.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After coming back from a click, restore the row that was last selected and reattach the
        // click listener.
        if (null != mLastFile) {
            // 设置选中行、文件名
            listView.setSelection(mLastPosition);
            listView.setOnItemClickListener(onItemClickListener);
        }

        // Every resume reloads the current folder, so the list reflects files changed while the
        // activity was hidden; search results are left as they are.
        if (!isWholeSearch) {
            handler.sendEmptyMessage(MESSAGE_BROWSE_TO);
        }

        // On the first resume the adapter does not exist yet, because fill creates it when the
        // first listing arrives.
        if (null != imageListAdapter) {
            imageListAdapter.reloadItems();
        }

        // The connection saves the download service once it connects; the binding itself is
        // requested on the next statement.
        _downloadConnection = new DownloadServiceConnection() {

            @Override
            public void onConnectedListener() {
                super.onConnectedListener();
                _downloadService = getService();

            }

        };

        // Bound on every resume and unbound in onPause, so each foreground period holds exactly
        // one binding.
        isBindService = ServiceManager.getInstance().bindService(getApplicationContext(), DownloadManagerService.class,
                null, _downloadConnection, Context.BIND_AUTO_CREATE, true);

        // 从浏览器打开时直接结束
        if (isFromBrowser) {
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        // Stores the shown folder for the next launch, under the same condition onCreate checks
        // before reading it. Folders under the phone-memory root, compared case-insensitively, are
        // not saved. commit writes synchronously before the activity goes away.
        if (StorageUtils.getLocalLibPath().equals(StorageUtils.SDCARD_BASEPATH + StorageUtils.getShelfRootPath())) {
            String lastImgPath = mCurrentDirectory.getAbsolutePath();
            if (!lastImgPath.toLowerCase().startsWith(
                    (StorageUtils.MEMORY_BASEPATH + StorageUtils.getMemoryRootPath()).toLowerCase())) {
                SharedPreferences preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
                preferences.edit().putString("last_imagePath", lastImgPath).commit();
            }
        }

        if (imageListAdapter != null) {
            // Bitmaps cached by the adapter are released before the lists holding the entries are
            // dropped.
            imageListAdapter.recycleBitmapCache();
        }

        if (null != mFileEntries) {
            mFileEntries.clear();
        }
        if (null != mFolderEntries) {
            mFolderEntries.clear();
        }
        // Nulling currentEntries makes the handler ignore any late MESSAGE_FILL or
        // MESSAGE_BROWSE_TO.
        if (null != currentEntries) {
            currentEntries.clear();
            currentEntries = null;
        }
        if (null != pageArrayList) {
            pageArrayList.clear();
            pageArrayList = null;
        }

        // The listing thread keeps its own reference to the helper, so clearing this field does
        // not affect a listing that is still running.
        fileBrowserHelper = null;

        super.onDestroy();
    }

    /**
     * Header text depends on the mode: search shows a result count, and browsing shows the folder
     * path along with the up-level button.
     */
    private void setTitle() {
        if (isWholeSearch) {
            rightText.setVisibility(View.GONE);
            // In search mode this needs fileArrays to be non-null, which the MESSAGE_FILL handler
            // ensures by setting it first.
            int length = fileArrays.length;
            if (length <= 0) {
                leftText.setText(getString(R.string.title_hint_result_none));
            } else {
                String strTagName;
                // A positive type index shows that type's name from mFileTypeArray; index 0 falls
                // back to the generic file string. The name is converted to traditional characters
                // when SystemConst.ISTRADITIONAL is set.
                if (indexListSearchType > 0) {
                    strTagName = mFileTypeArray[indexListSearchType];
                } else {
                    strTagName = getString(R.string.file);
                }
                leftText.setText(getString(R.string.title_hint_result, length,
                        SystemConst.ISTRADITIONAL ? ApplicationInit.conver.convertToTraditional(strTagName) : strTagName));
            }
        } else {
            // Browse mode shows the full folder path, converted the same way, and hides the up
            // button at the top-level folder because there is nowhere above it to go.
            try {
                String title = mCurrentDirectory.getAbsolutePath();
                leftText.setText(SystemConst.ISTRADITIONAL ? ApplicationInit.conver.convertToTraditional(title) : title);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (isRoot()) {
                rightText.setVisibility(View.GONE);
            } else {
                rightText.setVisibility(View.VISIBLE);
                rightText.setText(R.string.menu_up_level);// 点击返回上一级操作
            }
        }
    }

    /*
     * 向上切换目录至上一个目录
     */
    private void upOneLevel() {

        // Checks run in a fixed order: noBack first, then leaving search, then moving to the
        // parent, and finally closing when no parent exists.
        if (noBack)
            finish();
		/*
         * 从搜索结果切换回之前目录
		 */
        else if (isWholeSearch) {
            isWholeSearch = false;
            // mLastFile holds the folder shown before the search, so browsing to it restores the
            // earlier view.
            browseTo(mLastFile);
        } else if (mCurrentDirectory.getParent() != null) {// 判断是否有父目录
            // At the top-level folder there is nothing further to show, so the bookshelf item is
            // returned and the activity closes.
            if (isRoot()) {
                selectFinish();
                finish();
            } else {
                browseTo(mCurrentDirectory.getParentFile()); // 加载
            }
        } else {
            // A folder with no parent, such as the filesystem root, also closes the activity.
            finish();
        }
    }

    /**
     * 跳转至指定目录
     *
     * @param file 文件
     */
    private void browseTo(final File file) {
        // 文件不存在时提示
        if (file == null || !file.exists()) {
            // A null or vanished target shows a toast and changes nothing, including isWaiting.
            ToastHelper.longToastText(R.string.file_not_exist);
            return;
        }

        file.getName().toLowerCase();
        // Only folders change the view; for a file the method just clears the isWaiting flag that
        // openFile set.
        if (file.isDirectory()) {
            // 搜索时不切换当前目录
            mLastFile = mCurrentDirectory;
            mCurrentDirectory = isWholeSearch ? mCurrentDirectory : file;

            if (isWholeSearch) {
                // The search task runs its setup on the UI thread in onPreExecute, the search
                // itself in doInBackground, and view updates in onProgressUpdate and
                // onPostExecute.
                new AsyncTask<File, SearchFileResultInfo, File[]>() {
                    /**
                     * 进度显示
                     */

                    private int lastIndex = 0;
                    // progress is the value currently on the bar and lastIndex is the last value
                    // from getIndex. subIndex is a running count added on top of a top-level
                    // entry's band of 100.
                    private int progress = 0;
                    private int subIndex = 0;

                    /**
                     * 结果处理相关类
                     */
                    private String[] filesStr = null;
                    // Label for the counted items: the chosen type name or the generic file
                    // string.
                    private String strTagName = null;
                    // Equal to filesStr.length * 100, which gives one band of 100 to the root and
                    // to each top-level path searched.
                    private int maxProgress = 0;

                    /**
                     * 数据感知类
                     */
                    private DataSetObserver mObserver;

                    /**
                     * 准备执行
                     */
                    protected void onPreExecute() {

                        // Blocks clicks for the whole search.
                        isWaiting = true;
                        // Each change reported by the search helper is forwarded as progress, so
                        // views are updated on the UI thread instead of the search thread.
                        mObserver = new DataSetObserver() {
                            public void onChanged() {
                                // 如果有数据变化
                                publishProgress(searchFileResultInfo);
                            }
                        };
                        searchFileResultInfo = new SearchFileResultInfo(mObserver);

                        strSearch = keySearch.getText().toString();

                        File[] files;
                        File[] filesSD2;
                        // 兼容多SD卡
                        String secondarystorage = getOtherSD(file.getAbsolutePath());
                        // When a second volume is found, its top-level entries are appended after
                        // this folder's children, so progress bands cover both volumes.
                        if (!(TextUtils.isEmpty(secondarystorage))) {
                            // 进行扩展SDCard搜索路径
                            files = file.listFiles();
                            filesSD2 = new File(secondarystorage).listFiles();

							/*
                             * 进行数据拷贝
							 */
                            if (filesSD2 != null && files != null) {
                                // Slot 0 holds the search root, followed by this folder's children
                                // and then the second volume's; with 2 and 3 children the array
                                // has 6 slots.
                                filesStr = new String[files.length + filesSD2.length + 1];
                            } else if (files != null) {
                                // If the second volume cannot be listed, only this folder's
                                // children are counted, and filesStr stays null when this folder
                                // cannot be listed either.
                                filesStr = new String[files.length + 1];
                            }
                            // 转换为字符数组供本地方法调用进行数据处理
                            if (filesStr != null) {
                                filesStr[0] = file.getAbsolutePath();
                                // With 6 slots the bar runs to 600.
                                maxProgress = filesStr.length * 100;

                                // offset ends at files.length, the last filled slot, and the
                                // increment below moves it to the first free slot. With 2
                                // children, second-volume entries land in slots 3, 4 and 5; with
                                // none, they start at slot 1.
                                int offset = 0;
                                for (int i = 1; i < files.length + 1; i++) {
                                    filesStr[i] = files[i - 1].getAbsolutePath();
                                    offset = i;
                                }

                                if (filesSD2 != null) {
                                    offset++;
                                    for (int i = 1; i < filesSD2.length + 1; i++) {
                                        filesStr[offset + i - 1] = filesSD2[i - 1].getAbsolutePath();
                                    }
                                }
                            }
                        } else {
                            // With no second volume, the array holds the root plus its direct
                            // children; 3 children give 4 slots and a maximum of 400.
                            files = file.listFiles();
                            if (files != null) {
                                filesStr = new String[files.length + 1];
                                filesStr[0] = file.getAbsolutePath();
                                maxProgress = filesStr.length * 100;
								/*
								 * 转换为字符数组供本地方法调用进行数据处理
								 */
                                for (int i = 1; i < files.length + 1; i++) {
                                    filesStr[i] = files[i - 1].getAbsolutePath();
                                }
                            }
                        }

                        if (indexListSearchType > 0) {
                            strTagName = mFileTypeArray[indexListSearchType];
                        } else {
                            strTagName = getString(R.string.file);
                        }

                        // The bar's maximum is set before the search starts so that the first
                        // progress values scale correctly.
                        messageProgress.setMax(maxProgress);
                    }

                    /**
                     * 执行核心代码
                     *
                     * @param params 搜索根目录
                     */
                    protected File[] doInBackground(File... params) {

                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        File[] files = null;
                        File[] filesSD2 = null;

                        // Searches the given root with the current text, type and size filters.
                        // searchFileResultInfo receives folder and count updates, which drive
                        // onProgressUpdate.
                        files = fileBrowserHelper.searchImageFiles(params[0], strSearch, indexListSearchType,
                                indexListSearchSize, searchFileResultInfo);

                        // 兼容多SD卡
                        String secondarystorage = getOtherSD(file.getAbsolutePath());
                        // The second volume is searched with the same filters and shared info
                        // object, and its hits are appended after the first volume's.
                        if (!(TextUtils.isEmpty(secondarystorage))) {
                            File sd2Root = new File(secondarystorage);
                            try {
                                filesSD2 = fileBrowserHelper.searchImageFiles(sd2Root, strSearch,
                                        indexListSearchType, indexListSearchSize, searchFileResultInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                filesSD2 = new File[0];
                            }

                            File[] fs = new File[files.length + filesSD2.length];
                            // 数组连接
                            System.arraycopy(files, 0, fs, 0, files.length);
                            System.arraycopy(filesSD2, 0, fs, files.length, filesSD2.length);

                            files = fs;
                        }
                        return files;
                    }

                    /**
                     * 后处理
                     *
                     * @param result 执行核心代码返回值
                     */
                    protected void onPostExecute(File[] result) {
                        /**
                         * 赋数值
                         */
                        if (result != null) {
                            // Results go into fileArrays, and the bar is set to filesStr.length *
                            // 100, the same value as maxProgress, marking it complete.
                            fileArrays = result;
                            if (filesStr != null && messageProgress != null) {
                                messageProgress.setProgress(filesStr.length * 100);
                            }
                            // The final count replaces the running count shown during the search.
                            messageResultTV.setText(getString(R.string.title_hint_result, result.length, strTagName));
                            handler.sendEmptyMessage(MESSAGE_SEARCH_RESULT);
                        }
                    }

                    /**
                     * 进度变化执行函数
                     *
                     * @param values 参数
                     */
                    protected void onProgressUpdate(SearchFileResultInfo... values) {

                        if (values != null && values.length > 0) {

                            // A folder change moves the bar and names the folder being scanned;
                            // any other change updates the running hit count.
                            if (values[0].isDirectoryChange()) {
                                lastIndex = getIndex(values[0].getDirectory());
                                // 处理跳变问题
                                if (progress <= lastIndex && lastIndex < maxProgress - 100) {
                                    if (lastIndex - progress > 100) {
                                        subIndex = 0;
                                    }
                                    progress = lastIndex;
                                    messageProgress.setProgress(progress);
                                }
                                messageSearchingTV.setText(values[0].getDirectory());
                            } else {
                                messageResultTV.setText(getString(R.string.title_hint_result,
                                        values[0].getCount(), strTagName));
                            }
                        }
                    }

                    // Maps a folder being searched to a bar value. The root itself gives 100, a
                    // folder under the i-th listed path gives i * 100 plus subIndex after
                    // incrementing it, and a folder under none of them gives filesStr.length *
                    // 100. With /a and /b in slots 1 and 2, /b/x gives 200 plus the count.
                    private int getIndex(String strDirectory) {

                        if (TextUtils.isEmpty(strDirectory) || filesStr == null) {
                            return 0;
                        }

                        if (strDirectory.equals(filesStr[0])) {
                            return 100;
                        }

                        int type = 1;
                        for (int i = 1; i < filesStr.length; i++) {
                            if (strDirectory.startsWith(filesStr[i])) {
                                subIndex++;
                                break;
                            }
                            type++;
                        }
                        return type * 100 + subIndex;
                    }

                    /**
                     * @Title: getOtherSD
                     * @Description: 获得非本地路径SD路径
                     */
                    private String getOtherSD(String curSD) {
                        // Picks a second storage root to search besides curSD. It first tries the
                        // INTERNAL_STORAGE, EXTERNAL_STORAGE2, EXTERNAL_FLASH_STORAGE and
                        // SECONDARY_STORAGE environment variables, keeping only writable ones,
                        // then the mount info's paths, then the sibling of /storage/sdcard0 or
                        // /storage/sdcard1. A candidate is dropped when either path contains the
                        // other, so a root overlapping curSD is skipped. Otherwise the result is
                        // an empty string.
                        String secondarystorage = "";
                        // 兼容多SD卡
                        String internalsdcard = System.getenv("INTERNAL_STORAGE");
                        String externalsdcard = System.getenv("EXTERNAL_STORAGE2");
                        String externalFlashStorage = System.getenv("EXTERNAL_FLASH_STORAGE");
                        String SecondaryStorage = System.getenv("SECONDARY_STORAGE");
                        boolean isInternalsdcardWritable = false;
                        boolean isExternalsdcardSDWritable = false;
                        boolean isExternalsdcardFlashWritable = false;
                        boolean isSecondaryStorageWritable = false;
						/*
						 * 默认内置卡
						 */
                        isInternalsdcardWritable = StorageUtils.isFileCanWrite(internalsdcard);
                        isExternalsdcardSDWritable = StorageUtils.isFileCanWrite(externalsdcard);
                        isExternalsdcardFlashWritable = StorageUtils.isFileCanWrite(externalFlashStorage);
                        isSecondaryStorageWritable = StorageUtils.isFileCanWrite(SecondaryStorage);
                        // Each later check runs only while no candidate has been kept, so the
                        // first acceptable one wins.
                        if (isInternalsdcardWritable) {
                            secondarystorage = internalsdcard;
                            if (secondarystorage.contains(curSD) || curSD.contains(secondarystorage)) {
                                secondarystorage = "";
                            }
                        }

						/*
						 * 判断UI本地路径是否为SD卡
						 */
                        if ((isExternalsdcardSDWritable) && secondarystorage.isEmpty()) {// 外置sd卡跟内置的不相同则搜索
                            secondarystorage = externalsdcard;
                            if (secondarystorage.contains(curSD) || curSD.contains(secondarystorage)) {
                                secondarystorage = "";
                            }
                        }

                        if ((isExternalsdcardFlashWritable) && secondarystorage.isEmpty()) {// 外置sd卡跟内置的不相同则搜索
                            secondarystorage = externalFlashStorage;
                            if (secondarystorage.contains(curSD) || curSD.contains(secondarystorage)) {
                                secondarystorage = "";
                            }
                        }

                        if ((isSecondaryStorageWritable) && secondarystorage.isEmpty()) {
                            secondarystorage = SecondaryStorage;
                            if (secondarystorage.contains(curSD) || curSD.contains(secondarystorage)) {
                                secondarystorage = "";
                            }
                        }

                        // The mount info fallback prefers the external path and uses the internal
                        // one only when no external info exists; an overlapping path leaves the
                        // result empty.
                        if (TextUtils.isEmpty(secondarystorage)) {
                            try {
                                String strWriteSD = null;
                                Dev_MountInfo devMountInfo = Dev_MountInfo.getInstance();
                                if (devMountInfo != null) {
                                    Dev_MountInfo.DevInfo exInfo = devMountInfo.getExternalInfo();
                                    Dev_MountInfo.DevInfo inInfo = devMountInfo.getInternalInfo();
                                    if (exInfo != null) {
                                        strWriteSD = exInfo.getPath();
                                        if (!TextUtils.isEmpty(strWriteSD)) {
                                            if (strWriteSD.contains(curSD) || curSD.contains(strWriteSD)) {
                                                strWriteSD = secondarystorage;
                                            } else {
                                                secondarystorage = strWriteSD;
                                            }
                                        }
                                    } else if (inInfo != null) {
                                        strWriteSD = inInfo.getPath();
                                        if (!TextUtils.isEmpty(strWriteSD)) {
                                            if (strWriteSD.contains(curSD) || curSD.contains(strWriteSD)) {
                                                strWriteSD = secondarystorage;
                                            } else {
                                                secondarystorage = strWriteSD;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // 待优化(遍历并判断)
                        if (TextUtils.isEmpty(secondarystorage)) {
                            // Only the two fixed paths have a sibling; for any other curSD this
                            // step yields no candidate.
                            String strPdaSD = "";
                            if (curSD.equalsIgnoreCase("/storage/sdcard0")) {
                                strPdaSD = "/storage/sdcard1";
                            }
                            if (curSD.equalsIgnoreCase("/storage/sdcard1")) {
                                strPdaSD = "/storage/sdcard0";
                            }

                            isInternalsdcardWritable = StorageUtils.isFileCanWrite(strPdaSD);
                            if (isInternalsdcardWritable) {
                                return strPdaSD;
                            }
                        }
                        return secondarystorage;
                    }
                }.execute(file);
            } else {
                // Captured into a local so the thread still holds the helper after onDestroy nulls
                // the field.
                final FileBrowserHelper helper = fileBrowserHelper;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        isWaiting = true;

                        // Lists the folder with an argument of 0 and the current mode flag. A null
                        // result becomes an empty array, so fill and setTitle always receive an
                        // array.
                        File[] result = helper.listFiles(file, 0, isWholeSearch);

                        if (result == null) {
                            result = new File[0];
                        }
                        // Posts the listing to the handler, moving the display work back onto the
                        // UI thread.
                        handler.obtainMessage(MESSAGE_FILL, result).sendToTarget();
                    }
                }).start();
            }
        } else {
            // A file target has nothing to list, so the wait set by openFile ends here.
            isWaiting = false;
        }
    }

    /**
     * Builds dialogs by id for showDialog. Sort reorders the adapter's rows, while size and type
     * store the chosen index and label for the next search; the import and delete dialogs only
     * close.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog alert = null;
        AlertDialog.Builder builder = null;
        switch (id) {
            case DIALOG_SORT_FILE://排序
                builder = new AlertDialog.Builder(this);
                builder.setTitle(_selfActivity.getResources().getString(R.string.book_sort_title));
                // -1 leaves no sort option preselected, and choosing one applies it right away.
                builder.setSingleChoiceItems(R.array.search_file_sort_tip, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (imageListAdapter != null) {
                            imageListAdapter.sortResult(which);
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert = builder.create();
                break;
            case DIALOG_FILE_SIZE://添加选择后的listener
                builder = new AlertDialog.Builder(this);
                // The full-width colon is stripped from the title text.
                builder.setTitle(_selfActivity.getResources().getString(R.string.book_size_title).replace("：", ""));// 设置对话框标题
                // Preselects the size option already chosen, so reopening the dialog shows the
                // current filter.
                builder.setSingleChoiceItems(R.array.search_file_size_tip, indexListSearchSize,// 设置默认选中的选项
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int option) {// 当选中一个选项时触发
                                indexListSearchSize = option;
                                fileSizeTV.setText(mFileSizeArray[option]);
                                dialog.dismiss();
                            }
                        }
                );
                builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert = builder.create();
                break;
            case DIALOG_FILE_TYPE:// 添加选择后的listener
                builder = new AlertDialog.Builder(this);
                builder.setTitle(_selfActivity.getResources().getString(R.string.book_type_title).replace("：", ""));// 设置对话框标题
                // Preselects the current type; picking one updates the index and the label that
                // setTitle and the search read.
                builder.setSingleChoiceItems(R.array.list_image, indexListSearchType,// 设置默认选中的选项

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int option) {// 当选中一个选项时触发
                                indexListSearchType = option;
                                fileTypeTV.setText(mFileTypeArray[option]);
                                dialog.dismiss();
                            }
                        }
                );
                builder.setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert = builder.create();
                break;

            case DIALOG_IMPORT_DIRECTORY: {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.file_lib_import)
                        .setMessage(getResources().getString(R.string.file_lib_import_hit))
                        .setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                alert = builder.create();
            }
            break;

            case DIALOG_DELETE_FILES: {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.delete_hint)
                        .setMessage(getResources().getString(R.string.hint_deletebook))
                        .setNegativeButton(R.string.changdu_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });


                alert = builder.create();
            }
            break;
            default:
                break;
        }

        return alert;
    }

    /**
     * 填充视图数据
     *
     * @param files 文件夹数组
     */
    private void fill(File[] files) {
        if (namelist == null) {
            namelist = new ArrayList<String>();
            namelist.clear();
        }
        // Every listing starts from empty lists, so rows from the previous folder never linger.
        mFolderEntries.clear();
        mFileEntries.clear();
        pageArrayList.clear();
        currentEntries.clear();

        ArrayList<File> mFilesArray = new ArrayList<File>();
        ArrayList<File> mDirectoriesArray = new ArrayList<File>();

        // Search results are only split into folders and files, keeping search order; a plain
        // listing is sorted by FileBrowserHelper.sortFileArray relative to mCurrentDirectory.
        if (isWholeSearch) {
            classifyFileArray(files, mFilesArray, mDirectoriesArray);
        } else {
            FileBrowserHelper.sortFileArray(mCurrentDirectory, files, mFilesArray, mDirectoriesArray);
        }

		/** 文件夹 */
        String dir = FileBrowserHelper.setDirectoryListImage(mDirectoriesArray, mFolderEntries, mLastFile, true);
		/** 文件 */
        String file = FileBrowserHelper.setFileArrayImage(mFilesArray, mFileEntries, mLastFile, true);

        // The folder and file rows are merged into currentEntries, the list the adapter shows.
        FileBrowserHelper.setFolderSiteImage(currentEntries, mFileEntries, mFolderEntries);

        // Both row builders receive mLastFile, the folder just left. The string returned for
        // folders is used first to find a row, and the one for files only when the folder string
        // is empty.
        int index;
        // 优先定位到文件夹
        if (!TextUtils.isEmpty(dir))
            index = FileBrowserHelper.getListPositionImage(currentEntries, dir);
        else
            index = FileBrowserHelper.getListPositionImage(currentEntries, !TextUtils.isEmpty(file) ? file : null);

        // The adapter is created and attached once, and later listings just swap its items and
        // notify it.
        if (imageListAdapter == null) {
            imageListAdapter = new BookLibraryIconifiedImageListAdapter(this, curBookShelfItem);
            imageListAdapter.setListItems(currentEntries);
            listView.setAdapter(imageListAdapter);
        } else {
            imageListAdapter.setListItems(currentEntries);
            imageListAdapter.notifyDataSetChanged();
        }

        // -1 means no matching row was found, so the previous selection is left in place.
        if (index != -1) {
            mLastPosition = index;
            listView.setSelection(mLastPosition);
        }
    }

    /**
     * 文件分类：目录、文件
     *
     * @param files       分类文件列表数组
     * @param fileArray   文件集合
     * @param directories 文件夹集合
     */
    private void classifyFileArray(File[] files, ArrayList<File> fileArray, ArrayList<File> directories) {

        // Null or empty input leaves both output lists untouched.
        if (files == null || files.length <= 0 || fileArray == null || directories == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                directories.add(file);
            } else {
                fileArray.add(file);
            }
        }
    }

    /**
     * 打开文件
     *
     * @param position 列表位置
     */
    private void openFile(int position) {
        // Sets isWaiting before touching the file, so a second click cannot start while this one
        // is handled; browseTo or the branches below clear it.
        if (isWaiting) return;

        isWaiting = true;
        File file;
        if (isWholeSearch) {
            // Search rows come from anywhere on the volume, so their own absolute path is used; in
            // a plain listing the path is rebuilt from the shown folder and the entry name.
            file = new File(currentEntries.get(position).getAbsolutePath());
        } else {
            file = new File(mCurrentDirectory.getAbsolutePath() + "/" + currentEntries.get(position).getName());
        }
        if (file.exists()) {
            // Remembered so the row can be reselected after the activity resumes.
            mLastPosition = position; // 设置上次选择行ID
            browseTo(file);
        } else {
            // A missing entry shows a toast only for positions above 0. In both cases isWaiting is
            // cleared so clicks work again.
            if (position > 0) {
                ToastHelper.longToastText(R.string.file_not_exist);
                isWaiting = false;
            } else {
                isWaiting = false;
            }
        }
    }

    /**
     * 当前目录是否是根目录
     */
    private boolean isRoot() {
        // Case-insensitive match against the first path segment, so only that top-level folder
        // counts as root.
        return mCurrentDirectory.getAbsolutePath().equalsIgnoreCase(MY_ROOT_PATH_STRING);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // While a listing runs, every key press, including back, stops the listing and is
        // consumed, so the first press cancels instead of navigating.
        if (isWaiting) {
            fileBrowserHelper.stopListFilesRunning();
            return true;
        }

        switch (keyCode) {
            // Back moves up one folder, or closes the activity at the top, and is always consumed.
            case (KeyEvent.KEYCODE_BACK): {// 回退
                onKeyBack(false);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * true comes from the navigation bar and closes at once with the result; false comes from the
     * back key and goes up one level.
     */
    private void onKeyBack(boolean poke) {
        if (poke) {
            selectFinish();
            finish();
        } else {
            /** 向上切换目录 */
            upOneLevel();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the current selection after a focus change.
        listView.setSelection(listView.getSelectedItemPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The last argument is true only when the download database has nothing downloading.
        if (isBindService) {
            ServiceManager.getInstance().unbindService(getApplicationContext(), DownloadManagerService.class,
                    _downloadConnection, !DataBaseManager.getEZineDB().hasDownloading());
        }
    }

    /**
     * Copies only the custom cover from item. When that cover is non-empty, coverIndex is set to 6
     * and coverType to 2. Nothing happens when no bookshelf item was passed in, and item must be
     * non-null otherwise.
     */
    public void setCurBookShelfItem(BookShelfItemHelper.BookShelfItem item) {
        if (curBookShelfItem != null) {
            curBookShelfItem.customCover = item.customCover;
            if (!TextUtils.isEmpty(curBookShelfItem.customCover)) {
                curBookShelfItem.coverIndex = 6;
                curBookShelfItem.coverType = 2;
            }
        }
    }


    /**
     * Sets the result only when a bookshelf item exists, packing it under newItem with RESULT_OK;
     * callers invoke this just before finish.
     */
    private void selectFinish() {
        if (curBookShelfItem != null) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("newItem", curBookShelfItem);
            intent.putExtras(b);
            setResult(RESULT_OK, intent);
        }
    }
}
