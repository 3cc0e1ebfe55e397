/*
 * Shows the home screen's card list in a vertical list with pull-to-refresh. On init it shows
 * cards cached in the local database first, then requests fresh cards from the network. A
 * successful response replaces the adapter's data and is written back under the same cache key, so
 * the next launch starts from the latest list. The retry button and pull-to-refresh both re-run
 * that same request, and both response callbacks end the refresh animation. On destroy, laid-out
 * holders of one card type get a recovery call, and on resume every row is rebound.
 */
package com.taldatec.changduvoice.home;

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

public class HomeFragment extends BaseMainFragment implements View.OnClickListener {
    private static BaseMainFragment mInstance;
    private LoadingView mLoadingView;
    private XRecyclerView recyclerView;
    private CardsAdapter adapter;
    private Context mContext;

    /**
     * Lazily creates one instance kept in a static field, so later calls return that same fragment
     * object.
     */
    public static BaseMainFragment getInstance(){
        if(mInstance == null){
            mInstance = new HomeFragment();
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
        recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        initListener();
        mLoadingView = view.findViewById(R.id.loading_view);
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
                request();
            }
        });
        // The adapter must exist before the cache read and the request below, because
        // setAdapterData passes data straight to it.
        adapter = new CardsAdapter(mContext);
        recyclerView.setAdapter(adapter);
        initRecyclerView();

        // The loading state stays set even when cached cards are shown; only the first response or
        // error moves it on.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        // Cards are cached under the class name of CardListData, the same key onResponse writes
        // to; null means nothing has been stored yet.
        List<CardListData> caches = DbBusiness.getInstance().getArray(CardListData.class.getName(), CardListData.class);
        if (caches != null) {
            setAdapterData(caches);
        }
        request();
    }

    private void initRecyclerView() {
        recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        // Paging is off, so only a pull-to-refresh or the retry button starts a new request.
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

    private void request() {
        new HomeRequest().request(new DefaultHttpListener<ResponseObjects.HomeResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.HomeResponseObject object) {
                // The state is changed only while it is still loading, so later refreshes leave
                // the finished view alone.
                if (mLoadingView.isLoading()) {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                }
                if (!ResponseObjectUtil.isEmpty(object)) {
                    // Only the first list in the response object is used as the card list.
                    ArrayList<CardListData> datas = object.getResponseObject().get(0);
                    setAdapterData(datas);
                    // Saving the fresh list under the key read in init lets the next launch show
                    // it before the network answers.
                    DbBusiness.getInstance().insertObject(CardListData.class.getName(), datas);
                }
                recyclerView.refreshComplete();
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // With no cards shown, the full error state with its retry button appears; if
                // cards are already on screen, whether cached or loaded earlier, they stay and the
                // error is only shown as a message.
                if(adapter.getItemCount() == 0){
                    mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                }else {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    showAllErrorMessage(getActivity(), throwable);
                }
                recyclerView.refreshComplete();
            }

        });
    }

    public void setAdapterData(List<CardListData> datas) {
            adapter.setCardListDatas(datas);
    }

    private void initListener() {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Walks every adapter position, but findViewHolderForAdapterPosition returns null for rows not
     * currently laid out, so only attached TimeFreeHolder rows get recovery().
     */
    private void recovery() {
        if (recyclerView != null && adapter != null) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if(holder instanceof TimeFreeHolder){
                    ((TimeFreeHolder) holder).recovery();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        recovery();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on each resume; the null check covers a resume before init has created
        // the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
