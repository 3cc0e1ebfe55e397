package com.tormelin.bookread.text;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.dravonia.lib.R;
import com.tormelin.bookplayer.PlayerUiController;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.widget.dialog.AlertDialog;
import com.tormelin.database.DataBaseManager;
import com.tormelin.download.DownloadHelper;
import com.tormelin.lib.netreader.NovelChargeInfo;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.payment.PaymentFlowHelper;
import com.tormelin.payment.PaymentInfo;
import com.tormelin.util.Utils;
import com.tormelin.zone.BookType;
import com.tormelin.zone.loder.ChapterAdvancer;
import com.tormelin.zone.loder.ChapterMenuHelper;
import com.tormelin.zone.loder.ChapterMenuUserHelper;
import com.tormelin.zone.loder.SaleChapterAdvancer;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.novelzone.ROChapterLoader;

import java.io.File;

/**
 * Reader screen for text books. The methods here move between online chapters, fetch chapters from
 * local history or the network, and show the purchase prompt for paid chapters.
 */
public class TextViewerActivity extends ViewerActivity {
    private TextDraw td = null;
    private StatePanelView mChapterNameBanner;
    private PlayerUiController bookPlayUiController = null;
    private AlertDialog dialog;
    private DataPullover mDataPullover;

    /**
     * Opens the online chapter list for result 1236 and passes the current position along. Any
     * exception is only printed, and the list is then not opened.
     */
    private void turnOnlineChapterList() {
        try {
            Intent intent = new Intent(this, ROChapterActivity.class);
            // The chapters URL and book name below come from downloadUtil, so it must exist first.
            if (downloadUtil == null)
                setRODownloadUtil();

            long l = 0L;
            int index = 0;
            // Page-turning modes 0 and 1 read the position from different getters. Any other mode
            // sends location 0 and offset 0.
            switch (settingContent.getPageturningMode()) {
                case 0:
                    l = td.getReadLocation();
                    index = td.getIndex();
                    break;
                case 1:
                    l = td.getShowLocation_h();
                    index = td.getIndex_h();
                    break;
            }
            checkBookId();
            // Purchase info is only parsed when none is cached. A failure is ignored so the list
            // still opens.
            if (PaymentInfo.getBookPayInfo(bookID) == null) {
                try {
                    PaymentFlowHelper.parsePurchaseCharpters(null, bookID,
                            BookType.getBookResType(getIntent().getStringExtra("key_primeval_url")), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The position goes both into the bundle and into separate extras, under different
            // keys ("location"/"read_location", "sectOffset"/"_index").
            Bundle bundle = new Bundle();
            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putLong("location", l);
            bundle.putInt("sectOffset", index);
            bundle.putString("siteid", siteID);
            bundle.putString("bookid", bookID);
            bundle.putString("chaptersurl", downloadUtil.getChaptersUrl());
            bundle.putString("bookname", downloadUtil.getBookName());
            bundle.putInt("siteFlag", 1);
            bundle.putString("from", "TextViewer");
            bundle.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent.putExtras(bundle);
            String bookId = getBookId(getIntent().getStringExtra("key_primeval_url"));
            intent.putExtra("filepath", path);
            intent.putExtra("markBookId", bookId);
            intent.putExtra("chapterIndex", chapterIndex);
            intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
            intent.putExtra("chapterName", mChapterName);
            intent.putExtra("read_location", l);
            intent.putExtra("percent", mChapterNameBanner.getPercent());
            intent.putExtra("_index", index);
            startActivityForResult(intent, 1236);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the full overload with isHite true.
     */
    private void turnOnlineNextPage(boolean isAutoScroll, int autoPlayBook, boolean isNeedAnim, boolean forceLoadNextChapter) {
        turnOnlineNextPage(true, isAutoScroll, autoPlayBook, isNeedAnim, forceLoadNextChapter);
    }

    /**
     * Moves to the next online chapter. chapterIndex is incremented at once, before any lookup,
     * and every path that does not reach a chapter decrements it again. currentChapterIndex keeps
     * the index from before the move.
     */
    private void turnOnlineNextPage(final boolean isHite, final boolean isAutoScroll, final int autoPlayBook, final boolean isNeedAnim, final boolean forceLoadNextChapter) {
        // While a turn is pending, a second call would increment chapterIndex a second time, so it
        // is dropped.
        if (isWaiting()) {
            return;
        }
        currentChapterIndex = chapterIndex;
        chapterIndex++;
        if (td != null) {
            // Blocks further page turns until a handler message, hideWaiting or the purchase
            // dialog clears the waiting state.
            td.setWaiting(true);
        }
        // The history lookup and refreshChapterInfo run off the UI thread.
        new Thread() {
            public void run() {
                try {
                    // A chapter already in history with its file still on disk is opened from that
                    // file (message 1). The network path is then skipped entirely.
                    Cursor cursor = DataBaseManager.getHistoryDB().selectOneRecord(bookID, chapterIndex);
                    if ((cursor != null) && (cursor.getCount() > 0)) {
                        cursor.moveToFirst();
                        String filePath = cursor.getString(0);
                        if (new File(filePath).exists()) {
                            // These columns are only read once the chapter file is known to exist.
                            // A stale record therefore leaves siteID, siteFlag and chapterURL
                            // unchanged.
                            siteID = cursor.getString(10);
                            siteFlag = cursor.getInt(12);
                            chapterURL = cursor.getString(14);

                            OnlineHanderObject object = new OnlineHanderObject();
                            object.setJumpToNext();
                            object.setPath(filePath);
                            object.setAutoScroll(isAutoScroll);
                            object.setAutoPlayBook(autoPlayBook);
                            object.setNeedAnim(isNeedAnim);
                            onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(1,
                                    object));
                            if (cursor != null) {
                                cursor.close();
                            }
                            return;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Message 4 is delayed by 500 ms and removed once refreshChapterInfo returns.
                    // It therefore only fires when the lookup is slower than half a second, and
                    // never when the switch state is already END.
                    if (td != null && td.getChapterSwiterState() != TextDraw.CHAPTER_SWITCH_STATE_END) {
                        handler.sendMessageDelayed(Message.obtain(handler, 4, 1),
                                500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is also reached after an exception above. For CM books the refresh runs on
                // the UI thread and reports through onlineChapterHandler. Other books refresh on
                // this background thread and clear the waiting state themselves.
                if (Utils.isCMBookByBookIDSiteID(bookID, siteID)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            turnOnlineNext(true);
                        }
                    });
                }
                else
                    turnOnlineNext(false);
            }

            private void turnOnlineNext(boolean isCmBook) {
                NovelChargeInfo mNovelChargeInfo = null;
                if (isCmBook){
                    OnlineHanderObject object = new OnlineHanderObject();
                    object.setJumpToNext();
                    object.setAutoScroll(isAutoScroll);
                    object.setAutoPlayBook(autoPlayBook);
                    object.setNeedAnim(isNeedAnim);
                    mNovelChargeInfo = refreshChapterInfo(0, true, isHite, false, isNeedOnlineBookLoadNextChapter(), forceLoadNextChapter, onlineChapterHandler, object);
                } else {
                    mNovelChargeInfo = refreshChapterInfo(0, true, isHite, false, isNeedOnlineBookLoadNextChapter(), forceLoadNextChapter, null, null);
                    hideWaiting();
                }
                if (handler != null)
                    handler.removeMessages(4);
                if (downloadUtil != null) {
                    try {
                        // The index is past the chapters known so far, so the page that should
                        // hold it is loaded. Pages hold 100 chapters and are 1-based: index 250
                        // loads page 3.
                        if (chapterIndex > downloadUtil.getTotalChapterNum() - 1) {
                            int i = chapterIndex / 100 + 1;
                            downloadUtil.loadData(i, 1);
                            // If the index is still out of range after loading, the current
                            // chapter is the last one. The index is reverted, jumping is
                            // re-enabled and message 5 is sent.
                            if (chapterIndex > downloadUtil.getTotalChapterNum() - 1) {
                                chapterIndex--;
                                if (td != null)
                                    td.enableJump();
                                onlineChapterHandler.sendEmptyMessage(5);
                                return;
                            } else if (isCmBook){
                                OnlineHanderObject object = new OnlineHanderObject();
                                object.setJumpToNext();
                                object.setAutoScroll(isAutoScroll);
                                object.setAutoPlayBook(autoPlayBook);
                                object.setNeedAnim(isNeedAnim);
                                mNovelChargeInfo = refreshChapterInfo(0, true, isHite, false, isNeedOnlineBookLoadNextChapter(), true, onlineChapterHandler, object);
                            } else
                                mNovelChargeInfo = refreshChapterInfo(0, true, isHite, false, isNeedOnlineBookLoadNextChapter(), true, null, null);
                        }
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        chapterIndex--;
                        return;
                    }
                }
                if (mNovelChargeInfo != null) {
                    // Charge message 6 leaves the incremented index in place. A free chapter is
                    // opened by path (message 1). A paid chapter passes its charge info on
                    // (message 8). Every other code reverts the index.
                    switch (mNovelChargeInfo.getChargeMsg()) {
                        case 6:
                            chapterURL = mNovelChargeInfo.getChapterURL();
                            if (mNovelChargeInfo.getChapterPayFor() <= 0) {
                                // 免费章节
                                OnlineHanderObject object = new OnlineHanderObject();
                                object.setJumpToNext();
                                object.setPath(mNovelChargeInfo.getChapterFilePath());
                                object.setAutoScroll(isAutoScroll);
                                object.setAutoPlayBook(autoPlayBook);
                                object.setNeedAnim(isNeedAnim);
                                onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(1, object));
                            } else {
                                // 收费章节
                                OnlineHanderObject object = new OnlineHanderObject();
                                object.setJumpToNext();
                                object.setNovelChargeInfo(mNovelChargeInfo);
                                object.setAutoScroll(isAutoScroll);
                                object.setAutoPlayBook(autoPlayBook);
                                object.setNeedAnim(isNeedAnim);
                                onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(8, object));
                            }
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 15:
                            chapterIndex--;
                            onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(2, mNovelChargeInfo));
                            break;

                        case 1:
                            // The purchase prompt is only built when this runs off the main
                            // thread. On the main thread, which is the CM path, only the index is
                            // reverted.
                            if (Looper.myLooper() != Looper.getMainLooper()) {
                                final NovelChargeInfo chargeInfoFinal = mNovelChargeInfo;
                                // The dialog is built later on the UI thread. The decrement below
                                // runs on this thread either way, so the retry on confirm starts
                                // again from the reverted index.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        ChapterMenuHelper.OnCheckClickListener checkListener = new ChapterMenuHelper.OnCheckClickListener() {
                                            @Override
                                            public void onCheckClick(View view, boolean result) {
                                                // A ticked box is held in the temporary flag. It
                                                // only becomes the stored no-hint setting when the
                                                // user confirms.
                                                Utils.setPurchaseNoHintTmp(!result);
                                            }
                                        };

                                        ChapterMenuHelper.OnConfirmClickListener confirmListener = new ChapterMenuHelper.OnConfirmClickListener() {
                                            @Override
                                            public void onConfirmClick(View view) {
                                                // Ignores repeated taps on the same view within 1000
                                                // ms, so one purchase confirm cannot start two page
                                                // turns.
                                                if (!Utils.isActionEnable(view.hashCode(), 1000))
                                                    return;

                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                hideWaiting();
                                                if (td != null) {
                                                    td.enableJump();
                                                }
                                                Utils.setPurchaseNoHint(Utils.isPurchaseNoHintTmp());
                                                // The retry passes isHite false. The force-load flag
                                                // comes from the charge info, or is false when there
                                                // is none.
                                                turnOnlineNextPage(false, isAutoScroll, autoPlayBook, isNeedAnim, null != chargeInfoFinal ? chargeInfoFinal.isForceLoadNextChapter() : false);
                                            }
                                        };

                                        ChapterMenuHelper.OnCancelClickListener cancelListener = new ChapterMenuHelper.OnCancelClickListener() {
                                            @Override
                                            public void onCancelClick(View view) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                hideWaiting();
                                                if (td != null) {
                                                    td.setWaiting(false);
                                                    td.enableJump();
                                                }
                                                // Cancelling turns the purchase hint off, in both
                                                // the stored and the temporary flag.
                                                Utils.setPurchaseNoHint(true);
                                                Utils.setPurchaseNoHintTmp(true);
                                                // The player timing is only reset while a reading
                                                // timer message is pending.
                                                if (readTimingHandler.hasMessages(0) && bookPlayUiController != null)
                                                    bookPlayUiController.resetTiming();
                                            }
                                        };

                                        View.OnClickListener payClickListener = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                hideWaiting();
                                                if (td != null) {
                                                    td.setWaiting(false);
                                                    td.enableJump();
                                                }
                                                Object object = view.getTag();
                                                // Only a tag of type MulityWMLInfo starts a sale.
                                                // Any other tag just closes the dialog.
                                                if (null != object && (object instanceof ProtocolData.MulityWMLInfo)) {
                                                    ProtocolData.MulityWMLInfo wmi = (ProtocolData.MulityWMLInfo) object;
                                                    doPaySale(wmi, chargeInfoFinal);
                                                }
                                            }
                                        };

                                        // Reset each time the dialog is built, so a tick from an
                                        // earlier dialog does not carry over.
                                        Utils.setPurchaseNoHintTmp(false);

                                        String url = Utils.deleteParams(getIntent() != null ? getIntent().getStringExtra("key_primeval_url") : null);
                                        String bookId = bookID;
                                        if (TextUtils.isEmpty(bookId))
                                            bookId = getBookId(url);
                                        final int buyType = 1;
                                        int iResType = -1;
                                        // The resource type is read from the lower-cased URL. It
                                        // is 5 or 8 when the URL says so, otherwise -1.
                                        if (url != null && !url.equals("")) {
                                            String tempURL = url.toLowerCase();
                                            if (tempURL.contains("restype=5")) {
                                                iResType = 5;
                                            } else if (tempURL.contains("restype=8")) {
                                                iResType = 8;
                                            }
                                        }
                                        // Only one purchase dialog is kept open at a time.
                                        if (dialog != null)
                                            dialog.dismiss();

                                        dialog = ChapterMenuHelper.showHintBuyTip(TextViewerActivity.this,
                                                chargeInfoFinal.getHintMessage(), checkListener, confirmListener,
                                                cancelListener, payClickListener, mDataPullover, bookId, iResType, buyType, chargeInfoFinal.isBookIsMulity());

                                        // Clears the waiting state however the dialog closes. Each
                                        // button already does the same cleanup before dismissing,
                                        // so on a button press it runs twice.
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialogInterface) {
                                                hideWaiting();
                                                if (td != null) {
                                                    td.setWaiting(false);
                                                    td.enableJump();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                            chapterIndex--;
                            break;

                        case 13:
                            if (mNovelChargeInfo.getChargeMsg() == 13)
                                chapterIndex--;
                            OnlineHanderObject object = new OnlineHanderObject();
                            object.setJumpToNext();
                            object.setAutoScroll(isAutoScroll);
                            object.setAutoPlayBook(autoPlayBook);
                            object.setNeedAnim(isNeedAnim);
                            object.setJumpFlag("1");
                            onlineChapterHandler.sendMessage(onlineChapterHandler.obtainMessage(4, object));
                            break;

                        case 14:
                            chapterIndex--;
                            onlineChapterHandler.sendEmptyMessage(6);
                            break;

                        case 16:
                            chapterIndex--;
                            onlineChapterHandler.sendEmptyMessageDelayed(12, 4000L);
                            break;
                        default:
                            chapterIndex--;
                            onlineChapterHandler.sendEmptyMessage(3);
                            break;
                    }
                } else {
                    chapterIndex--;
                    onlineChapterHandler.sendEmptyMessage(3);
                }
            }
        }.start();
    }

    /**
     * Starts a chapter sale for the chosen purchase option. It returns without any message when
     * the option, its href, the charge info, the start URL or the parsed entity is missing.
     * Offline, it only shows a toast.
     */
    private void doPaySale(ProtocolData.MulityWMLInfo wmi, NovelChargeInfo chargeInfo) {
        try {
            if (wmi == null || TextUtils.isEmpty(wmi.href) || chargeInfo == null) {
                return;
            }
            String url = getIntent().getStringExtra("key_primeval_url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            NdAction.Entity entity = NdAction.Entity.parse(url);
            if (entity == null || TextUtils.isEmpty(entity.getUrl())) {
                return;
            }
            if (DownloadHelper.isConnected()) {
                url = Utils.deleteParams(url);
                String bookId = bookID;
                if (TextUtils.isEmpty(bookId))
                    bookId = getBookId(url);

                String bookName = Utils.getBookNameFromUrl(url);
                SaleChapterAdvancer advancer = new SaleChapterAdvancer(bookId, bookName);
                advancer.setActivity(this);
                advancer.setCurrent(true);
                advancer.setBaseSumUrl(wmi.href);
                String freeType = ChapterMenuUserHelper.getFreeType(entity.getUrl());
                advancer.setChapterURL(entity.getUrl(), siteID, freeType);
                ROChapterLoader mChapLogic = chargeInfo.getLoader();
                int page = mChapLogic.getPageIndex();
                // Converts the absolute chapter index into an index within the loader's 1-based
                // page. With a page size of 100 on page 3, chapter 250 becomes 50. This local
                // variable shadows the field of the same name.
                int chapterIndex = chargeInfo.getCurChapter().getChapterIndex() - (page -
                        1) * mChapLogic.getPageSize();
                advancer.setPageIndex(chapterIndex, page, mChapLogic.getPageNum(), mChapLogic.getRecordNum());
                advancer.flag = 3;
                advancer.setOnLoadListener(chargeLoadListener);

                // 预处理订购方式选择
                advancer.pretreatLoader(chargeInfo.getChapters(), mChapLogic.getNormalBaseUrl());

                executeChargeChapterLoader(advancer);
            } else {
                ToastHelper.shortToastText(R.string.common_message_netConnectFail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the loader only when onSumPrice accepts it. Otherwise the waiting state is cleared so
     * reading is not left blocked. Exceptions are only printed.
     */
    public void executeChargeChapterLoader(ChapterAdvancer advancer) {
        if (advancer != null) {
            try {
                if (advancer.onSumPrice(ChapterMenuUserHelper.hideBatchPurchase()))
                    advancer.start();
                else
                    hideWaiting();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the full overload with isHite true.
     */
    private void turnOnlinePrePage(boolean isNeedAnim, boolean forceLoadPreChapter) {
        turnOnlinePrePage(true, isNeedAnim, forceLoadPreChapter);
    }

}
