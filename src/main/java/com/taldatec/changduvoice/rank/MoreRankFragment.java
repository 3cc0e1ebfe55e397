/*
 * One paged rank list: it takes a URL and a name from its arguments, parses query values from the
 * URL, and sends them with a page number in MoreRequest. The returned items are shown in an
 * XRecyclerView that loads more at the bottom. init runs initData before initView because the
 * adapter needs mRankTypeName, then wires listeners and loads page 1. getData resets to page 1 and
 * drives the LoadingView, while getMoreData moves to the next page and only updates the list
 * footer. Both stop further loading once the server's page count equals mPage.
 */
package com.taldatec.changduvoice.rank;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.categories.bean.MoreResult;
import com.taldatec.changduvoice.categories.request.MoreRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.rank.adapter.MoreRankAdapter;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;
import com.taldatec.net.utils.UrlParse;

import java.util.ArrayList;

public class MoreRankFragment extends BaseFragment implements View.OnClickListener {
    public static final String RANK_TYPE_URL = "rankTypeUrl";
    public static final String RANK_TYPE_NAME = "rankTypeName";
    private LoadingView loadingView;
    private XRecyclerView recyclerView;
    private MoreRankAdapter rankAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Page most recently requested, counted from 1. getData resets it, and getMoreData raises it
     * before sending and lowers it on error, so the next load-more asks for the same page again.
     */
    private int mPage = 1;
    private String type;
    private String id;
    private int placeId;
    private int rankType;
    private int rankClass;
    private String mRankTypeName;
    private Context mContext;

    @Override
    public void init(View mContentView) {
        mContext = getContext();
        initData();
        initView();
        initListener();
        getData();

    }

    private void initData() {
        // These arguments come from the Bundle that MoreRankActivity builds for each tab.
        String rankTypeUrl = getArguments().getString(RANK_TYPE_URL);
        mRankTypeName = getArguments().getString(RANK_TYPE_NAME);
        UrlParse urlParse = new UrlParse();
        urlParse.initUrl(rankTypeUrl);
        type = urlParse.getValue("type");
        id = urlParse.getValue("id");
        // These three integer lookups pass 0 as the default value.
        placeId = urlParse.getInteger("placeId", 0);
        rankType = urlParse.getInteger("ranktype", 0);
        rankClass = urlParse.getInteger("rankclass", 0);
    }

    private void initView() {
        loadingView = (LoadingView) mContentView.findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) mContentView.findViewById(R.id.recycler_view);
        // Only load-more is used; pull-to-refresh is switched off, which is why onRefresh below is
        // empty.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(3);
        rankAdapter = new MoreRankAdapter(mContext, mRankTypeName);
        linearLayoutManager = new CustomLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(rankAdapter);
    }

    private void initListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                getMoreData();
            }
        });

        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getData();
            }
        });

    }


    private void getData() {
        loadingView.setState(LoadingView.STATE_CODE_LOADING);
        // Reset first so a retry after any number of load-mores starts over at page 1.
        mPage = 1;
        new MoreRequest(id, type, mPage, placeId, rankType, rankClass).request(new DefaultHttpListener<ResponseObjects.MoreResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.MoreResponseObject responseObject) {
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    loadingView.setState(LoadingView.STATE_CODE_FINISH);
                    ArrayList<MoreResult> moreResultList = responseObject.getResponseObject();
                    // Only the first MoreResult in the response is read.
                    MoreResult moreResult = moreResultList.get(0);
                    if (moreResult != null && moreResult.getItems() != null && moreResult.getItems().size() > 0) {
                        // The first page goes through addAll, while later pages use addMore.
                        rankAdapter.addAll(moreResult.getItems());
                    } else {
                        // Overrides the FINISH set just above when the first page holds no items.
                        loadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                    recyclerView.loadMoreComplete();
                    if (moreResult != null) {
                        try {
                            // Example: pageCount "1" with mPage 1 calls setNoMore(true, true); the
                            // second argument is true only on page 1. A page count that cannot be
                            // parsed is caught and printed, and the list stays open for more
                            // loading.
                            if (Integer.parseInt(moreResult.getPageCount()) == mPage) {
                                recyclerView.setNoMore(true, mPage == 1 ? true : false);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    loadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }
            }

            @Override
            public void onError(ResponseThrowable error) {
                recyclerView.loadMoreComplete();
                // A failed first page shows the network-error screen, whose retry calls getData
                // and starts again at page 1.
                loadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }


    private void getMoreData() {
        // Raised before the request: after page 1, load-more asks for page 2, and if the page
        // count is "2" the list is marked as having no more.
        mPage++;
        new MoreRequest(id, type, mPage, placeId, rankType, rankClass).request(new DefaultHttpListener<ResponseObjects.MoreResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.MoreResponseObject responseObject) {
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    ArrayList<MoreResult> moreResultList = responseObject.getResponseObject();
                    MoreResult moreResult = moreResultList.get(0);
                    if (moreResult.getItems() != null && moreResult.getItems().size() > 0 ){
                        rankAdapter.addMore(moreResult.getItems());
                        recyclerView.loadMoreComplete();
                        try {
                            if (Integer.parseInt(moreResult.getPageCount()) == mPage) {
                                recyclerView.setNoMore(true);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }else{
                        // An empty page or an empty response marks the list as finished; mPage
                        // keeps the raised value.
                        recyclerView.setNoMore(true);
                    }

                } else {
                    recyclerView.setNoMore(true);
                }
            }

            @Override
            public void onError(ResponseThrowable error) {
                // On error the footer is reset and the page is stepped back. No screen state is shown.
                mPage--;
                recyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_rank;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
