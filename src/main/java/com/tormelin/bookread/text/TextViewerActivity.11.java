package com.tormelin.bookread.text;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.SystemConst;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.text.localviewcache.LocalViewCache;
import com.tormelin.bookread.text.localviewcache.LocalViewCacheUtils;
import com.tormelin.bookread.text.localviewcache.SerDisplayInfoHelper;
import com.tormelin.bookread.text.localviewcache.SerPageDrawHelper;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.bookread.text.textpanel.DisplayInfoHelper;
import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookshelf.BookShelfUtil;
import com.tormelin.changdulib.parser.chm.CHMParser;
import com.tormelin.changdulib.readfile.LineReader;
import com.tormelin.changdulib.readfile.TXTReader;
import com.tormelin.changdulib.util.BitmapPool;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.RollingBooster;
import com.tormelin.common.ServiceManager;
import com.tormelin.common.StateBarTrusteer;
import com.tormelin.common.TextTopMenu;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.commonInterface.BaseCommonStruct;
import com.tormelin.commonInterface.CommonInterfaceManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.Utils;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.novelzone.ROBookChapter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

public class TextViewerActivity extends ViewerActivity
{
    private LineReader mLineReader = null;
    private LineReader mBakLineReader = null;
    private TextDraw td = null;
    private RelativeLayout mTextBrowerLayout = null;
    private int index_draw_begin = 0;
    private long offset = 0;
    private volatile boolean isScroll = false;
    private RollingBooster rollingBooster;
    private EditText jumpPercent = null;
    private Button btn_search_start = null;
    private EditText keyword_text = null;
    private boolean isInit = true;
    private TXTReader searcher = null;
    private Bundle savedBundle = null;
    // 查询结果
    private String searchData = null;

    private StatePanelView mChapterNameBanner;

    // 复用图片
    private long mBitmapOperationCount = 0;

    private boolean mActivityResult = false;

    private PlayerUiController bookPlayUiController = null;

    private int mWindowWidth = -1;

    private int mWindowHeight = -1;

    private boolean historyFlag = false;

    public boolean isAutoRolling;

    private DataPullover mDataPullover;
    // 已阅读的章节Id
    private HashSet<Integer> mReadChapterIndex = new HashSet<Integer>();

    // 章节打赏
    private PopupWindow chapterRewardWindow;

    // 笔记编辑
    private PopupWindow noteAddWindow;

    // 笔记内容显示弹窗界面
    private AlertDialog noteContentDialog;

    // 是否需要缓存
    private boolean isViewNeedCache = true;

    private String readUrl = null;

    private Drawable[] drawables = null;

    private Drawable[] drawablesDayMode = null;

    private Drawable[] drawablesNightMode = null;

    private TextTopMenu textTopMenu;

    private class ScreenChangeIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Of the registered actions, only screen-off causes any work here.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff();
            }
        }
    }

    public static Bundle tempOutState;

    /**
     * The same receiver instance is reused across calls. A failure to register is only logged.
     */
    private void registScreenChangeReiver() {
        try {
            if (screenChangeIntentReceiver == null) {
                screenChangeIntentReceiver = new ScreenChangeIntentReceiver();
            }
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            this.registerReceiver(screenChangeIntentReceiver, intentFilter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver screenChangeIntentReceiver;

    private final void onScreenOff() {
        // 当自动滚屏时处于锁屏状态应停止自动滚动
        if (rollingBooster != null && !isScroll) {
            isAutoRolling = false;
            rollingBooster.stopRolling(false);
            if (tempOutState != null) {
                tempOutState.putBoolean("key_auto_scroll", false);
            }
        }
    }

    public ButtonBroadcastReceiver bReceiver;

    // 电话监听
    public ReadPhoneReceiver phoneReceiver;

    private BrightnessRegulator brightnessRegulator;

    private StateBarTrusteer stateBarTrusteer;

    private void setTextBrowseViewBackground() {
        // Release comes before init so the background is rebuilt for the current mWindowWidth and
        // mWindowHeight.
        TextDrawBackgroundManager.getInstance().release(this);
        TextDrawBackgroundManager.getInstance().init(this, mWindowWidth, mWindowHeight);
    }

    @Override
    protected void onPause() {

        if (handler != null)
            handler.sendEmptyMessage(100004);

        if (this.textTopMenu.isMenuShow()) {
            this.textTopMenu.hideMenu(this);
        }

        hideWaiting();

        if (td != null) {
            td.setWaiting(false);
        }
        if (jumpHandler != null) {
            jumpHandler.removeMessages(100013);
        }

        if (bookPlayUiController != null) {
            bookPlayUiController.hideListenSetting(true);
        }

        stopScroll(false);

        super.onPause();

        if (isPhoneCallIn && bookPlayUiController != null) {
            bookPlayUiController.pausePlay();
        }

        // Positions are captured only after initialisation has completed. Otherwise the values
        // from the previous pause or from the launch bundle are kept.
        if (td != null && !isInit && td.isInitCompleted()) {
            td.endFling();
            // The saved position depends on the page-turning mode. Mode 0 reads the vertical
            // location and index, mode 1 the horizontal ones. Any other mode leaves offset,
            // actualOffset and index_draw_begin unchanged.
            switch (settingContent.getPageturningMode()) {
                case 0:
                    // A visible head page resets all three positions to zero, so reading restarts
                    // at the beginning rather than at an offset inside that page.
                    if (td.isCurrentHasHeadPage()) {
                        offset = 0;
                        actualOffset = 0;
                        index_draw_begin = 0;
                    } else {
                        offset = td.getReadLocation();
                        actualOffset = (int) td.getActualOffset();
                        index_draw_begin = td.getIndex();
                    }

                    break;
                case 1:
                    offset = td.getShowLocation_h();
                    index_draw_begin = td.getIndex_h();
                    actualOffset = (int) td.getActualOffset();
                    break;
            }
            isScroll = false;
            if (historyFlag == false) {
                addHistory();
            }

        }

        // Only when the pause is not caused by a configuration change: a sensor-driven orientation
        // (screen_set 2) is pinned to what the screen shows now. screen_set then becomes 0 for
        // portrait or 1 for landscape, so the reader returns in the same orientation. Any other
        // orientation value leaves screen_set at 2.
        if (getChangingConfigurations() == 0) {
            if (screen_set == 2) {
                int ori = getResources().getConfiguration().orientation; // 获取屏幕方向
                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    screen_set = 0;
                } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    screen_set = 1;
                }
            }
        }
        // The pool's operation count is saved at pause time.
        mBitmapOperationCount = BitmapPool.getPool().getOperationCount();
        if (brightnessRegulator != null)
            brightnessRegulator.pause();

        // 页面暂停的时候发送在线阅读上传书籍请求
        sendReadOneChapter();

        Utils.hiddenKeyboard(keyword_text);
    }

    @Override
    protected void onDestroy() {

        // 获取章节内容（上传用户阅读了书）
        if (TextUtils.isEmpty(bookID) == false && downloadUtil != null) {
            // The upload is made only for the chapter at chapterIndex and skipped when none is
            // found. The link has the form "ndaction:readonline(<url>,<chapter index>)", with the
            // url taken from readUrl.
            ROBookChapter currentBookChapter = downloadUtil.getBookChapterByIndex(chapterIndex);
            if (currentBookChapter != null) {
                BaseCommonStruct commonStruct = new BaseCommonStruct();
                commonStruct.obj1 = this;
                NdAction.Entity entity = NdAction.Entity.parse(readUrl);
                commonStruct.obj2 = new UploadInfo(bookID, currentBookChapter.getChapterId(), currentBookChapter.getChapterName(), "ndaction:readonline(" + entity.getUrl() + "," + currentBookChapter.getChapterIndex() + ")");
                commonStruct.iPara = -1;
                CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, commonStruct);
            }
        }

        ApplicationInit.isReadBook = false;

        SystemConst.mReadTextBak = null;

        try {
            // lastVisitPage is reset to 0 with a synchronous commit. Unregistering shares this try
            // block, so a failure there is only logged.
            SharedPreferences sp = this.getSharedPreferences("setting", MODE_PRIVATE);
            Editor e = sp.edit();
            e.putInt("lastVisitPage", 0);
            e.commit();

            if (screenChangeIntentReceiver != null) {
                this.unregisterReceiver(screenChangeIntentReceiver);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        unRegisterEarphoneChangePlugReceiver();
        // 解绑智能分章
        unbindSmartSplitService();
        // 清除临时书签
        ApplicationInit.setTempBookNoteBean(null);
        // 结束智能分章进程
        ServiceManager.getInstance().stopService(getApplicationContext(), SmartSplitChapter.class);

        if (handler != null) {
            handler.removeMessages(100003);
        }

        if (initFinishHandler != null) {
            initFinishHandler.removeMessages(0);
        }

        if (bookPlayUiController != null)
            bookPlayUiController.cancelPlay(true, false);

        closeListenNotification();
        if (chapterRewardWindow != null && chapterRewardWindow.isShowing()) {
            chapterRewardWindow.dismiss();
        }
        // The cache is built only when isViewNeedCache is set. Any exception while building or
        // saving it is only logged, so the rest of the teardown still runs. Both branches end by
        // clearing and recycling td and setting it to null.
        if (td != null && isViewNeedCache) {
            try {
                LocalViewCache localViewCache = new LocalViewCache(path, bookID,
                        this.getIntent().getExtras().getString("key_primeval_url"), chapterIndex,
                        getChapterTitle());

                localViewCache.setSerDisplayInfoHelper(new SerDisplayInfoHelper(DisplayInfoHelper.getInstance()));
                // In mode 0 every page currently shown is stored with UD true and its own y
                // offset. In other modes only the current page is stored, with UD false and the
                // head location of the first line of its first paragraph. An empty data list
                // leaves that offset unset.
                if (settingContent.getPageturningMode() == 0) {
                    ArrayList<PageBitmap> currentPageBitmaps = td.getCurrentPages();
                    ArrayList<SerPageDrawHelper> serPageDrawHelpers = new ArrayList<SerPageDrawHelper>(currentPageBitmaps.size());
                    for (PageBitmap pageBitmap : currentPageBitmaps) {
                        SerPageDrawHelper serPageDrawHelper = LocalViewCacheUtils.changeToSerializable(pageBitmap.getPageDrawHelper());
                        serPageDrawHelper.setUD(true);
                        serPageDrawHelper.setHasDrawChapterTitle(pageBitmap.hasDrawChapterTitle());
                        serPageDrawHelper.setyOffset(pageBitmap.getyOffset());

                        serPageDrawHelpers.add(serPageDrawHelper);
                    }
                    localViewCache.setPageDrawHelpers(serPageDrawHelpers);
                } else {
                    PageBitmap currentPageBitmap = td.getCurrentPage();
                    SerPageDrawHelper serPageDrawHelper = LocalViewCacheUtils.changeToSerializable(currentPageBitmap.getPageDrawHelper());
                    serPageDrawHelper.setUD(false);
                    serPageDrawHelper.setHasDrawChapterTitle(currentPageBitmap.hasDrawChapterTitle());
                    LinkedList<TXTParagraph> data = currentPageBitmap.getData();
                    if (data != null && data.size() > 0) {
                        TXTParagraph txtParagraph = data.get(0);
                        int firstLine = txtParagraph.getFirstLine();
                        int yOff = txtParagraph.getlineHeadLocation(firstLine);
                        serPageDrawHelper.setOffset(yOff);
                    }
                    ArrayList<SerPageDrawHelper> serPageDrawHelpers = new ArrayList<SerPageDrawHelper>(1);
                    serPageDrawHelpers.add(serPageDrawHelper);
                    localViewCache.setPageDrawHelpers(serPageDrawHelpers);
                }

                String key;
                // Cache key preference: a book id that is non-empty and not "0", then the web book
                // name, then the file path, each passed through md5AfterLower. The same book
                // therefore lands under the same key every time.
                if (!TextUtils.isEmpty(bookID) && !"0".equals(bookID)) {
                     key = BookShelfUtil.md5AfterLower(bookID);
                } else if (!TextUtils.isEmpty(webBookName)) {
                     key = BookShelfUtil.md5AfterLower(webBookName);
                } else {
                     key = BookShelfUtil.md5AfterLower(path);
                }
                // 缓存显示页到本地
                LocalViewCacheUtils.saveCache(key, localViewCache);
                // 内存中缓存保存
                ApplicationInit.putLocalViewCacheMap(key, localViewCache);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (td != null) {
                td.clear();
                td.recycle();
                td = null;
            }
            searchData = null;

            mChapterNameBanner = null;

            searcher = null;
        } else {
            if (td != null) {
                td.clear();
                td.recycle();
                td = null;
            }
            searchData = null;
            if (mTextBrowerLayout != null)
                mTextBrowerLayout.setBackgroundDrawable(null);
            mChapterNameBanner = null;

            searcher = null;
        }


        if (noteAddWindow != null && noteAddWindow.isShowing()) {
            noteAddWindow.dismiss();
        }
        if (noteContentDialog != null) {
            noteContentDialog.dismiss();
        }

        CHMParser.releaseChmParser();

        if (brightnessRegulator != null)
            brightnessRegulator.release();

        if (stateBarTrusteer != null)
            stateBarTrusteer.release();

        if (bookPlayUiController != null) {
            bookPlayUiController.onDestroy(true);
            bookPlayUiController = null;
        }

        if (jumpPercent != null) {
            Utils.hiddenKeyboard(jumpPercent);
        }


        TextDrawBackgroundManager.getInstance().release(this);

        this.closeTimer();

        if (drawables != null) {
            bitmapRecycle(drawables);
        }
        if (drawablesDayMode != null) {
            bitmapRecycle(drawablesDayMode);
        }
        if (drawablesNightMode != null) {
            bitmapRecycle(drawablesNightMode);
        }
        if (mDataPullover != null) {
            mDataPullover.destroy();
            mDataPullover = null;
        }

        if (mDrawablePullover != null) {
            mDrawablePullover.releaseResource();
            mDrawablePullover.releaseHolderCache();
            mDrawablePullover.destroy();
            mDrawablePullover = null;
        }

        if (bReceiver != null) {
            this.unregisterReceiver(bReceiver);
        }

        if (phoneReceiver != null) {
            this.unregisterReceiver(phoneReceiver);
        }

        if (readTimingHandler != null) {
            readTimingHandler.removeMessages(0);
            readTimingHandler.removeMessages(1);
            readTimingHandler = null;
        }

        try {
            Intent keepIntent = new Intent(getBaseContext(), OutKeepService.class);
            stopService(keepIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (downloadUtil != null) {
            downloadUtil.releaseClose();
            downloadUtil = null;
        }

        super.onDestroy();

        if (mLineReader != null) {
            mLineReader.closefile();
            mLineReader = null;
        }

        if (mBakLineReader != null) {
            mBakLineReader.closefile();
            mBakLineReader = null;
        }
        TextDrawBackgroundManager.getInstance().destory(this);
        System.gc();
    }

    /**
     * 发送数据，记录阅读
     */
    private void sendReadOneChapter() {
        // Nothing is sent without a book id or recorded chapters. mDataPullover is used without a
        // null check, so it must be set before the first pause.
        if (TextUtils.isEmpty(bookID) == false && mReadChapterIndex.size() > 0) {
            NetWriter netWriter = new NetWriter();
            netWriter.append("BookId", bookID);

            StringBuffer sb = new StringBuffer();

            // Ids are joined with a trailing comma, e.g. {3, 7} gives "3,7,". HashSet gives no
            // ordering guarantee, so the order of the ids can vary.
            for (Integer index : mReadChapterIndex) {
                sb.append(index.intValue());
                sb.append(",");
            }
            netWriter.append("ChapterIds", sb.toString());
            mDataPullover.pullNdData(DataPullover.Protocol.ACT, 0, netWriter.url(40002), ProtocolData.BaseResponse.class, null, null, new OnPullDataListener<ProtocolData.BaseResponse>() {

                @Override
                public void onPulled(int dataType, ProtocolData.BaseResponse response, DataPullover.PullFlag pullFlag) {
                    if (response != null) {
                        // The recorded chapters are cleared only on result state 10000. Any other
                        // reply, or an error, keeps them, so they are sent again on the next pause
                        // together with newly read chapters.
                        if (response.resultState == 10000) {
                            if (mReadChapterIndex != null) {
                                mReadChapterIndex.clear();
                            }
                        }
                    }
                }

                @Override
                public void onError(int dataType, int errorCode, DataPullover.PullFlag pullFlag) {

                }
            }, true);

        }
    }

    public void pageTurnAnim(int pageIntoAnim, int pageExitAnim) {
        if (td != null) {
            td.releaseAnimBitmap();
        }
        // The animation bitmap is released first in every mode. In mode 0 a right-slide entry
        // becomes a bottom-to-top transition and any other entry becomes top-to-bottom. Other
        // modes stop playback and use no transition.
        if (settingContent.getPageturningMode() == 0) {
            if (pageIntoAnim == R.anim.changdu_in_from_right) {
                this.overridePendingTransition(R.anim.changdu_in_from_bottom, R.anim.changdu_out_to_top);
            } else {
                this.overridePendingTransition(R.anim.changdu_in_from_top, R.anim.changdu_out_to_bottom);
            }
        } else {
            if (bookPlayUiController != null) {
                bookPlayUiController.cancelPlay(true, false);
                bookPlayUiController.stopPlayer();
            }
            this.overridePendingTransition(0, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (bookPlayUiController != null) {
            bookPlayUiController.onActivityResult(requestCode, resultCode, data);
        }

        // Request 1654 finishes the activity whatever the result, but the checks below still run.
        if (requestCode == 1654) {
            this.finish();
        }
        if (requestCode == 101) {
            if (td != null) {
                td.setBookNotes(chapterIndex, mChapterName);
                td.redraw();
                invalidate();
            }
        }
        if (requestCode == 232 && resultCode == RESULT_OK) {
            OnlineHanderObject obj = (OnlineHanderObject) data.getExtras().getSerializable("cm_chapter_handerobj");
            if (this.onlineChapterHandler != null && obj != null) {
                onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(1, obj));
            }
        }
        if (requestCode == 231) {
            switch (resultCode) {
                case 0:
                case 3:
                    if (data != null) {
                        final String absolutePath = data.getExtras().getString("absolutePath");
                        String chapterName = data.getExtras().getString("chapterName");
                        mBundle = data.getExtras();
                        // Same file and either no known chapter or the same chapter: jump in place
                        // to the returned location and return without reopening the book.
                        if (path.equals(absolutePath) && td != null && (mChapterName == null || mChapterName.equals(chapterName))) {
                            td.getStateList().clear();
                            long offset = mBundle.getLong("location");
                            int index = mBundle.getInt("sectOffset");
                            handler.sendEmptyMessage(4);
                            if (td != null) {
                                td.setWaiting(true);
                                td.setOffset(offset, index, true, false);
                            }
                            this.invalidate();
                            return;
                        }
                        // Otherwise switch to the returned file and let the handler reload it.
                        path = data.getExtras().getString("absolutePath");
                        mChapterName = data.getExtras().getString("chapterName");
                        // 46 is the character code of '.', so "/sd/Book.TXT" gives the extension
                        // ".txt". A path without a dot keeps the previous extension.
                        int i = path.lastIndexOf(46);
                        if (i >= 0)
                            extension = path.toLowerCase().substring(i);
                        mBundle = data.getExtras();
                        handler.sendEmptyMessage(4);
                        if (td != null)
                            td.setWaiting(true);
                        if (td != null)
                            td.setWaiting(true);
                        handler.sendEmptyMessage(2);
                    }
                    break;
                case 2:
                case 5:
                case 8:
                case 4:
                case 6:
                case 7:
                    // These result codes hand over to the returned intent and close this reader.
                    startActivity(data);
                    finish();
                    break;
            }

        }

        if (requestCode == 1236 &&
                resultCode == RESULT_OK) {
            onNewStart(null, data);
        }

        if (requestCode == 1239 && resultCode == RESULT_OK) {
            onNewStart(null, data);
        }

        if (requestCode == 9990 &&
                resultCode == RESULT_OK &&
                data != null) {
            hideFirstMenu();
            startActivity(data);
            finish();
            return;
        }

        // Returns here, so the checks below are never reached for this request code.
        if (requestCode == 1655) {
            if (settingContent.isReadSettingChange()) {
                handler.sendEmptyMessage(4);
                if (td != null) {
                    td.setWaiting(true);
                }
            }
            return;
        }

        // chm文件章节跳转
        if (requestCode == 10000) {
            if (resultCode == RESULT_OK) {
                // The chapter index defaults to 0 when the extra is missing. Result -1430 closes
                // the reader instead.
                openChm(data.getIntExtra("chapterIndex", 0), false, 0, 0);
            } else if (resultCode == -1430) {
                this.finish();
            }
            return;
        }
        // epub文件
        if (requestCode == 10010) {
            if (resultCode == RESULT_OK) {
                openEpub(data.getIntExtra("chapterIndex", 0), false, 0, 0);
            } else if (resultCode == -1430) {
                this.finish();
            }
            return;
        }
        if (requestCode == 5698) {
            handler.sendEmptyMessage(4);
            if (td != null) {
                td.setWaiting(true);
            }
            handler.sendEmptyMessage(1);
            return;
        }

        // With result 45 the new position is applied at once when td exists. Otherwise it is
        // stored in savedBundle, or in mBundle when savedBundle is null. Exceptions from opening
        // are only logged.
        if (requestCode == 989) {
            if (resultCode == 45) {
                Bundle bundle = data.getExtras();
                long offset = bundle.getLong("location");
                int index = bundle.getInt("sectOffset");
                int actualOffset = bundle.getInt("actualOffset");
                this.offset = offset;
                this.index_draw_begin = index;
                try {
                    if (td != null) {
                        mActivityResult = true;
                        td.openfile(offset, index, actualOffset);
                        this.invalidate();
                    } else {
                        if (savedBundle != null) {
                            savedBundle.putLong("offset", offset);
                            savedBundle.putInt("index", index);
                            savedBundle.putInt("actualOffset", actualOffset);
                        } else {
                            mBundle.putLong("location", offset);
                            mBundle.putInt("sectOffset", index);
                            mBundle.putInt("actualOffset", actualOffset);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Result 0 from request 1 or -1 moves to the next or previous online chapter. This happens
        // only when the launch URL is a readonline or listenonline action. Without data there is
        // no auto scroll and the play value is 0.
        if (1 == requestCode && 0 == resultCode) {
            if (getIntent().getExtras().getString("key_primeval_url") != null
                    && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") ||
                    getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
                boolean autoScroll = false;
                int autoPlayBook = 0;
                if (data != null) {
                    autoScroll = data.getBooleanExtra("key_auto_scroll", false);
                    autoPlayBook = data.getIntExtra("key_auto_playbook", 0);
                }
                turnOnlineNextPage(autoScroll, autoPlayBook, false, false);
            }
        }

        if (-1 == requestCode && 0 == resultCode) {
            if (getIntent().getExtras().getString("key_primeval_url") != null
                    && (getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") ||
                    getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline"))) {
                turnOnlinePrePage(false, false);
            }
        }

        if (requestCode == 1237) {
            // This only flags the settings as changed. The reload is triggered later, when a 1655
            // result finds the flag set.
            settingContent.setReadSettingChange(true);
            return;
        }
    }

    @Override
    public boolean onSearchRequested() {

        // Returns true in both cases, so the default search is never started. When the panel is
        // already open, the key press runs the search.
        if (isSearchPanelHide()) {
            hideFirstMenu();
            showSearchPanel();
        } else if (btn_search_start != null) {
            btn_search_start.performClick();
        }

        return true;
    }

    private void updateScrollSpeed() {
        // This only marks the speed as changed; nothing is recomputed here.
        speedUpdated = true;
    }

    private boolean speedUpdated;

    /**
     * 翻下一行
     */
    private void LR() {
        // td must be non-null here; there is no check.
        td.nextPageLR(true);
        td.checkLineRollHead();
    }
}
