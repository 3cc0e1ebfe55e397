/*
 * Opens a locally stored book file for a read or listen action. shouldUrlLoading records whether a
 * WebView is present, then readTask runs redirect on an AsyncTask worker, which may find an ndl
 * file and store it in ndlFile. Back on the main thread, readTask picks readOrigin or
 * readRedirector by redirect's result. readRedirector opens ndlFile on a plain thread, builds a
 * viewer Intent from the file type, the requested chapter and the saved history, and posts it back
 * through metaHandler. metaHandler shows and hides the waiting indicator and starts the reader,
 * but skips the start once getActivity() returns null.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dravonia.lib.R;
import com.tormelin.Layer;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.redirect.RedirectorHelper;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.parser.ndb.NDBUtil;
import com.tormelin.changdulib.parser.ndb.bean.NdbType1File;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.URLHelper;
import com.tormelin.database.DataBaseManager;
import com.tormelin.favorite.data.HistoryData;

import java.io.File;
import java.util.ArrayList;

public abstract class ReadMetaNdAction extends NdAction {

    /**
     * Message codes handled by metaHandler; HIDE_WAIT and HIDE_WAIT_DELAY both call hideWait, the
     * delayed one being posted 800 ms after a read path runs.
     */
    protected static final int MSG_KEY_HIDE_WAIT = 0;
    protected static final int MSG_KEY_SHOW_WAIT = 1;
    protected static final int MSG_KEY_GOTO_READ = 2;
    protected static final int MSG_KEY_HIDE_WAIT_DELAY = 3;

    /**
     * Set by both shouldUrlLoading overloads; redirect only searches for a file when it is true,
     * and listen actions use it to add playback extras.
     */
    protected boolean hasWebView = false;
    /**
     * Chosen by redirect from the fuzzy search and read by readRedirector; it keeps its earlier
     * value when no matching file is found.
     */
    protected File ndlFile =null;
    private String clickId;
    protected Handler metaHandler;

    public ReadMetaNdAction() {
        super();

        // A Handler built with the no-argument constructor binds to the looper of the thread
        // running this constructor, so messages sent from the worker thread in readRedirector are
        // handled there, where the Intent is started and the waiting view changed.
        metaHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_KEY_HIDE_WAIT:
                        hideWait();
                        break;
                    case MSG_KEY_SHOW_WAIT:
                        showWait();
                        break;

                    case MSG_KEY_GOTO_READ:
                        // The activity may be gone by the time the worker thread finishes; without
                        // this check startActivity would run on a null activity.
                        if (isDoing()) {
                            Object obj = msg.obj;
                            if (obj != null && obj instanceof Intent) {
                                Intent intent = (Intent) obj;
                                // For listenbook and listenonline opened from a WebView, the
                                // reader is told not to auto scroll and to start playback; e.g.
                                // action "listenbook" with hasWebView true adds both extras, while
                                // "readbook" adds none.
                                if ((getActionType().equals("listenbook") || getActionType().equals("listenonline")) && hasWebView) {
                                    intent.putExtra("key_auto_scroll", false);
                                    intent.putExtra("key_auto_playbook_from_bookshop", 1);
                                }
                                getActivity().startActivity(intent);
                            }
                        }
                        break;
                    case MSG_KEY_HIDE_WAIT_DELAY:
                        hideWait();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    @Override
    protected int shouldUrlLoading(WebView webView, Entity entity, NdActionHandler ndActionHandler) {
        // A null WebView gives false, which the other overload passes on to readTask as createNdl.
        hasWebView = webView != null ? true : false;
        return shouldUrlLoading(entity, ndActionHandler, hasWebView);
    }

    @Override
    protected int shouldUrlLoading(Entity entity, NdActionHandler ndActionHandler, boolean createNdl) {
        hasWebView = createNdl;

        if (entity != null) {
            // Taken from the entity's clickId parameter; a null entity leaves the earlier value in
            // place.
            clickId = entity.getParameter("clickId");
        }

        // Returns 0 at once; the outcome of the read arrives later through the AsyncTask and
        // metaHandler.
        readTask(entity, ndActionHandler, createNdl);
        return 0;
    }

    protected void showWait() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        // Only activities of type Layer have a waiting view; for others nothing is shown.
        if (activity instanceof Layer) {
            ((Layer) activity).showWaiting(true, 1, false);
        }
    }

    protected void hideWait() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        if (activity instanceof Layer) {
            ((Layer) activity).hideWaiting();
        }
    }

    /**
     * 活动并未被终止
     */
    protected boolean isDoing() {
        // A null activity is treated as the action being finished.
        if (getActivity() != null) {
            return true;
        }
        return false;
    }

    /**
     * 执行任务
     */
    protected void readTask(final Entity entity, final NdActionHandler ndActionHandler, final boolean createNdl) {
        new AsyncTask<String, Integer, Integer>() {

            private final static int SUCCESS = 0;
            private final static int FAIL = 1;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The waiting indicator is shown only for execute type 0; other types run without
                // it.
                if (metaHandler != null && entity.getExecuteType() == 0) {
                    metaHandler.sendEmptyMessage(MSG_KEY_SHOW_WAIT);
                }
            }

            @Override
            protected Integer doInBackground(String... params) {
                // redirect may set ndlFile as a side effect; its boolean picks the branch in
                // onPostExecute.
                return !redirect(entity) ? FAIL : SUCCESS;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // While the activity exists, one read path runs and the indicator is hidden after
                // 800 ms; otherwise it is hidden at once and nothing is opened.
                if (isDoing()) {
                    if (result != SUCCESS) {
                        readOrigin(entity, ndActionHandler, createNdl);
                    } else {
                        readRedirector(entity, ndActionHandler, createNdl);
                    }

                    if (metaHandler != null)
                        metaHandler.sendEmptyMessageDelayed(MSG_KEY_HIDE_WAIT_DELAY, 800);
                } else {
                    if (metaHandler != null)
                        metaHandler.sendEmptyMessage(MSG_KEY_HIDE_WAIT);
                }
            }

        }.execute();
    }

    /**
     * Empty here; called on the main thread when redirect returns false, so subclasses that
     * override it define what happens then.
     */
    protected void readOrigin(Entity entity, NdActionHandler ndActionHandler, boolean createNdl) {

    }

    protected void readRedirector(final Entity entity, final NdActionHandler ndActionHandler, final boolean createNdl) {
        try {

            // Hidden before the worker starts; the worker sends HIDE_WAIT again when it ends.
            metaHandler.sendEmptyMessage(MSG_KEY_HIDE_WAIT);

            Thread thread = new Thread() {
                public void run() {
                    final String absolutePath = ndlFile.getAbsolutePath();
                    String chapterIndex = entity.getChapterIndex();
                    NDBUtil.resetInstance();
                    final NDBUtil ndbUtil = NDBUtil.getInstance(absolutePath);
                    if (ndbUtil != null && ndbUtil.isAvailable()) {
                        int go2menu = -1;
                        final NdbType1File ndbType1File = ndbUtil.getNdbType1File();
                        int ndbtype = ndbUtil.getNDBType();
                        try {
                            int sectOffset = 0;
                            int offset = 0;
                            long location = 0;
                            Intent intent;
                            final HistoryData historyData = DataBaseManager.getHistoryDB().getHistory(absolutePath);
                            // Type 1 opens TextViewerActivity and type 2 ComicActivity; any other
                            // type builds no Intent, so only the final HIDE_WAIT is sent.
                            switch (ndbtype) {
                                case 1:
                                    int chapterNumber = 0;
                                    // Non-digit input, including "-1", leaves chapterNumber at 0
                                    // because isDigitsOnly fails on the sign.
                                    if (!TextUtils.isEmpty(chapterIndex) && TextUtils.isDigitsOnly(chapterIndex)) {
                                        chapterNumber = Integer.parseInt(chapterIndex);
                                    }
                                    int chaptersSize = ndbType1File.getChapters().size();
                                    // Clamped into 0..chaptersSize; e.g. chapterIndex "7" with 5
                                    // chapters becomes 5, which is then the index into
                                    // getChapOff().
                                    if (chapterNumber > chaptersSize) {
                                        chapterNumber = chaptersSize;
                                    } else if (chapterNumber < 0) {
                                        chapterNumber = 0;
                                    }
                                    location = ndbType1File.getChapOff()[chapterNumber];
                                    // Saved history takes precedence: its mark excursion replaces
                                    // the chapter offset, and its section and actual offsets are
                                    // passed on.
                                    if (historyData != null) {
                                        location = historyData.getMarkExcursion();
                                        sectOffset = historyData.getSectOffset();
                                        offset = historyData.getOffset();
                                    }

                                    intent = new Intent(getActivity(), TextViewerActivity.class);
                                    intent.putExtra("absolutePath", absolutePath);
                                    intent.putExtra("location", location);
                                    intent.putExtra("sectOffset", sectOffset);
                                    intent.putExtra("actualOffset", offset);

                                    if (metaHandler != null) {
                                        metaHandler.sendMessage(metaHandler.obtainMessage(MSG_KEY_GOTO_READ, intent));
                                    }

                                    break;

                                case 2:
                                    intent = new Intent(getActivity(), ComicActivity.class);
                                    // History wins for comics too; otherwise chapterIndex "dir"
                                    // opens the directory with sectOffset -1, a digit string n
                                    // gives n-1 (e.g. "4" gives 3), and empty or other text gives
                                    // -1.
                                    if (historyData != null) {
                                        intent.putExtra("sectOffset", historyData.getSectOffset());
                                    } else {
                                        if (!TextUtils.isEmpty(chapterIndex)) {
                                            if (chapterIndex.equals("dir")) {
                                                intent.putExtra("sectOffset", -1);
                                                intent.putExtra("showdir", true);
                                            } else {
                                                if (TextUtils.isDigitsOnly(chapterIndex)) {
                                                    go2menu = Integer.parseInt(chapterIndex) - 1;
                                                    intent.putExtra("sectOffset", go2menu);
                                                } else {
                                                    intent.putExtra("sectOffset", -1);
                                                }
                                            }
                                        } else {
                                            intent.putExtra("sectOffset", -1);
                                        }
                                    }
                                    // ComicActivity receives the file as a file Uri in the Intent
                                    // data rather than as an extra.
                                    intent.setData(Uri.fromFile(ndlFile));
                                    if (metaHandler != null) {
                                        metaHandler.sendMessage(metaHandler.obtainMessage(MSG_KEY_GOTO_READ, intent));
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastHelper.shortToastText(R.string.can_not_open_ndb);
                        }
                    } else {
                        ToastHelper.shortToastText(R.string.can_not_open_ndb);
                    }

                    // Sent after both the success and the failure branches so the indicator is
                    // taken down.
                    metaHandler.sendEmptyMessage(MSG_KEY_HIDE_WAIT);
                }
            };
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean redirect(Entity entity) {
        String guidBytes = entity.getParameter("guid_bytes");
        // A guid of "0" counts as absent, as does an empty one.
        boolean hasGuid = !TextUtils.isEmpty(guidBytes) && !guidBytes.equals("0");
        // A search runs only for WebView-started actions with a guid and open type 0.
        if(hasWebView && hasGuid  && entity.getOpenType() == 0){
            String actionType = getActionType();
            if(!TextUtils.isEmpty(actionType)){
                String bookName = null;
                String siteId = null;
                // Only these four action types take a name and site id from the URL; for others
                // both stay null and nothing is searched.
                if(actionType.equals("readbook") || actionType.equals("readonline") || actionType.equals("listenbook") || actionType.equals("listenonline")){
                    Book book = URLHelper.splitBookInfo(entity.getUrl());
                    bookName = book.getName();
                    siteId = book.getId();
                }
                if(!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(siteId)){
                    RedirectorHelper.NDLFileFilter filter = new RedirectorHelper.NDLFileFilter(siteId);
                    // Fuzzy matches on the book name are narrowed by the site id filter, and the
                    // first remaining file is used; an empty result leaves ndlFile unchanged.
                    ArrayList<File> list = RedirectorHelper.getCheckList(RedirectorHelper.getFuzzyList(bookName, true), filter, false);
                    if(list != null && !list.isEmpty()){
                        this.ndlFile = list.get(0);
                    }
                }
            }
        }

        // The result is false whatever the search found, so onPostExecute takes the readOrigin
        // branch while the found file stays in ndlFile.
        return false;
    }

}
