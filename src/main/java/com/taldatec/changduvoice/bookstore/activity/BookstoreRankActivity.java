/*
 * Shows a ranking list of cards for a place id taken from the launching Intent. onCreate reads the
 * id, sets up the title, loading view and list, and then calls request. Pull-to-refresh and the
 * loading view's retry both call request again. Each non-empty reply replaces the adapter's cards.
 * Nothing is cached, so the page shows only the loading view until the first reply arrives.
 */
package com.taldatec.changduvoice.bookstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.bookstore.request.BookstoreRankRequest;
import com.taldatec.changduvoice.card.CardsAdapter;
import com.taldatec.changduvoice.card.bean.CardListData;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;

/**
 * 书城排行榜页面
 */

public class BookstoreRankActivity extends BaseActivity implements View.OnClickListener {


    private Context mContext;
    private LoadingView mLoadingView;
    private XRecyclerView recyclerView;
    private CardsAdapter adapter;
    private int mPlaceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookstore_rank_main_layout);
        handleIntent(getIntent());
        initView();
        initListener();
        request();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Defaults to 0 when the extra is absent.
            mPlaceId = intent.getIntExtra("PLACEID",0);
        }
    }

    private void initListener() {
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                // Put back into loading so that onResponse finishes it when the reply arrives.
                mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
                request();
            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                request();
            }

            // Left empty because loading more is switched off in initView.
            @Override
            public void onLoadMore() {
            }
        });
    }

    private void initView() {
        mContext = this;
        CommonTitleBar.setTitle(this, R.string.radio_rank, true, false);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        // Only pull-to-refresh is used; there is no paging.
        recyclerView.setLoadingMoreEnabled(false);
        adapter = new CardsAdapter(mContext);
        recyclerView.setAdapter(adapter);
    }

    private void request() {
        new BookstoreRankRequest(mPlaceId).request(new DefaultHttpListener<ResponseObjects.HomeResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.HomeResponseObject object) {
                // Only finished if it is still loading, so a pull-to-refresh leaves it alone.
                if (mLoadingView.isLoading()) {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                }
                if (!ResponseObjectUtil.isEmpty(object)) {
                    // Only the first list in the response is used.
                    ArrayList<CardListData> rankListDatas = object.getResponseObject().get(0);
                    // A null or empty list shows the empty state and leaves any earlier cards in
                    // the adapter unchanged.
                    if (rankListDatas != null && rankListDatas.size() > 0) {
                        adapter.setCardListDatas(rankListDatas);
                    } else {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                }
                // Called in every outcome so the pull-to-refresh spinner stops.
                recyclerView.refreshComplete();
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // Without any cards, the error view with retry covers the page; if cards are
                // already shown, they stay and only an error message appears.
                if (adapter.getItemCount() == 0) {
                    mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    showAllErrorMessage(mContext, throwable);
                }
                recyclerView.refreshComplete();
            }
        });
    }



    @Override
    public void onClick(View v) {
        v.getId();
    }

}
