/*
 * Shows the bookstore home as a vertical list of cards from a CardsAdapter. The cards come first
 * from a locally cached copy and then from the network. init sets up the list, loading view and
 * pull-to-refresh, fills the adapter from the DbBusiness cache keyed by this class's name, and
 * then calls request. Each successful response replaces the adapter data and overwrites that
 * cache. Retry and pull-to-refresh both go back through request, which uses the place id given by
 * setPlaceId; it is 0 unless set before init runs.
 */
package com.taldatec.changduvoice.bookstore;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrovia.commonlib.base.BaseMainFragment;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.bookstore.request.BookstoreRequest;
import com.taldatec.changduvoice.card.CardsAdapter;
import com.taldatec.changduvoice.card.bean.CardListData;
import com.taldatec.changduvoice.card.holder.TimeFreeHolder;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城
 */

public class BookstoreFragment extends BaseMainFragment implements View.OnClickListener {
    /**
     * Created lazily and never reset, so every getInstance caller gets the same fragment with
     * whatever state it already holds.
     */
    private static BookstoreFragment mInstance;
    private Context mContext;
    private LoadingView mLoadingView;
    private XRecyclerView recyclerView;
    private CardsAdapter adapter;
    private int mPlaceId;

    public static BookstoreFragment getInstance() {
        if (mInstance == null){
            mInstance = new BookstoreFragment();
        }
        return mInstance;
    }



    @Override
    protected int getLayoutRes() {
        return R.layout.main_fragment;
    }

    @Override
    public void init(View view) {
        mContext = getActivity();
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        initListener();
        mLoadingView = (LoadingView) view.findViewById(R.id.loading_view);
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                // Put back into the loading state before the new request, so onResponse sees
                // isLoading and switches it to finished.
                mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
                request();
            }
        });
        adapter = new CardsAdapter(mContext);
        recyclerView.setAdapter(adapter);
        initRecyclerView();
        // Loading is shown first; if a cached list is found below, it fills the adapter behind the
        // loading view until the request answers.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);

        // 获取DB数据
        List<CardListData> cardListDatas = DbBusiness.getInstance().getArray(BookstoreFragment.class.getName(), CardListData.class);
        // Null means nothing has been cached yet, for example on a first launch; the adapter then
        // stays empty, so a failed request shows the network error state.
        if (cardListDatas != null) {
            setAdapterData(cardListDatas);
        }
        request();
    }

    private void initRecyclerView() {
        recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        // Only pull-to-refresh is used, so onLoadMore below is left empty.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                request();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    private void initListener() {
    }

    private void request() {
        new BookstoreRequest(mPlaceId).request(new DefaultHttpListener<ResponseObjects.HomeResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.HomeResponseObject object) {
                // The loading view is only finished if it is still loading, so a pull-to-refresh
                // over visible cards leaves it alone.
                if (mLoadingView.isLoading()) {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                }
                if (!ResponseObjectUtil.isEmpty(object)) {
                    // Only the first list in the response is used; it replaces the shown cards and
                    // is saved under the same key that init reads, so the next start shows it at
                    // once.
                    ArrayList<CardListData> bookstoreRecommendListDatas = object.getResponseObject().get(0);
                    setAdapterData(bookstoreRecommendListDatas);
                    DbBusiness.getInstance().insertObject(BookstoreFragment.class.getName(), bookstoreRecommendListDatas);
                }
                // Called after both success and error so the refresh spinner always stops.
                recyclerView.refreshComplete();
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // With no cards at all, the full-page error with retry is shown; with cached or
                // earlier cards, they stay visible and only an error message appears.
                if (adapter.getItemCount() == 0) {
                    mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    showAllErrorMessage(getActivity(), throwable);
                }
                recyclerView.refreshComplete();
            }
        });
    }

    public void setAdapterData(List<CardListData> cardListDatas) {
        adapter.setCardListDatas(cardListDatas);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void recovery() {
        if (recyclerView != null && adapter != null) {
            int count = adapter.getItemCount();
            // findViewHolderForAdapterPosition returns null for positions not currently laid out,
            // so recovery is only called on attached TimeFreeHolder rows.
            for (int j = 0; j < count; j++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(j);
                if (holder instanceof TimeFreeHolder) {
                    ((TimeFreeHolder) holder).recovery();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, while the list and adapter are still set.
        recovery();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds every card when the fragment becomes visible again, so bound rows are
            // redrawn from the adapter's current data.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Read by every request, so a change takes effect on the next refresh or retry.
     */
    public void setPlaceId(int placeId) {
        this.mPlaceId = placeId;
    }
}
