/*
 * Shows an album's chapter catalogue as a paged list with load-more, plus a popup grid for jumping
 * to a page range and a toggle between forward and reverse order. initData starts it: it stores
 * the album, resets to page one, fetches that page and builds the popup from the album's record
 * and page counts. The page index pi is the shared state: forward loading moves it up, reverse
 * loading moves it down, a failed fetch moves it back, and picking a range sets it before the
 * adapter is reloaded. Buy events from EventBus for the same book refresh the adapter;
 * registration starts in init and ends in onDestroy.
 */
package com.taldatec.changduvoice.album.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.BuySucessEvent;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.album.adapter.AlbumDetailAdapter;
import com.taldatec.changduvoice.album.adapter.CollectionAdapter;
import com.taldatec.changduvoice.album.bean.AlbumDetailBean;
import com.taldatec.changduvoice.detail.bean.CataLogBean;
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
 * 目录界面
 */
public class CatelogFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Order codes kept in mSortType and passed to the adapter with each page; SORTS walks pages
     * upward, REVERSE walks them downward.
     */
    public static final int SORTS = 1;
    public static final int REVERSE = 2;


    private LinearLayout llChapter;
    private TextView tvCollectionCount, tvSelectCollection, tvSort;
    /**
     * Labels for the page-range popup, one per page, cleared and rebuilt each time initPopupWindow
     * runs.
     */
    private List<String> dataList = new ArrayList<>();
    /**
     * One-based index of the catalogue page last requested; every CataLogRequest is built from
     * this value.
     */
    private int pi = 1;
    private Activity mActivity;
    private PopupWindow mPopWindow;
    private GridView gridView;
    private CollectionAdapter collectionAdapter;
    private AlbumDetailAdapter albumDetailAdapter;
    private XRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Page count last parsed from a response in forward order, compared with pi to detect the
     * final page.
     */
    private int pageCount;
    @SuppressWarnings("FieldCanBeLocal")
    private LoadingView mLoadingView;
    private AlbumDetailBean mAlbumDetailBean;
    private String mBookId;
    private int mSortType = SORTS;
    /**
     * Tracks whether the range popup is showing so the select button can toggle it;
     * dismissPopupWindow clears it on every close.
     */
    private boolean isOpenCollection = false;


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_catelog;
    }

    @Override
    public void init(View view) {
        // Registers for buy events; the matching unregister is in onDestroy, and the two must stay
        // paired or the fragment remains registered after it is destroyed.
        EventBus.getDefault().register(this);
        mActivity = getActivity();
        recyclerView = (XRecyclerView) mContentView.findViewById(R.id.recycler_view);
        // Pull-to-refresh is off, so onRefresh below is never needed; only load-more at the bottom
        // drives paging.
        recyclerView.setPullRefreshEnabled(false);
        albumDetailAdapter = new AlbumDetailAdapter(mActivity);
        linearLayoutManager = new CustomLinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(albumDetailAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        llChapter = (LinearLayout) mContentView.findViewById(R.id.ll_chapter);
        tvCollectionCount = (TextView) mContentView.findViewById(R.id.tv_collection_count);
        tvSelectCollection = (TextView) mContentView.findViewById(R.id.tv_select_collection);
        tvSort = (TextView) mContentView.findViewById(R.id.tv_sort);
        initListener();
    }

    private void initListener() {
        tvSelectCollection.setOnClickListener(this);
        tvSort.setOnClickListener(this);
        //上拉加载
        recyclerView.setLoadingMoreProgressStyle(3);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Load-more follows the current order: forward fetches the next higher page,
                // reverse the next lower one.
                if (mSortType == SORTS) {
                    sortRequestCateLog(false);
                } else {
                    reverseRequestCateLog(false);
                }
            }
        });

    }


    /**
     * Entry point once album detail arrives; a null bean leaves the fragment untouched. It resets
     * pi to 1 and loads that page with isInit true, so the adapter is filled rather than appended
     * to, then builds the range popup.
     */
    public void initData(AlbumDetailBean detailBean, int itemLength, LoadingView loadingView) {
        if (detailBean != null) {
            // Shows RecordCount through the collection_count2 format string.
            tvCollectionCount.setText(mActivity.getString(R.string.collection_count2, String.valueOf(detailBean.getRecordCount())));
            albumDetailAdapter.initData(detailBean.getBookId(), itemLength, loadingView);
            albumDetailAdapter.setmAlbumDetailBean(detailBean);
            mAlbumDetailBean = detailBean;
            mBookId = detailBean.getBookId();
            mLoadingView = loadingView;
            pi = 1;
            sortRequestCateLog(true);
            initPopupWindow();
        }
    }


    /**
     * 正序获取数据
     */
    private void sortRequestCateLog(final boolean isInit) {
        // For load-more, pi moves forward before the request so that the next page is asked for;
        // an initial load keeps pi as the caller set it.
        if (!isInit) {
            pi++;
        }
        CataLogRequest cataLogRequest = new CataLogRequest(mBookId, pi);
        cataLogRequest.request(new DefaultHttpListener<ResponseObjects.CataLogResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.CataLogResponseObject responseObject) {
                recyclerView.loadMoreComplete();
                // An empty response undoes that step so the next load-more retries the same page;
                // on an initial load pi was never moved.
                if (ResponseObjectUtil.isEmpty(responseObject)) {
                    if (!isInit) {
                        pi--;
                    }
                    return;
                }
                // Only the first element of the response list is used.
                CataLogBean cataLogBean = responseObject.getResponseObject().get(0);
                // A page with no items ends paging by turning load-more off.
                if (cataLogBean.getItems() == null || cataLogBean.getItems().size() == 0) {
                    recyclerView.setLoadingMoreEnabled(false);
                    return;
                }
                // An initial load replaces the adapter contents with addAll, a load-more appends
                // with addMore, and both pass mSortType.
                if (isInit) {
                    albumDetailAdapter.addAll(cataLogBean, mSortType);
                } else {
                    albumDetailAdapter.addMore(cataLogBean, mSortType);
                }
                recyclerView.loadMoreComplete();
                if (mSortType == REVERSE) {
                    if (pi == 1) {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    try {
                        // Paging stops once pi equals the parsed page count, e.g. PageCount "5"
                        // with pi 5; if PageCount is not a number, the exception is printed and
                        // load-more stays on.
                        pageCount = Integer.parseInt(cataLogBean.getPageCount());
                        if (pageCount == pi) {
                            recyclerView.setNoMore(true);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(ResponseThrowable error) {
                // Undoes the step taken before a failed load-more so the same page is asked for
                // next time.
                if (!isInit) {
                    pi--;
                }
                recyclerView.loadMoreComplete();
            }
        });


    }

    /**
     * 倒序获取数据
     */
    private void reverseRequestCateLog(final boolean isInit) {
        // In reverse order load-more steps pi down toward page one.
        if (!isInit) {
            pi--;
        }
        CataLogRequest cataLogRequest = new CataLogRequest(mBookId, pi);
        cataLogRequest.request(new DefaultHttpListener<ResponseObjects.CataLogResponseObject>() {
            @SuppressWarnings("TryWithIdenticalCatches")
            @Override
            public void onResponse(ResponseObjects.CataLogResponseObject responseObject) {
                recyclerView.loadMoreComplete();
                if (ResponseObjectUtil.isEmpty(responseObject)) {
                    return;
                }
                CataLogBean cataLogBean = responseObject.getResponseObject().get(0);
                if (cataLogBean.getItems() == null || cataLogBean.getItems().size() == 0) {
                    recyclerView.setLoadingMoreEnabled(false);
                    return;
                }
                if (isInit) {
                    albumDetailAdapter.addAll(cataLogBean, mSortType);
                } else {
                    albumDetailAdapter.addMore(cataLogBean, mSortType);
                }
                recyclerView.loadMoreComplete();
                // Reaching page one in reverse leaves no earlier page, so no-more is set; starting
                // at page 3, two load-mores fetch pages 2 and 1, then stop.
                if (mSortType == REVERSE) {
                    if (pi == 1) {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    try {
                        pageCount = Integer.parseInt(cataLogBean.getPageCount());
                        if (pageCount == pi) {
                            recyclerView.setNoMore(true);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(ResponseThrowable error) {
                // Restores the page that was stepped down from when a reverse load-more fails.
                if (!isInit) {
                    pi++;
                }
                recyclerView.loadMoreComplete();
            }
        });

    }

    /**
     * section选择更新数据
     */
    public void collection(int position) {
        // Clears the end state left by the previous range, since the new range may have more pages
        // to load.
        recyclerView.setNoMore(false);
        recyclerView.setLoadingMoreEnabled(true);
        // Grid positions start at 0 and pages at 1, so position 2 loads page 3; isInit is true, so
        // pi is not moved again and the list is replaced.
        pi = position + 1;
        if (mSortType == SORTS) {
            sortRequestCateLog(true);
        } else {
            reverseRequestCateLog(true);
        }
    }

    /**
     * 正序，倒序的触发现实
     */
    public void sort(int type) {
        // Switching order reloads the list at the current pi with isInit true, after resetting the
        // end-of-list state.
        mSortType = type;
        recyclerView.setNoMore(false);
        recyclerView.setLoadingMoreEnabled(true);
        if (mSortType == SORTS) {
            sortRequestCateLog(true);
        } else {
            reverseRequestCateLog(true);
        }
    }


    /**
     * 免费试听
     */
    public void freeAuditions() {
        if (albumDetailAdapter != null) {
            albumDetailAdapter.freeAuditions();
        }
    }

    /**
     * 整本购买
     */
    public void wholeBuy() {
        if (albumDetailAdapter != null) {
            albumDetailAdapter.wholeBuy();
        }
    }


    /**
     * 初始化popupWindow
     */
    private void initPopupWindow() {
        // Needs both the album and the activity; without them no popup is built, and
        // showPopupWindow then does nothing.
        if (mAlbumDetailBean == null || mActivity == null) {
            return;
        }
        int recordCount = mAlbumDetailBean.getRecordCount();
        int pageSize = mAlbumDetailBean.getPageSize();
        // Ceiling division: 45 records at 20 per page gives (45 + 19) / 20 = 3 pages, labelled
        // 1~20, 21~40 and 41~45, the last label ending at recordCount instead of at a full page.
        int pageCount = (recordCount + pageSize - 1) / pageSize;
        dataList.clear();
        int num = 1;
        for (int i = 1; i <= pageCount; i++) {
            String data;
            if (i == pageCount) {
                data = String.valueOf(num) + "~" + String.valueOf(recordCount);
            } else {
                data = String.valueOf(num) + "~" + String.valueOf(pageSize * (i));
            }
            num += pageSize;
            dataList.add(data);
        }
        View mPopContentView = mActivity.getLayoutInflater().inflate(R.layout.popuwindow_collection, null);
        mPopWindow = new PopupWindow(mPopContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(mPopContentView);
        gridView = (GridView) mPopContentView.findViewById(R.id.grid_view);
        collectionAdapter = new CollectionAdapter(mActivity, this, dataList);
        gridView.setAdapter(collectionAdapter);
        mPopContentView.measure(0, 0);
        // The background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it, which then runs the dismiss listener below.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        // Every dismissal, including an outside touch, goes through dismissPopupWindow so
        // isOpenCollection is reset and the select button's toggle stays in step.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopupWindow();
            }
        });
        // Tapping the gray area of the popup closes it as well.
        mPopContentView.findViewById(R.id.gray_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
    }

    /**
     * 显示popupwindow
     */
    private void showPopupWindow() {
        if (mPopWindow != null) {
            isOpenCollection = true;
            // Sizes the popup to fill from the bottom of the chapter bar to the bottom of the
            // loading view's parent: with the parent at screen y 0 and 1800 tall, and the bar at y
            // 600 and 100 tall, the height is 1800 + 0 - 600 - 100 = 1100. Without a loading view
            // the popup keeps its wrap-content height.
            if (mLoadingView != null && llChapter != null) {
                int[] location = new int[2];
                llChapter.getLocationOnScreen(location);
                ViewParent viewParent = mLoadingView.getParent();
                if (viewParent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) viewParent;
                    int[] parentLocation = new int[2];
                    viewGroup.getLocationOnScreen(parentLocation);
                    mPopWindow.setHeight((viewGroup.getHeight() + parentLocation[1]) - location[1] - llChapter.getHeight());
                }
            }
            // Opens the popup directly below the chapter bar.
            mPopWindow.showAsDropDown(llChapter);
        }
    }

    /**
     * dismiss popupWindow
     */
    private void dismissPopupWindow() {
        if (mPopWindow != null) {
            isOpenCollection = false;
            mPopWindow.dismiss();
        }
    }


    /**
     * 购买成功后刷新UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuySucessEvent(BuySucessEvent buySucessEvent) {
        // Events for other books are ignored; for this book the adapter refreshes the bought
        // chapter indexes.
        if (buySucessEvent != null && TextUtils.equals(buySucessEvent.bookId, mBookId)) {
            if (albumDetailAdapter != null) {
                albumDetailAdapter.buySucessRefreshUi(buySucessEvent.getIndexList(), buySucessEvent.bookPayType);
            }
            // Pay type 2 marks the whole album as bought, and the updated bean is handed back to
            // the adapter.
            if (buySucessEvent.bookPayType == 2) {
                mAlbumDetailBean.setFullBuy(true);
                albumDetailAdapter.setmAlbumDetailBean(mAlbumDetailBean);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_collection://选集
                UmengEvent.onEvent(mActivity, ActionEvent.ALBUM_DETAIL_SELECTION);
                if (isOpenCollection) {
                    dismissPopupWindow();
                } else {
                    showPopupWindow();
                }
                break;
            case R.id.tv_sort://正序倒序
                if (mActivity != null) {
                    // The button's current label serves as the order state: if it reads
                    // album_reserse, the list switches to reverse and the label and icon flip to
                    // the forward option, and the reverse happens otherwise.
                    if (TextUtils.equals(tvSort.getText(), mActivity.getString(R.string.album_reserse))) {
                        UmengEvent.onEvent(mActivity, ActionEvent.ALBUM_DETAIL_REVERSE);
                        sort(REVERSE);
                        tvSort.setText(mActivity.getString(R.string.album_sorts));
                        Drawable sortTop = mActivity.getResources().getDrawable(R.drawable.icon_alubm_sort);
                        // setCompoundDrawables draws nothing without bounds, so they are set to
                        // the drawable's minimum size.
                        sortTop.setBounds(0, 0, sortTop.getMinimumWidth(), sortTop.getMinimumHeight());
                        tvSort.setCompoundDrawables(sortTop, null, null, null);

                    } else {
                        UmengEvent.onEvent(mActivity, ActionEvent.ALBUM_DETAIL_SORTS);
                        sort(SORTS);
                        tvSort.setText(mActivity.getString(R.string.album_reserse));
                        Drawable sortTop = mActivity.getResources().getDrawable(R.drawable.icon_album_reverse);
                        sortTop.setBounds(0, 0, sortTop.getMinimumWidth(), sortTop.getMinimumHeight());
                        tvSort.setCompoundDrawables(sortTop, null, null, null);

                    }
                }
                break;
            // Views with this id carry their grid position as an Integer tag; such a click loads
            // that page, marks the cell as current and closes the popup, and any other tag is
            // ignored.
            case R.id.tv_collection_name:
                Object object = v.getTag();
                if (object instanceof Integer) {
                    int position = (int) object;
                    collection(position);
                    collectionAdapter.setCurrentPostion(position);
                    collectionAdapter.notifyDataSetChanged();
                    dismissPopupWindow();
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
