/*
 * Lets the user pick chapters of one book and queue them for batch download. The book id and
 * paging sizes come from the launching intent. Catalog pages are fetched one at a time and each
 * chapter name is trimmed to fit one line before the page reaches the adapter. A popup grid
 * switches between fixed page ranges. The download button sends the checked chapter indices for
 * server confirmation, which can start downloads, pay automatically or show a pay dialog. The
 * shared pageIndex ties range selection, load-more and retry together, and EventBus events refresh
 * the selection after downloads or purchases.
 */
package com.taldatec.changduvoice.album;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.AddVoiceDownloadEvent;
import com.solrovia.commonlib.eventbus.BuySucessEvent;
import com.solrovia.commonlib.utils.RunOnUiThreadUtils;
import com.solrovia.commonlib.utils.Utility;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.solrovia.commonlib.widget.ReadTextView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.VoiceApp;
import com.taldatec.changduvoice.album.adapter.BatchDownloadAdapter;
import com.taldatec.changduvoice.album.adapter.CollectionAdapter;
import com.taldatec.changduvoice.album.bean.BatchDownLoadResult;
import com.taldatec.changduvoice.album.request.BatchDownLoadConfirmRequest;
import com.taldatec.changduvoice.db.AutoPay;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.detail.bean.CataLogBean;
import com.taldatec.changduvoice.detail.bean.VoiceConfirmationBean;
import com.taldatec.changduvoice.detail.request.CataLogRequest;
import com.taldatec.changduvoice.downloadmanager.DownloadManagerActivity;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.setting.SettingsPresenter;
import com.taldatec.changduvoice.voice.VoiceBusiness;
import com.taldatec.net.core.download.BatTaskListener;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 批量缓存
 */

public class BatchDownloadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh is turned off in initView, so this list only grows through load-more or is
     * replaced when a new range is picked.
     */
    private XRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Owns the checked-chapter list that refreshUi, the download button and the event handlers all
     * read.
     */
    private BatchDownloadAdapter batchDownloadAdapter;
    private TextView tvSelectAll, tvDownloadNow, tvCountSize;
    private TextView tvCollectionCount;
    private TextView tvSelectCollection;
    private PopupWindow mPopWindow;
    private CollectionAdapter collectionAdapter;
    private GridView gridView;
    private ImageView commonBack;
    private TextView commonTitle;
    private TextView tvDownloading;
    private ReadTextView tvChapterName;

    /**
     * Sent with every catalog, confirmation and pay request and used to filter purchase events.
     */
    private String mBookId;
    private int mPlaceId;
    /**
     * Range labels such as "1~100", one per page group, built in initData and shared with the
     * popup's CollectionAdapter.
     */
    private List<String> dataList = new ArrayList<>();
    /**
     * Total chapter count from the intent; the last range label ends at this value.
     */
    private int mRecordCount;
    private int mPageSize;
    private LoadingView loadingView;
    /**
     * True while the range popup is showing; set by the click handler and again by showPopupWindow
     * and dismissPopupWindow.
     */
    private boolean isOpenCollection = false;
    /**
     * One-based catalog page last requested; raised before a load-more, lowered again if that
     * request fails, and reset when a range is picked.
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_download);
        // handleIntent must run before initView because the adapter is built with mBookId, and
        // initView must run before initData because initData writes into the views it finds.
        handleIntent(getIntent());
        initView();
        initData();
        // The popup is built after initData so its grid adapter receives the filled range labels.
        initPopupWindow();
        initListener();
        // The first load starts at page 1 with the full-screen loading state.
        requestCateLog(true);
    }

    private void handleIntent(Intent intent) {
        // With no intent, the book id stays null and the counts stay 0.
        if (intent == null) {
            return;
        }
        mBookId = intent.getStringExtra("BOOK_ID");
        mPlaceId = intent.getIntExtra("PLACEID", 0);
        mPageSize = intent.getIntExtra("pageSize", 0); //每页多少条
        mRecordCount = intent.getIntExtra("recordCount", 0); //总条数
    }

    private void initData() {
        // Ceiling division: 250 records at 100 per page gives (250 + 99) / 100 = 3 groups.
        int groupCount = (mRecordCount + mPageSize - 1) / mPageSize;

        int start = 1, end = 0;
        // Trace for 250 records at 100 per page: i=1 gives "1~100" and start becomes 101, i=2
        // gives "101~200", i=3 is the last group so its end is the record count, giving "201~250".
        for (int i = 1; i <= groupCount; i++) {
            int min = i == groupCount ? mRecordCount : mPageSize * i;
            int max = start;
            end = min;
            String item = start + "~" + end;
            start = max + mPageSize;
            dataList.add(item);
        }

        tvCollectionCount.setText(getString(R.string.collection_count, String.valueOf(mRecordCount)));
        // With zero records there are no groups, and the range label keeps its layout text.
        if (dataList.size() > 0) {
            tvSelectCollection.setText(getString(R.string.select_collection, dataList.get(0)));
        }
        String sdCard = Utility.getSDAvailableSize(this);

        // Nothing is checked yet, so the selected size starts at "0", next to the free storage
        // size.
        tvCountSize.setText(getString(R.string.count_size, "0", sdCard));
    }


    private void initView() {
        // Registered here and unregistered in onDestroy, so the two @Subscribe handlers only run
        // while the activity exists.
        EventBus.getDefault().register(this);
        tvChapterName = (ReadTextView) findViewById(R.id.tv_chapter_name);
        tvCollectionCount = (TextView) findViewById(R.id.tv_collection_count);
        tvSelectCollection = (TextView) findViewById(R.id.tv_select_collection);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(3);
        batchDownloadAdapter = new BatchDownloadAdapter(this, mBookId);
        linearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(batchDownloadAdapter);

        tvCountSize = (TextView) findViewById(R.id.tv_count_size);
        tvSelectAll = (TextView) findViewById(R.id.tv_select_all);
        tvDownloadNow = (TextView) findViewById(R.id.tv_download_now);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        commonBack = (ImageView) findViewById(R.id.common_back);
        commonTitle = (TextView) findViewById(R.id.common_title);
        tvDownloading = (TextView) findViewById(R.id.tv_downloading);
    }

    private void initListener() {
        tvSelectCollection.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        tvDownloadNow.setOnClickListener(this);
        commonBack.setOnClickListener(this);
        tvDownloading.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            // Loads the next page, then resets the select-all label and recomputes the selected
            // size through refreshUi(false).
            @Override
            public void onLoadMore() {
                requestCateLog(false);
                refreshUi(false);
            }
        });
        // Retry reloads the current pageIndex as a refresh, without advancing it.
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                requestCateLog(true);
            }
        });
    }

    /**
     * With refresh true, the current pageIndex is reloaded and the result replaces the list. With
     * refresh false, pageIndex is advanced first and the result is appended. On error, a failed
     * load-more undoes the increment so the next attempt asks for the same page.
     */
    private void requestCateLog(final boolean refresh) {

        if (refresh) {
            loadingView.setState(LoadingView.STATE_CODE_LOADING);
        } else {
            pageIndex++;
        }
        new CataLogRequest(mBookId, pageIndex).request(new DefaultHttpListener<ResponseObjects.CataLogResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.CataLogResponseObject cataLogResponseObject) {

                // The load-more footer is stopped before the response is inspected, so it stops
                // for empty and filled pages alike.
                recyclerView.loadMoreComplete();
                if (!ResponseObjectUtil.isEmpty(cataLogResponseObject)) {
                    // Only the first element of the response list is read.
                    CataLogBean cataLogBean = cataLogResponseObject.getResponseObject().get(0);
                    // An empty page turns off load-more; only a refresh also shows the empty
                    // state, so a failed append leaves the current list visible.
                    if (cataLogBean.getItems() == null || cataLogBean.getItems().size() == 0) {
                        if (refresh) {
                            loadingView.setState(LoadingView.STATE_CODE_EMPTY);
                        }
                        recyclerView.setLoadingMoreEnabled(false);
                        return;
                    }
                    // The adapter receives the page only after fitChapterNames has walked every
                    // item.
                    fitChapterNames(cataLogBean, refresh, 0);
                } else {
                    if (refresh)
                        loadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }

            }

            @Override
            public void onError(ResponseThrowable throwable) {
                if (refresh) {
                    loadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                } else {
                    pageIndex--;
                }
                recyclerView.loadMoreComplete();
            }
        });
    }

    //处理章节标题
    private void fitChapterNames(final CataLogBean cataLogBean, final boolean refresh, final int position) {
        // Walks the items one at a time, in order. A named item is set into the hidden measuring
        // view, and its length is checked in a posted runnable after layout. That runnable then
        // continues with the next item, so the walk spans several UI passes. Items with empty
        // names are skipped synchronously. When position passes the end, the page is handed to the
        // adapter.
        final List<CataLogBean.ItemsBean> list = cataLogBean.getItems();

        if (position < list.size()) {
            final int next = position + 1;
            final CataLogBean.ItemsBean item = list.get(position);
            if (!TextUtils.isEmpty(item.getName())) {
                final String name = item.getName();
                tvChapterName.setText(name);
                tvChapterName.post(new Runnable() {
                    @Override
                    public void run() {

                        // isDestroyed exists only from API 17. Stopping here ends the chain, so a
                        // destroyed activity never touches the adapter.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (BatchDownloadActivity.this.isDestroyed()) {
                                return;
                            }
                        }

                        // When the name wraps, it is cut to the first line's character count minus
                        // 4. If line one holds 20 characters, count is 16, and a 30-character name
                        // is stored as its first 16 characters through setNewName. If count is not
                        // positive or the name is shorter than count, the full name is kept
                        // through setName.
                        if (tvChapterName.getLineNum() > 1) {
                            final int count = tvChapterName.getCharNum(1) - 4;
                            if (count > 0 && name.length() >= count) {
                                String sub = name.substring(0, count);
                                item.setNewName(sub);
                            } else {
                                item.setName(name);
                            }
                        } else {
                            item.setName(name);
                        }

                        fitChapterNames(cataLogBean, refresh, next);
                    }
                });
            } else {
                fitChapterNames(cataLogBean, refresh, next);
            }
        } else {
            // A refresh replaces the adapter's content and clears the loading state; a load-more
            // appends.
            if (refresh) {
                loadingView.setState(LoadingView.STATE_CODE_FINISH);
                batchDownloadAdapter.addAll(cataLogBean);
            } else {
                batchDownloadAdapter.addMore(cataLogBean);
            }

            // Once the page count reported by the server equals pageIndex, load-more is switched
            // off. A page count that cannot be parsed is caught and printed, and load-more stays
            // enabled.
            try {
                if (Integer.parseInt(cataLogBean.getPageCount()) == pageIndex)
                    recyclerView.setNoMore(true, pageIndex == 1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    //改变UI 显示
    public void refreshUi(boolean selectAll) {
        //选择全部  或者取消全部
        tvSelectAll.setText(getString(selectAll ? R.string.cancle_all : R.string.select_all));
        // Adds getSize of every checked item and shows it to one decimal: 1.25 + 2.5 gives "3.8".
        // If the adapter returns null, the size text is left unchanged.
        float countSize = 0;
        List<CataLogBean.ItemsBean> checkedList = batchDownloadAdapter.getmCheckedCateLogList();
        if (checkedList != null) {
            for (int i = 0; i < checkedList.size(); i++) {
                CataLogBean.ItemsBean itemsBean = checkedList.get(i);
                countSize += itemsBean.getSize();
            }
            String sdCard = Utility.getSDAvailableSize(this);
            tvCountSize.setText(getString(R.string.count_size, String.format("%.1f", countSize), sdCard));
        }
    }


    //初始化popupWindow
    private void initPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popuwindow_collection, null);
        // The popup is full width and focusable. Its height is recalculated each time it opens in
        // showPopupWindow.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        gridView = (GridView) contentView.findViewById(R.id.grid_view);
        collectionAdapter = new CollectionAdapter(this, this, dataList);
        gridView.setAdapter(collectionAdapter);
        contentView.measure(0, 0);
        // A background drawable with outside touch enabled lets a touch outside the popup dismiss
        // it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        // However the popup closes, this resets the arrow icon and the open flag. The extra
        // dismiss call inside dismissPopupWindow finds the popup already closed.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopupWindow();
            }
        });

        // Tapping the gray area under the grid also closes the popup.
        contentView.findViewById(R.id.gray_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
    }


    //开启pop
    private void showPopupWindow() {
        if (mPopWindow != null) {
            // Switches the range label's right-hand arrow to the close icon while the popup is
            // open.
            Drawable drawable = getResources().getDrawable(R.drawable.xmly_more_tab_close_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvSelectCollection.setCompoundDrawables(null, null, drawable, null);

            if (tvSelectAll != null) {
                int[] tvCollectionPos = new int[2];
                tvSelectCollection.getLocationOnScreen(tvCollectionPos);
                int[] tvSelectAllPos = new int[2];
                tvSelectAll.getLocationOnScreen(tvSelectAllPos);
                // Makes the popup reach from the bottom of the range label to the bottom of the
                // select-all button. With the label top at 200 px, label height 50, button top at
                // 1700 and button height 100: 1700 + 100 - 200 - 50 = 1550.
                mPopWindow.setHeight(tvSelectAllPos[1] + tvSelectAll.getHeight() - tvCollectionPos[1] - tvSelectCollection.getHeight());
            }
            mPopWindow.showAsDropDown(tvSelectCollection);
            isOpenCollection = true;
        }
    }

    //关闭pop
    private void dismissPopupWindow() {
        if (mPopWindow != null) {
            // Restores the closed-state arrow before hiding the popup.
            Drawable drawable = getResources().getDrawable(R.drawable.xmly_more_tab_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvSelectCollection.setCompoundDrawables(null, null, drawable, null);
            isOpenCollection = false;
            mPopWindow.dismiss();
        }
    }

    /**
     * indexs is the comma-separated list of chapter indices built by the download button. The
     * response can carry a list of chapters that are ready to download and a coin amount that is
     * still owed. Both are handled, so one response can start downloads and also lead to payment.
     */
    private void requestVoiceConfirmation(final String indexs) {

        if (loadingView != null) {
            loadingView.setState(LoadingView.STATE_CODE_LOADING);
        }
        BatchDownLoadConfirmRequest confirmRequest = new BatchDownLoadConfirmRequest(mBookId, indexs);
        confirmRequest.request(new DefaultHttpListener<ResponseObjects.BatchDownLoadConfirmationResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.BatchDownLoadConfirmationResponseObject confirmationResponseObject) {
                if (loadingView != null)
                    loadingView.setState(LoadingView.STATE_CODE_FINISH);
                if (!ResponseObjectUtil.isEmpty(confirmationResponseObject)) {
                    // Only the first result of the response is used.
                    final BatchDownLoadResult batchDownLoadResult = confirmationResponseObject.getResponseObject().get(0);
                    if (batchDownLoadResult != null) {
                        List<VoiceConfirmationBean> list = batchDownLoadResult.getDownList();

                        if (list != null && list.size() > 0) {
                            // The shared onBatTaskListener drives the loading view during the
                            // batch download.
                            VoiceBusiness.batchDownloadVoice(BatchDownloadActivity.this, list, onBatTaskListener);
                        }
                        if (!TextUtils.isEmpty(batchDownLoadResult.getNeedCoin())) {

                            // The auto-pay setting for this book is read from the local database.
                            AutoPay autoPay = DbBusiness.getInstance().getAutoPay(mBookId);
                            if (autoPay != null && autoPay.getAutoPay() && loadingView != null) {
                                // With auto-pay on, the batch is paid directly. On success, a
                                // BuySucessEvent is posted for this book and the activity closes.
                                // A payment error changes nothing here.
                                VoiceBusiness.requestBatchPay(BatchDownloadActivity.this, indexs, mBookId, new DefaultHttpListener<ResponseObjects.VoiceBatchPayResponseObject>() {
                                    @Override
                                    public void onResponse(ResponseObjects.VoiceBatchPayResponseObject voiceBatchPayResponseObject) {
                                        EventBus.getDefault().post(new BuySucessEvent(mBookId, indexs, batchDownLoadResult.getBookPayType()));
                                        finish();
                                    }

                                    @Override
                                    public void onError(ResponseThrowable throwable) {
                                    }
                                }, onBatTaskListener);
                            } else {
                                // Without auto-pay, the pay dialog takes the confirmation result
                                // and the chosen indices.
                                BatchPayTipDialog.showDialog(BatchDownloadActivity.this, batchDownLoadResult, indexs, mBookId);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                if (loadingView != null) {
                    loadingView.setState(LoadingView.STATE_CODE_FINISH);
                }
                // A failed confirmation only clears the loading state and shows the server error;
                // the chapter selection is kept.
                showServerErrorMessage(BatchDownloadActivity.this, throwable);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_collection:
                UmengEvent.onEvent(this, ActionEvent.BATCH_SELECTION);
                //已展开则关闭，否则展开
                if (!isOpenCollection) {
                    isOpenCollection = true;
                    showPopupWindow();
                } else {
                    isOpenCollection = false;
                    dismissPopupWindow();
                }
                break;
            // Clicks on a range in the popup grid arrive here, with the range's zero-based
            // position as the view tag.
            case R.id.tv_collection_name:

                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int index = (int) tag;
                    recyclerView.setNoMore(false);
                    // Range i is loaded as catalog page i + 1. setNoMore(false) above re-enables
                    // load-more before the refresh reloads the list.
                    pageIndex = index + 1;
                    requestCateLog(true);
                    tvCollectionCount.setText(getString(R.string.collection_count, String.valueOf(mRecordCount)));
                    tvSelectCollection.setText(getString(R.string.select_collection, dataList.get(index)));
                    collectionAdapter.setCurrentPostion(index);
                    collectionAdapter.notifyDataSetChanged();
                    refreshUi(false);
                    dismissPopupWindow();
                }
                break;

            case R.id.tv_select_all: //全选
                // The displayed label serves as the selection state: only the exact "select all"
                // text selects everything, and any other text deselects.
                if (TextUtils.equals(tvSelectAll.getText(), getString(R.string.select_all))) {
                    UmengEvent.onEvent(this, ActionEvent.BATCH_ALL_SELECT);
                    batchDownloadAdapter.selectAll();
                } else {
                    batchDownloadAdapter.deselectAll();
                }
                break;

            case R.id.tv_download_now: //立即下载
                UmengEvent.onEvent(this, ActionEvent.BATCH_IMMEDIATELY_DOWNLOAD);

                List<CataLogBean.ItemsBean> checkedList = batchDownloadAdapter.getmCheckedCateLogList();
                if (checkedList == null || checkedList.size() <= 0) {
                    Toast.makeText(this, getString(R.string.please_content), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    StringBuilder sb = new StringBuilder();
                    // Joins the checked items' indices in checked-list order, for example
                    // "3,7,12".
                    for (int i = 0; i < checkedList.size(); i++) {
                        if (i != 0) {
                            sb.append(",");
                        }
                        sb.append(checkedList.get(i).getIndex());
                    }

                    boolean noWifiControl = SettingsPresenter.getNoWifiControl(VoiceApp.mCtx);
                    // On a mobile network with the no-Wi-Fi setting off, the request waits for the
                    // user to accept the tips dialog. If the activity is finishing, the request is
                    // sent at once instead.
                    if (Utility.isMobileNet(VoiceApp.mCtx) && !noWifiControl && !isFinishing()) {
                        final String indexs = sb.toString();
                        new DownloadTipsDialog(this, new DownloadTipsDialog.OnDownLoadListener() {
                            @Override
                            public void download() {
                                requestVoiceConfirmation(indexs);
                            }
                        }).show();
                    } else {
                        requestVoiceConfirmation(sb.toString());
                    }
                }
                break;
            case R.id.common_back:
                finish();
                break;
            case R.id.tv_downloading:
                UmengEvent.onEvent(this, ActionEvent.BATCH_DOWNLOADING);
                Intent intent = new Intent(this, DownloadManagerActivity.class);
                // Opens the download manager at position 1.
                intent.putExtra("currentPosition", 1);
                startActivity(intent);
                break;
        }
    }

    /**
     * Batch download callbacks are posted to the UI thread before the loading view is changed.
     * They show the loading view when a batch starts and clear it when the batch finishes.
     */
    BatTaskListener onBatTaskListener = new BatTaskListener() {
        @Override
        public void onStart() {
            RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null)
                        loadingView.setState(LoadingView.STATE_CODE_LOADING);
                }
            });

        }

        @Override
        public void onFinish() {
            RunOnUiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null)
                        loadingView.setState(LoadingView.STATE_CODE_FINISH);
                }
            });
        }

        @Override
        public void onError(Throwable ex) {

        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddVoiceDownloadEvent(AddVoiceDownloadEvent event) {
        if (batchDownloadAdapter != null) {
            List<CataLogBean.ItemsBean> checkedList = batchDownloadAdapter.getmCheckedCateLogList();

            if (checkedList != null && checkedList.size() > 0) {
                for (int i = 0; i < checkedList.size(); i++) {
                    CataLogBean.ItemsBean itemsBean = checkedList.get(i);
                    if (TextUtils.equals(itemsBean.getLicense(), "0")) {
                        checkedList.remove(i);
                        i--;
                    }
                }
            }
            batchDownloadAdapter.notifyDataSetChanged();
            refreshUi(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuySucessEvent(BuySucessEvent event) {
        if (event != null && TextUtils.equals(event.bookId, mBookId)) {
            batchDownloadAdapter.buySucessRefreshUi(event.bookPayType);
            refreshUi(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering here ends event delivery that was started in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
