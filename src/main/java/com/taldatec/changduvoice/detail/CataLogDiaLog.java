/*
 * Shows a book's chapter list in a half-screen dialog at the bottom of the screen, filled either
 * from local download records or page by page from CataLogRequest into CataLogAdapter. onCreate
 * builds the views, then either copies the download records or fetches defaultPageIndex. After
 * that, XRecyclerView's pull-down and load-more callbacks fetch the neighbouring pages, moving
 * firstPageIndex or lastPageIndex before each request and undoing the move on error.
 * setFromDownload and setChapterPageIndex take effect only when called before the dialog is first
 * shown, because onCreate reads them once. While attached, the dialog listens on EventBus for
 * purchases of this book and passes them to the adapter.
 */
package com.taldatec.changduvoice.detail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.db.CommonDbBusiness;
import com.solrovia.commonlib.db.voice.VoiceDownloadRecord;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.BuySucessEvent;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.voice.VoiceData;
import com.solrovia.commonlib.voice.VoiceManager;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.detail.bean.CataLogBean;
import com.taldatec.changduvoice.detail.bean.DetailBean;
import com.taldatec.changduvoice.detail.request.CataLogRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom sheet listing a book's chapters page by page. The loaded pages always form one run from
 * firstPageIndex to lastPageIndex: pull-down adds the page before firstPageIndex at the top, and load-more adds the page
 * after lastPageIndex at the bottom. When mFromDownload is set, it lists downloaded chapters from local
 * records instead and requests no pages.
 */
public class CataLogDiaLog extends Dialog implements
        View.OnClickListener {

    private Activity mActivity;
    private CataLogAdapter cataLogAdapter;
    private XRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private TextView tvClose;

    private String bookId;
    private int mPlaceId;
    /**
     * Highest page loaded so far; requestMoreCataLog fetches lastPageIndex + 1.
     */
    private int lastPageIndex = 0;
    /**
     * Lowest page loaded so far; requestPrePageCataLog fetches firstPageIndex - 1, and a value
     * below 1 ends pull-down loading.
     */
    private int firstPageIndex = 0;
    /**
     * Read once in onCreate, so it must be set before the dialog is shown.
     */
    private boolean mFromDownload;
    /**
     * Supplies the chapterIndex used to scroll the first page to the current chapter; it may
     * arrive before or after onCreate.
     */
    private DetailBean mDetailBean;

    //首次加载的页码，用于定位章节
    private int defaultPageIndex = 1;

    /**
     * placeId is passed unchanged to CataLogAdapter.
     */
    public CataLogDiaLog(Activity activity, String bookId, int placeId) {
        super(activity, R.style.cataLogDialog);
        mActivity = activity;
        this.bookId = bookId;
        this.mPlaceId = placeId;
    }

    public void setFromDownload(boolean fromDownload) {
        this.mFromDownload = fromDownload;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_look_catalog);

        // Window placement and animation are set before the views are built.
        setViewLocation();
        setCanceledOnTouchOutside(true);

        initView();
        initListener();
        if (mFromDownload) {
            List<VoiceDownloadRecord> lists = CommonDbBusiness.getInstance()
                    .getBookDownloadRecord(bookId).getVoiceDownloadedList();
            List<CataLogBean.ItemsBean> cataList = new ArrayList<>();
            for (VoiceDownloadRecord record : lists) {
                CataLogBean.ItemsBean bean = new CataLogBean.ItemsBean();
                bean.setName(record.getVoice_name());
                bean.setIndex(record.getVoice_index());
                // Downloaded chapters get license "0" and no request is made. Pull-down was
                // enabled in initView, so both loaders are switched off below; otherwise the
                // listener could fetch network pages into this list.
                bean.setLicense("0");
                cataList.add(bean);
            }
            cataLogAdapter.setCataLogList(cataList);
            recyclerView.setPullRefreshEnabled(false);
            recyclerView.setLoadingMoreEnabled(false);
        } else {
            requestDefaultPageCataLog();
        }
    }

    private void initView() {
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // Fixed at half the screen height; the window itself wraps its content, so the list height
        // sets the sheet height.
        params.height = ScreenUtil.getScreenHeight(mActivity) / 2;
        recyclerView.setLayoutParams(params);

        cataLogAdapter = new CataLogAdapter(mActivity, bookId, mPlaceId);

        // Applies a DetailBean given through setDetailData before onCreate; later calls reach the
        // adapter directly.
        if (mDetailBean != null) {
            cataLogAdapter.setDetailData(mDetailBean);
        }

        linearLayoutManager = new CustomLinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(cataLogAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        tvClose = (TextView) findViewById(R.id.tv_close);

        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(3);
        // Pull-down loads the previous page and scrolling to the end loads the next one, both into
        // the same adapter.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                requestPrePageCataLog();
            }

            @Override
            public void onLoadMore() {
                requestMoreCataLog();
            }
        });

    }

    private void initListener() {
        tvClose.setOnClickListener(this);
    }

    /**
     * Adds the page before firstPageIndex at the top. The decrement comes before the request, so firstPageIndex
     * already names the page being fetched.
     */
    private void requestPrePageCataLog() {
        firstPageIndex--;
        CataLogRequest cataLogRequest = new CataLogRequest(bookId, firstPageIndex);
        cataLogRequest.request(new DefaultHttpListener<ResponseObjects.CataLogResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.CataLogResponseObject responseObject) {
                recyclerView.refreshComplete();
                // Once the index drops below 1 there is no earlier page, so the response for page
                // 0 is dropped, pull-down is disabled and firstPageIndex stays at 0. With
                // defaultPageIndex 3, pulls fetch page 2, then page 1, and the third pull ends
                // here.
                if (firstPageIndex < 1) {
                    recyclerView.setPullRefreshEnabled(false);
                    return;
                }

                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    ArrayList<CataLogBean> resList = responseObject.getResponseObject();
                    CataLogBean bean = resList.get(0);
                    // An empty page adds nothing, but firstPageIndex stays decremented, so the
                    // next pull asks for the page below it.
                    if (bean.getItems() == null || bean.getItems().size() == 0) {
                        return;
                    }
                    // The count of prepended rows is the new position of the row that was on top,
                    // so scrolling there keeps the view in place: with 20 rows added, the old
                    // first row moves to position 20.
                    int position = bean.getItems().size();
                    cataLogAdapter.addFirstCatalogList(bean);
                    //滑到原位置
                    recyclerView.scrollToPositionPage(position);
                }
            }

            @Override
            public void onError(ResponseThrowable e) {
                // Undoes the decrement so the next pull retries the same page.
                firstPageIndex++;
                recyclerView.refreshComplete();
            }
        });
    }

    private void requestDefaultPageCataLog() {
        // Both ends start at the chapter's page, so the loaded run is that single page until the
        // user pulls or scrolls.
        firstPageIndex = defaultPageIndex;
        lastPageIndex = defaultPageIndex;
        CataLogRequest cataLogRequest = new CataLogRequest(bookId, defaultPageIndex);
        cataLogRequest.request(new DefaultHttpListener<ResponseObjects.CataLogResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.CataLogResponseObject responseObject) {
                // Resets the list's loading state, even on this first load.
                recyclerView.loadMoreComplete();

                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    ArrayList<CataLogBean> resList = responseObject.getResponseObject();
                    final CataLogBean bean = resList.get(0);

                    // An empty first page turns off load-more and leaves the list empty.
                    if (bean.getItems() == null || bean.getItems().size() == 0) {
                        recyclerView.setLoadingMoreEnabled(false); //禁止上拉加载更多
                        return;
                    }
                    cataLogAdapter.addCatalogList(bean);

                    try {
                        // When lastPageIndex equals pageCount, the last page is reached and the list switches
                        // to its no-more state. A pageCount that is not a number only skips this
                        // check.
                        if (Integer.parseInt(bean.getPageCount()) == CataLogDiaLog.this.lastPageIndex) {
                            recyclerView.setNoMore(true, lastPageIndex == 1);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Posted so the scroll runs after the list has taken in the new rows. This
                    // page is the first one added, so an item's index within the page is also its
                    // list position: if chapterIndex matches the fifth item, the list scrolls to
                    // 4. mDetailBean is read only when this runs, so a DetailBean set after the
                    // request still counts.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bean.getItems() == null || bean.getItems().size() == 0 || mDetailBean == null ||
                                    TextUtils.isEmpty(mDetailBean.getChapterIndex())) {
                                return;
                            }
                            String chapterIndex = mDetailBean.getChapterIndex();
                            for (int i = 0; i < bean.getItems().size(); i++) {
                                if (chapterIndex.equals(bean.getItems().get(i).getIndex())) {
                                    recyclerView.scrollToPositionPage(i);
                                    break;
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(ResponseThrowable e) {
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * Adds the page after lastPageIndex at the bottom. lastPageIndex is advanced before the request, so it already names
     * the page being fetched.
     */
    private void requestMoreCataLog() {
        lastPageIndex++;
        CataLogRequest cataLogRequest = new CataLogRequest(bookId, lastPageIndex);
        cataLogRequest.request(new DefaultHttpListener<ResponseObjects.CataLogResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.CataLogResponseObject responseObject) {
                recyclerView.loadMoreComplete();

                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    ArrayList<CataLogBean> resList = responseObject.getResponseObject();
                    CataLogBean bean = resList.get(0);
                    // An empty page ends load-more for good, and lastPageIndex keeps its advanced
                    // value.
                    if (bean.getItems() == null || bean.getItems().size() == 0) {
                        recyclerView.setLoadingMoreEnabled(false); //禁止上拉加载更多
                        return;
                    }
                    cataLogAdapter.addCatalogList(bean);

                    try {
                        // The same last-page check as on the first load: with pageCount "5",
                        // fetching page 5 turns on the no-more state.
                        if (Integer.parseInt(bean.getPageCount()) == CataLogDiaLog.this.lastPageIndex) {
                            recyclerView.setNoMore(true, lastPageIndex == 1);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(ResponseThrowable e) {
                // Undoes the increment so the next load-more retries this page.
                lastPageIndex--;
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void setViewLocation() {
        //在底部，宽度撑满
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.cataLogDialogAnimation);  //添加动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = screenHeight;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度充满屏幕
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The changes are made on the window's own attributes object and then applied through
        // onWindowAttributesChanged.
        this.onWindowAttributesChanged(wl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                // Logs the same close event that ClockDiaLog uses, then dismisses.
                UmengEvent.onEvent(mActivity, ActionEvent.LOOK_CATALOG_CLOSE);
                this.dismiss();
                break;
        }
    }

    /**
     * Does nothing before onCreate has built the adapter. If the playing voice belongs to this
     * book, its chapter is marked paid; the whole list is redrawn either way.
     */
    public void refreshCataLog() {
        if (cataLogAdapter != null) {
            VoiceData currentVoice = VoiceManager.getInstance().getCurrentVoiceData();
            if (currentVoice != null && !TextUtils.isEmpty(bookId) && bookId.equals(currentVoice.getBookId())) {
                cataLogAdapter.setLicensePayed(currentVoice.getVoice_index());
            }
            cataLogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts only while the window is attached, so onBuySucessEvent can only fire
        // after onCreate, when cataLogAdapter exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register above, so a dismissed dialog gets no events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuySucessEvent(BuySucessEvent event) {
        // Purchases for other books are ignored, and only bookPayType 2 leads to buyAll.
        if (event != null && !TextUtils.isEmpty(event.bookId) && event.bookId.equals(bookId)) {
            if (event.bookPayType == 2) {
                buyAll();
            }
        }
    }

    /**
     * The adapter is built in onCreate, so outside callers must wait until the dialog has been
     * shown.
     */
    public void buyAll() {
        cataLogAdapter.buyAll();
    }

    /**
     * Keeps the bean for the scroll-to-chapter step and passes it on once the adapter exists.
     */
    public void setDetailData(DetailBean mDetailBean) {
        this.mDetailBean = mDetailBean;
        if (cataLogAdapter != null) {
            cataLogAdapter.setDetailData(this.mDetailBean);
        }
    }

    public void setChapterPageIndex(int chapterPageIndex) {
        // Values of 0 or below are ignored, so the page stays at 1 or its last valid setting. It
        // must be called before show, because the first request reads it in onCreate.
        if (chapterPageIndex > 0) {
            this.defaultPageIndex = chapterPageIndex;
        }
    }
}
