/*
 * Rank home screen that fetches a list of cards with RankRequest and gives them to a CardsAdapter
 * inside an XRecyclerView that allows pull-to-refresh but not load-more. One request() serves the
 * first load, the retry button and pull-to-refresh. Its callbacks therefore look at the
 * LoadingView and the adapter's item count to choose between a full-screen state and keeping the
 * current list. Both callbacks end with refreshComplete to close the refresh header.
 */
package com.taldatec.changduvoice.rank;

import android.content.Context;
import android.view.View;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.CardsAdapter;
import com.taldatec.changduvoice.card.bean.CardListData;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.rank.request.RankRequest;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;

public class RankFragment extends BaseFragment implements View.OnClickListener {
    private LoadingView mLoadingView;
    private XRecyclerView recyclerView;
    private CardsAdapter adapter;
    private Context mContext;

    @Override
    public void init(View mContentView) {
        initView();
        initListener();
        request();
    }

    private void initView() {
        mContext = getActivity();
        mLoadingView = (LoadingView) mContentView.findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) mContentView.findViewById(R.id.recyclerview);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());
        // 1 is the vertical orientation constant of LinearLayoutManager.
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        recyclerView.setLoadingMoreEnabled(false);

        adapter = new CardsAdapter(mContext);
        recyclerView.setAdapter(adapter);
    }

    private void initListener() {
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                // Retry sets the loading state itself; request() never does, so a pull-to-refresh
                // leaves the LoadingView as it is.
                mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
                request();
            }
        });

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
        new RankRequest().request(new DefaultHttpListener<ResponseObjects.HomeResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.HomeResponseObject responseObject) {
                // FINISH is set only while the view is loading, so a successful refresh leaves any
                // other state unchanged.
                if (mLoadingView.isLoading()) {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                }
                // A null or empty response changes nothing on screen apart from stopping the
                // refresh header.
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    // The response's first element is itself the list of cards.
                    ArrayList<CardListData> cardList = responseObject.getResponseObject().get(0);
                    if (cardList != null && cardList.size() > 0) {
                        adapter.setCardListDatas(cardList);
                    } else {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                }
                recyclerView.refreshComplete();
            }


            @Override
            public void onError(ResponseThrowable error) {
                // Example: a first load that fails with no cards shown gives the network-error
                // screen, while a refresh that fails with cards present keeps the list and shows
                // the error message instead.
                if (adapter.getItemCount() == 0) {
                    mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    showAllErrorMessage(getActivity(), error);
                }
                recyclerView.refreshComplete();
            }

        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.rank_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
