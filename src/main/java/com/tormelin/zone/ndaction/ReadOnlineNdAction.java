/*
 * Opens one chapter of an online book in the text reader. readOrigin picks the starting point: a
 * bookmark, a note, an explicit chapter index, or the last-read record in the history database.
 * When the chapter file is already on disk as .txt, a reader intent is built at once. Otherwise
 * gotoRead shows a waiting view and runs executeRead on a new thread. executeRead loads the
 * chapter list, then reuses a cached file, starts the payment flow for a charged chapter, or
 * downloads and unzips the chapter. Results reach the UI only through handler and
 * chapterDownloadHandler, which read fields that executeRead must fill before it posts to them.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.Layer;
import com.tormelin.SystemConst;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.common.data.NdData;
import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ActivityManager;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.URLHelper;
import com.tormelin.database.CdlDB;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.favorite.data.BookNoteData;
import com.tormelin.favorite.data.HistoryData;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentFlow;
import com.tormelin.payment.PaymentFlowHelper;
import com.tormelin.util.Conver;
import com.tormelin.util.Utils;
import com.tormelin.zone.BookType;
import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.novelzone.ROChapterDownloadUtil;
import com.tormelin.zone.novelzone.ROChapterLoader;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Subclass of ReadMetaNdAction whose readOrigin runs first, so fields such as ndlFile are already
 * set when this class reads them.
 */
public class ReadOnlineNdAction extends ReadMetaNdAction {
    /**
     * Codes used by both handlers. In chapterDownloadHandler, MSG_HIDE_WAITING and
     * MSG_GOTO_TEXTVIEW both open the downloaded chapter, but only MSG_HIDE_WAITING hides the
     * waiting view first.
     */
    private static final int MSG_HIDE_WAITING = 0; // 关闭下载进度
    private static final int MSG_DOWNLOAD_ERROR = 1; // 下载错误信息
    /**
     * In handler, MSG_GOTO_TEXTVIEW starts the intent. MSG_GOTO_TEXTVIEW_OTHER returns it as
     * RESULT_OK and finishes the current activity.
     */
    private static final int MSG_GOTO_TEXTVIEW = 2;
    private static final int MSG_GOTO_TEXTVIEW_OTHER = 3;

    /**
     * The bookmark, note or history record the chapter was opened from, or null.
     * chapterDownloadHandler casts it according to mEntity's open type: 1 is BookMarkData, 2 is
     * BookNoteData, anything else is HistoryData.
     */
    private NdData mNData;
    /**
     * Chapter chosen by executeRead. Together with mFilePath and mBookPath it builds the payment
     * entity for message 4.
     */
    private ROBookChapter mChapter;
    /**
     * Relative chapter path "/download/<filtered book name>/<chapter file>". mBookPath holds the
     * directory part and is also the target directory of the payment flow.
     */
    private String mFilePath;
    private String mBookPath;
    /**
     * Absolute path of the chapter file to open. chapterDownloadHandler builds a reader intent
     * only when this is non-null and ends in ".txt".
     */
    private String downloadPath = null;
    //判断是否有支付行为
    private boolean isPayFor = false;
    /**
     * Set before message 4 is posted and passed into the payment entity. When it is true,
     * onPurchased leaves isPayFor false.
     */
    private boolean mIsPurchasedChapter;
    /**
     * Index of the chapter in the whole book, copied for chapterDownloadHandler, which has no
     * arguments of its own.
     */
    private int mChapterIndex;

    @Override
    public String getActionType() {
        return "readonline";
    }

    /**
     * mEntity and mUrlInfo hold executeRead's arguments. chapterDownloadHandler runs later on the
     * handler's looper and reads them there.
     */
    private Entity mEntity;
    private Book mUrlInfo;

    @Override
    protected void readOrigin(Entity entity, final NdActionHandler ndActionHandler, boolean isReadMeta) {
        super.readOrigin(entity, ndActionHandler,isReadMeta);
        // When the memory check with 1024 and the shelf string resource fails, nothing else runs
        // and no chapter is opened.
        if (!Utils.checkMemoryAvailable(1024, R.string.availale_not_enough_shelf)) {
            return;
        }
        int index = 0;

        // The entity URL is split into a Book carrying id, name, resource type, site id and
        // chapters URL. These values are used by every branch below.
        Book book = URLHelper.splitBookInfo(entity.getUrl());
        boolean writeNdl = false;
        // The ndl file is created only when metadata is being read, none was inherited from the
        // superclass, and the id is non-empty. writeNdl is always false here.
        if (isReadMeta && ndlFile == null && book.getId() != null && !book.getId().equals("")) {
            String bookType = book.getName();
            int sitedID = book.getResType();
            CDLUtil.createNdlOnThread(writeNdl, bookType, book.getId(), sitedID, entity.toString());
        }

        String chapterIndex = entity.getChapterIndex();

        BookShelfItemHelper.BookShelfItem item = null;

        // A file currently opened from the file browser is wrapped as a shelf item. The update
        // count is reset unless that item counts as a new file item.
        if (FileBrowserHelper.openingFile != null) {
            item = new BookShelfItemHelper.BookShelfItem(FileBrowserHelper.openingFile.getAbsolutePath());
        }

        if (item == null || !BookShelfItemHelper.isNewFileItem(item, true)) {
            CdlDB cdlDB = DataBaseManager.getCdlDB();
            try {
                // A failure while resetting the count is printed and ignored, so opening
                // continues.
                cdlDB.resetUpdateCount(book.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Utils.setPurchaseNoHint(true);

        if (entity.getOpenType() == 1) {
            getBookMarkData(ndActionHandler, book, entity);
        } else if (entity.getOpenType() == 2) {
            gotoRead(ndActionHandler, entity, book, entity.getBookNoteData().getChapterIndex(), entity.getBookNoteData());
        } else {
            getActivity();
            if (!TextUtils.isEmpty(chapterIndex) && entity.getHistoryData() == null) {
                // parseInt throws NumberFormatException on non-numeric text, and this method does
                // not catch it.
                index = Integer.parseInt(chapterIndex);
                gotoRead(ndActionHandler, entity, book, index, null);
            } else {
                getHistoryData(ndActionHandler, book, entity);
            }
        }
    }

    /**
     * If the bookmarked file exists and is .txt with execute type 0, builds the reader intent from
     * the bookmark's offsets and posts it through handler. If the file is missing and execute type
     * is 0, downloads the chapter through gotoRead, passing the bookmark as saved position. An
     * existing file that is neither .txt nor .gif opens nothing.
     */
    private void getBookMarkData(final NdActionHandler ndActionHandler, final Book book, final Entity entity) {
        String chapterBookPath = StorageUtils.getAbsolutePathIgnoreExist(entity.getBookMarkData().getBookName());
        if (new File(chapterBookPath).exists()) {
            // Lower-casing is used only for the extension test; the intent still carries the
            // bookmark's original name.
            chapterBookPath = chapterBookPath.toLowerCase();
            if (chapterBookPath.endsWith(".txt") && entity.getExecuteType() == 0) {
                Intent intent = new Intent(getActivity(), TextViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("absolutePath", entity.getBookMarkData().getBookName());
                bundle.putLong("location", entity.getBookMarkData().getMarkExcursion());
                bundle.putInt("sectOffset", entity.getBookMarkData().getSectOffset());
                bundle.putString("key_primeval_url", entity.getBookMarkData().getChapterURL());
                bundle.putInt("actualOffset", entity.getBookMarkData().getOffset());

                intent.putExtra("bookID", entity.getBookMarkData().getBookID());
                intent.putExtra("chapterIndex", entity.getBookMarkData().getChapterIndex());

                String bookFilePath = StorageUtils.getAbsolutePathIgnoreExist(entity.getBookMarkData().getBookName());
                // Directory of the book file, trailing slash kept. A file named "info" there makes
                // the reader receive from = "online".
                String path = bookFilePath.substring(0, bookFilePath.lastIndexOf("/") + 1);
                File file = new File(path + "info");
                if (file.exists()) {
                    bundle.putString("from", "online");
                }
                if (entity != null && "1".equals(entity.getParameter("need_to_jump_next"))) {
                    bundle.putBoolean("need_to_jump_next", true);
                }
                intent.putExtras(bundle);
                // getMessage(intent) chooses MSG_GOTO_TEXTVIEW_OTHER when the activity at
                // ActivityManager.peek(1) is a TextViewerActivity, otherwise MSG_GOTO_TEXTVIEW.
                this.handler.sendMessage(getMessage(intent));
            } else if (chapterBookPath.endsWith(".gif")) {
                entity.getExecuteType();
            }
        } else {
            if (entity.getExecuteType() == 0) {
                gotoRead(ndActionHandler, entity, book, entity.getBookMarkData().getChapterIndex(),entity.getBookMarkData());
            }
        }
    }

    /**
     * Reads the last-read record for the book id and site id by column position: 0 is the file
     * path, 2 the location, 3 the section offset, 9 the chapter index, 15 the actual offset. The
     * same columns feed both the HistoryData and the reader intent.
     */
    private void getHistoryData(NdActionHandler ndActionHandler, Book book, Entity entity) {
        Cursor c = null;
        try {
            c = DataBaseManager.getHistoryDB().selectNovelLastRead(book.getId(),
                    book.getSiteID(), 0);
            // With no record, chapter 0 is opened with no saved position (null ndData).
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                HistoryData data = new HistoryData();
                String absolutePath = StorageUtils.getAbsolutePathIgnoreExist(c.getString(0));
                data.setBookName(absolutePath);
                data.setPercentum(c.getInt(7));
                data.setTime(c.getLong(5));
                data.setMarkExcursion(c.getLong(2));
                data.setSummary(c.getString(1));
                data.setSectOffset(c.getInt(3));

                data.setOffset(c.getInt(15));

                data.setChapterName(c.getString(8));
                data.setChapterIndex(c.getInt(9));
                data.setLastReadTime(c.getString(13));
                data.setChapterURL(entity.toString());
                data.setNewUpdate(c.getInt(4));

                // Open type is forced to 0 here. Later, getMessage routes with MSG_GOTO_TEXTVIEW
                // and executeRead casts ndData to HistoryData.
                entity.setHistoryData(data);
                entity.setOpenType(0);

                File tempBookFile = new File(absolutePath);
                // File.length() is 0 both for an empty file and a missing one. An empty file is
                // deleted so exists() fails and the chapter is downloaded again through gotoRead.
                if (tempBookFile.length() < 1) {
                    tempBookFile.delete();
                }

                if (tempBookFile.exists()) {

                    String lowerPath = absolutePath.toLowerCase();
                    if (lowerPath.endsWith(".txt") && entity.getExecuteType() == 0) {

                        Intent intent = new Intent(getActivity(), TextViewerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("absolutePath", absolutePath);
                        bundle.putLong("location", c.getLong(2));
                        bundle.putInt("sectOffset", c.getInt(3));
                        bundle.putString("key_primeval_url", entity.toString());
                        bundle.putInt("actualOffset", c.getInt(15));

                        intent.putExtra("bookID", book.getId());
                        intent.putExtra("chapterIndex", entity.getHistoryData().getChapterIndex());
                        String path = absolutePath.substring(0, lowerPath.lastIndexOf("/") + 1);
                        File file = new File(path + "info");
                        if (file.exists()) {
                            bundle.putString("from", "online");
                        }
                        if (entity != null && "1".equals(entity.getParameter("need_to_jump_next"))) {
                            bundle.putBoolean("need_to_jump_next", true);
                        }
                        intent.putExtras(bundle);
                        // Unlike the bookmark path, the reader is started directly on the calling
                        // thread, and only while the action is still doing. A calling
                        // TextViewerActivity is finished so the new reader replaces it.
                        if (isDoing()) {
                            getActivity().startActivity(intent);
                        }
                        if (getActivity() instanceof TextViewerActivity) {
                            getActivity().finish();
                        }
                    } else if (lowerPath.endsWith(".gif")) {
                        entity.getExecuteType();
                    }
                } else {
                    gotoRead(ndActionHandler, entity, book, data.getChapterIndex(),data);
                }
            } else {
                gotoRead(ndActionHandler, entity, book, 0,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * On a Layer activity, sends 3102 to ndActionHandler and, for execute type 0, shows the
     * waiting view. executeRead then runs on a new thread. isDoing is checked when that thread
     * starts, so a stopped action skips the load.
     */
    private void gotoRead(final NdActionHandler ndActionHandler, final Entity entity, final Book book, final int chapterIndex,final NdData ndData) {

        Activity activity = getActivity();
        if (activity != null && activity instanceof Layer) {
            if (ndActionHandler != null) {
                ndActionHandler.sendEmptyMessage(3102);
            }
            if (entity.getExecuteType() == 0) {
                ((Layer) activity).showWaiting(false, 1, true);
            }
        }

        Thread downLoadThread = new Thread() {
            @Override
            public void run() {
                if (isDoing())
                    executeRead(ndActionHandler, entity, book, chapterIndex, ndData);
            }
        };
        downLoadThread.start();
    }

    /**
     * Created fresh in each executeRead. chapterDownloadHandler later uses it to build the payment
     * entity.
     */
    private ROChapterLoader loader;

    /**
     * Runs on the worker thread. Finds the chapter in its 100-chapter page, builds its relative
     * path, then branches on book kind and charge. Every UI effect is a message to handler or
     * chapterDownloadHandler.
     */
    private void executeRead(NdActionHandler ndActionHandler, Entity entity, Book book, int chapterIndex,final NdData ndData) {
        // While true, finally posts MSG_HIDE_WAITING for execute type 0. Only the
        // charged-and-online branches clear it, leaving the waiting view to the payment flow.
        boolean hasException = true;

        try {
            loader = new ROChapterLoader();
            String bookID = book.getId();
            String bookType = book.getName();
            String siteID = book.getSiteID();
            String bookUrl = book.getChaptersUrl();
            Book bookInfo = new Book();
            bookInfo.setId(bookID);
            bookInfo.setName(bookType);
            bookInfo.setSiteID(siteID);
            bookInfo.setChaptersUrl(bookUrl);
            bookInfo.setLastReadChapterIndex(0);

            // 取出每页100个章节的数据
            ROBookChapter[] chapterList = loader.parseChapter(bookID, bookType,
                    siteID, (chapterIndex / 100) + 1, 100, false, Utils.getReadOnlineExtData(entity.getUrl()));
            if (chapterList == null || chapterList.length <= chapterIndex % 100) {
                hasException = true;
                if (entity.getExecuteType() == 0)
                    this.handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                return;
            }
            mChapter = chapterList[chapterIndex % 100];
            // An empty book name falls back to the book id, and the result is filtered before it
            // becomes a directory name.
            bookType = TextUtils.isEmpty(bookType) ? bookID : bookType;
            bookType = Utils.fileNameFilter(bookType);
            mBookPath = "/download/" + bookType;
            String bookPath = mChapter.getChapterName();
            // Chapter names ending in ".gif" are used as is; every other name gets the chapter's
            // file ending appended.
            if (!bookPath.endsWith(".gif")) {
                bookPath = bookPath + mChapter.getFileEnding();
            }

            mFilePath = mBookPath + "/" + bookPath;
            // 获取章节数据结束
            if (Utils.isCMBookByBookIDSiteID(bookID, siteID)) {
                mEntity = entity;
                mUrlInfo = book;
                mChapterIndex = chapterIndex;
                mNData = ndData;
                bookPath = mFilePath.replace(".zip", ".txt");
                // 先看看本地是否已存在
                downloadPath = StorageUtils.getAbsolutePathIgnoreExist(bookPath);
                if (StorageUtils.isFileExist(bookPath)) {
                    File f = new File(downloadPath);
                    // A zero-length file is deleted, so isFile() fails and nothing is opened from
                    // it.
                    if (f.length() < 1) {
                        f.delete();
                    }
                    if (f.isFile()) {
                        if (chapterDownloadHandler != null) {
                            chapterDownloadHandler.sendEmptyMessage(MSG_GOTO_TEXTVIEW);
                        }
                        return;
                    }
                }

                if (!TextUtils.isEmpty(bookID) && bookID.length() > 3) {
                    bookID.substring(0, bookID.length() - 3);
                }
                return;
            }
            // 如果是收费的章节，需要判断是否已经购买
            if (mChapter.isCharge()) {
                mEntity = entity;
                mUrlInfo = book;
                mChapterIndex = chapterIndex;
                mNData = ndData;
                String downloadFilePath = ROChapterDownloadUtil.fileExists(mFilePath);
                if (downloadFilePath != null) {//是否存在
                    downloadPath = StorageUtils.getAbsolutePathIgnoreExist(downloadFilePath);
                    // The state fields were set just above, so chapterDownloadHandler can build
                    // the intent from downloadPath.
                    chapterDownloadHandler.sendEmptyMessage(MSG_GOTO_TEXTVIEW);
                    return;
                } else {
                    if (DownloadHelper.isConnected()) {//是否联网
                        if (entity.getExecuteType() == 0) {
                            // 等待框由支付流程处理
                            hasException = false;
                            mIsPurchasedChapter = PaymentFlowHelper.isPurchasedChapter(bookID, BookType.getBookResType(bookUrl), mChapter);
                            chapterDownloadHandler.sendEmptyMessage(4);
                        } else {
                            hasException = false;
                        }
                    } else {//没网络
                        this.handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                    }
                    return;
                }

            } else {
                // For a free chapter, a file already on disk short-circuits the download, through
                // the same handler path as a charged file.
                String str = mFilePath;
                String downloadFilePath = ROChapterDownloadUtil.fileExists(str);
                if (!TextUtils.isEmpty(downloadFilePath)) { //判断文件是否存在
                    mEntity = entity;
                    mUrlInfo = book;
                    mChapterIndex = chapterIndex;
                    mNData = ndData;
                    downloadPath = StorageUtils.getAbsolutePathIgnoreExist(downloadFilePath);
                    chapterDownloadHandler.sendEmptyMessage(MSG_GOTO_TEXTVIEW);
                    return;
                }
                String url = chapterList[chapterIndex % 100].getDownloadURL();
                // In traditional mode the name is converted to simplified characters before
                // encoding. URLEncoder turns a space into "+", which is then replaced with "%20";
                // a literal "+" was already encoded as "%2B". Example: "a b" becomes "a%20b".
                if (SystemConst.ISTRADITIONAL) {
                    Conver conver = new Conver();
                    StringBuffer changesb = new StringBuffer(chapterList[chapterIndex
                            % 100].getDownloadURL());
                    conver.ConverToSimplified(changesb);
                    url = URLEncoder.encode(changesb.toString()).replace("+",
                            "%20");
                } else {
                    url = URLEncoder.encode(url).replace("+", "%20");
                }
                url = loader.getNormalBaseUrl()
                        + url;

                // Resolves the absolute download target for the relative path, passing 20971520L
                // as the size argument.
                String filePath = StorageUtils.getAbsolutePath(str,
                        20971520L);
                ResultMessage message = DownloadHelper.getDownloadUtils(
                        DownloadFactory.HttpType.get).download(url, filePath, -1);
                // Result 0 counts as success, and the downloaded archive is then unpacked. A null
                // message, another result, or an empty unpacked path all end in the download error
                // toast.
                if (message != null && message.getResult() == 0) {
                    String absolutePath = ROChapterDownloadUtil.deCompressZip(mFilePath, mChapter.getChapterName());
                    if (!TextUtils.isEmpty(absolutePath)) {

                        if (entity.getExecuteType() == 0) {
                            Intent intent = new Intent(getActivity(),
                                    TextViewerActivity.class);
                            intent.putExtra("absolutePath", absolutePath);
                            intent.putExtra("ro", true);
                            intent.putExtra("from", "chapteractivity");
                            intent.putExtra("chapterIndex", chapterIndex);
                            intent.putExtra("siteID", siteID);
                            intent.putExtra("bookID", bookID);
                            intent.putExtra("siteFlag", 1);
                            intent.putExtra("chapterURL",bookUrl);
                            // Saved position comes from ndData, cast by open type. A note's begin
                            // location is narrowed to int for actualOffset. Without ndData the
                            // reader starts at offset 0.
                            if (ndData == null){
                                intent.putExtra("key_primeval_url", entity.toString());
                                intent.putExtra("actualOffset", 0);
                            } else if (entity.getOpenType() == 1){
                                BookMarkData data = (BookMarkData) ndData;
                                intent.putExtra("key_primeval_url", data.getChapterURL());
                                intent.putExtra("location", data.getMarkExcursion());
                                intent.putExtra("sectOffset", data.getSectOffset());
                                intent.putExtra("actualOffset", data.getOffset());
                            } else if(entity.getOpenType() == 2){
                                BookNoteData data = (BookNoteData) ndData;
                                intent.putExtra("key_primeval_url", data.getChapterURL());
                                intent.putExtra("location", data.getMarkExcursion());
                                intent.putExtra("sectOffset", data.getSectOffset());
                                intent.putExtra("actualOffset", (int) data.getNoteBeginLocation());
                            } else{
                                HistoryData data = (HistoryData) ndData;
                                intent.putExtra("key_primeval_url", data.getChapterURL());
                                intent.putExtra("location", data.getMarkExcursion());
                                intent.putExtra("sectOffset", data.getSectOffset());
                                intent.putExtra("actualOffset", data.getOffset());
                            }
                            if (entity != null && "1".equals(entity.getParameter("need_to_jump_next"))) {
                                intent.putExtra("need_to_jump_next", true);
                            }
                            // getMessage(entity, intent) routes by open type, so a bookmark or
                            // note opened from a reader returns a result instead of stacking a new
                            // reader.
                            this.handler.sendMessage(this.getMessage(entity, intent));
                        }
                        // Returns with hasException still true, so finally also hides the waiting
                        // view.
                        return;
                    }
                }
                if (entity.getExecuteType() == 0)
                    this.handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
            }
        } catch (Exception e) {
            // For execute type 0, an exception shows the error toast, and finally then hides
            // waiting.
            e.printStackTrace();
            if (entity.getExecuteType() == 0)
                this.handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
        } finally {
            if (hasException) {
                if (entity.getExecuteType() == 0)
                    this.handler.sendEmptyMessage(MSG_HIDE_WAITING);
            }
        }
    }

    private void subscribeInBackground() throws UnsupportedEncodingException {
    }

    /**
     * Created at construction, so messages run on the looper of the thread that builds this
     * action. executeRead reaches the UI only through this handler and chapterDownloadHandler.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Activity activity = getActivity();
            switch (msg.what) {
                case MSG_HIDE_WAITING:
                    if (activity != null && activity instanceof Layer) {
                        ((Layer) activity).hideWaiting();
                    }
                    break;

                case MSG_DOWNLOAD_ERROR:
                    ToastHelper.shortToastText(R.string.toast_msg_download_index_fail);
                    break;

                case MSG_GOTO_TEXTVIEW:
                    // Ignored unless the action is still doing and obj is an Intent, so messages
                    // posted by the worker after the action stops start nothing.
                    if (isDoing() && msg.obj != null && msg.obj instanceof Intent) {
                        getActivity().startActivity((Intent) msg.obj);
                        if(getActivity() instanceof TextViewerActivity || getActivity() instanceof ROChapterActivity){
                            getActivity().finish();
                        }
                    }
                    break;

                case MSG_GOTO_TEXTVIEW_OTHER:
                    if (isDoing() && msg.obj != null && msg.obj instanceof Intent) {
                        getActivity().setResult(Activity.RESULT_OK, (Intent) msg.obj);
                        getActivity().finish();
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    };


    private Handler getChapterInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private Handler cMChaperDownAfterBuyHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private Boolean isInReadProcess = false;
    /**
     * Created at construction like handler. Reads downloadPath, mUrlInfo, mEntity, mChapterIndex
     * and mNData, which executeRead or the payment callbacks must set before posting. Message 3
     * only hides waiting; message 4 runs the payment flow.
     */
    Handler chapterDownloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GOTO_TEXTVIEW:
                case MSG_HIDE_WAITING:
                    if (msg.what == MSG_HIDE_WAITING) {
                        Activity activity = getActivity();
                        if (activity != null && activity instanceof Layer) {
                            ((Layer) activity).hideWaiting();
                        }
                    }
                    // With no downloadPath nothing opens. A path that is not .txt, or an execute
                    // type other than 0, also opens nothing.
                    if(downloadPath!=null)
                    {
                        String id = mUrlInfo.getId();
                        String siteID = mUrlInfo.getSiteID();
                        String chaptersUrl = mUrlInfo.getChaptersUrl();
                        if(downloadPath.endsWith(".txt")&&mEntity.getExecuteType() == 0) {
                            Intent intent = new Intent(getActivity(), TextViewerActivity.class);
                            intent.putExtra("absolutePath", downloadPath);
                            intent.putExtra("ro", true);
                            intent.putExtra("from", "chapteractivity");
                            intent.putExtra("chapterIndex", mChapterIndex);
                            intent.putExtra("siteID", siteID);
                            intent.putExtra("bookID", id);
                            intent.putExtra("siteFlag", 1);
                            // returnMsg is added only after a paid purchase, and only when the
                            // message carries the result object set in onInvalidate.
                            if (isPayFor && msg.obj != null)
                                intent.putExtra("returnMsg", msg.obj.toString());
                            intent.putExtra("chapterURL", chaptersUrl);

                            if (mNData == null) {
                                intent.putExtra("key_primeval_url", mEntity.toString());
                                intent.putExtra("actualOffset", 0);
                            } else if (mEntity.getOpenType() == 1) {
                                BookMarkData data = (BookMarkData) mNData;
                                intent.putExtra("key_primeval_url", data.getChapterURL());
                                intent.putExtra("location", data.getMarkExcursion());
                                intent.putExtra("sectOffset", data.getSectOffset());
                                intent.putExtra("actualOffset", data.getOffset());
                            } else if (mEntity.getOpenType() == 2) {
                                BookNoteData data = (BookNoteData) mNData;
                                intent.putExtra("key_primeval_url", data.getChapterURL());
                                intent.putExtra("location", data.getMarkExcursion());
                                intent.putExtra("sectOffset", data.getSectOffset());
                                intent.putExtra("actualOffset", (int) data.getNoteBeginLocation());
                            } else {
                                HistoryData data = (HistoryData) mNData;
                                intent.putExtra("key_primeval_url", data.getChapterURL());
                                intent.putExtra("location", data.getMarkExcursion());
                                intent.putExtra("sectOffset", data.getSectOffset());
                                intent.putExtra("actualOffset", data.getOffset());
                            }
                            if (mEntity != null && "1".equals(mEntity.getParameter("need_to_jump_next"))) {
                                intent.putExtra("need_to_jump_next", true);
                            }
                            // The intent is handed to handler instead of being started here, so it
                            // gets the same open-type routing as the download path.
                            handler.sendMessage(getMessage(mEntity, intent));
                        }
                    }
                    break;
                case 3:
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof Layer) {
                        ((Layer) activity).hideWaiting();
                    }
                    break;
                case 4:
                    // Built from the current chapter, its relative path, the resource type of
                    // mEntity's URL, and the purchased flag computed in executeRead.
                    PaymentEntity ndBuy =loader.getRoChapterPaymentEntity(mChapter, mFilePath, BookType.getBookResType(mEntity.toString()), mIsPurchasedChapter);
                    PaymentFlow flow = new PaymentFlow(getActivity(), ndBuy){

                        @Override
                        public void onNdRechargeCallBack() {

                        }

                        @Override
                        public boolean onPrepare(PaymentEntity entity) {
                            // The payment flow is told whether the chapter file already exists at
                            // the entity's relative path.
                            String absPath = StorageUtils.getAbsolutePathIgnoreExist(entity.getRelativePath());
                            File ndr = new File(absPath);
                            return ndr.exists();
                        }

                        @Override
                        public void onInvalidate(PaymentEntity entity) {
                            // Points downloadPath at the chapter file and posts MSG_HIDE_WAITING
                            // with the result message, which hides waiting and opens the reader.
                            downloadPath = StorageUtils.getAbsolutePathIgnoreExist(ROChapterDownloadUtil.fileExists(entity.getRelativePath()));
                            Message msg=chapterDownloadHandler.obtainMessage();
                            msg.what=MSG_HIDE_WAITING;
                            msg.obj=entity.getResultMsg();
                            chapterDownloadHandler.sendMessage(msg);
                        }

                        @Override
                        public void onHalt(ResultMessage msg,final  PaymentEntity entity) {
                            // Result -11 shows the error toast and hides waiting, and -90 only
                            // hides waiting. Any other result changes nothing here.
                            if (msg != null && msg.getResult()==-11) {
                                ReadOnlineNdAction.this.handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
                                chapterDownloadHandler.sendEmptyMessage(3);
                            }
                            if (msg != null && msg.getResult()==-90) {
                                chapterDownloadHandler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onPurchased(ResultMessage message, PaymentEntity entity) {
                            // Result 10000 for a chapter not bought before sets isPayFor, so the
                            // reader opened afterwards receives returnMsg.
                            if (message != null && 10000 == message
                                    .getResult() && !mIsPurchasedChapter) {
                                isPayFor = true;
                            }
                        }
                    };
                    flow.setDestineRelativeDirectory(mBookPath);
                    flow.start();
                    break;
                default:
                    break;
            }
        }
    };

    private Message getMessage(Entity entity, Intent intent) {
        // Bookmark and note opens (types 1 and 2) check the activity stack through
        // getMessage(intent). Every other open type always uses MSG_GOTO_TEXTVIEW.
        return (entity.getOpenType() == 1 || entity
                .getOpenType() == 2) ? getMessage(intent)
                : handler.obtainMessage(MSG_GOTO_TEXTVIEW, intent);
    }

    private Message getMessage(Intent intent) {
        // When the activity ActivityManager returns for peek(1) is a TextViewerActivity, the
        // intent goes back as a result. Otherwise a new reader is started.
        BaseActivity ac = ActivityManager.getInstance().peek(1);
        return (ac != null && ac instanceof TextViewerActivity) ? handler
                .obtainMessage(MSG_GOTO_TEXTVIEW_OTHER, intent) : handler
                .obtainMessage(MSG_GOTO_TEXTVIEW, intent);
    }
}
