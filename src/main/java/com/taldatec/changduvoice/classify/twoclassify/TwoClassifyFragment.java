/*
 * Shows a paged list of books for a second-level category, driven by a URL handed in through the
 * fragment arguments. init reads the URL's query values into fields, builds the RecyclerView with
 * TwoClassifyAdapter, wires load-more and retry, then requests page 1. getData replaces the list
 * and drives the LoadingView states, while getMoreData appends later pages. Both share mPage and
 * the parsed query fields, and both mark the list as having no more pages once the reported page
 * count equals the page just fetched.
 */
package com.taldatec.changduvoice.classify.twoclassify;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.categories.bean.MoreResult;
import com.taldatec.changduvoice.categories.request.MoreRequest;
import com.taldatec.changduvoice.classify.twoclassify.adapter.TwoClassifyAdapter;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;
import com.taldatec.net.utils.UrlParse;

import java.util.ArrayList;

/**
 * 普通二次Fragment
 *
 */
public class TwoClassifyFragment extends BaseFragment implements View.OnClickListener {


    private Context mContext;

    private TwoClassifyAdapter twoClassifyAdapter;
    private LoadingView loadingView;
    private XRecyclerView recyclerView;
    private  LinearLayoutManager  linearLayoutManager;

    private String type;
    private String id;
    private int placeId;
    private int rankType;
    private int rankClass;
    
    /**
     * Page last requested. getData resets it to 1 and getMoreData raises it, then lowers it again
     * if that request fails.
     */
    private int mPage = 1;
    /**
     * Argument key under which the caller must put the category URL; initData reads it from
     * getArguments.
     */
    public static final String TWO_CLASSIFY_URL = "twoClassifyUrl";


    @Override
    public void init(View rootView) {
        mContext = getContext();
        // Order matters: getData needs the query fields, and the views must exist before
        // initListener attaches listeners to them.
        initData();
        initView();
        initListener();
        getData();
    }

    private void initData() {
        Bundle bundle = getArguments();
        // The fragment must be created with an argument bundle, and the URL string under
        // TWO_CLASSIFY_URL carries every request parameter.
        String urlString = bundle.getString(TWO_CLASSIFY_URL);

        UrlParse urlParse = new UrlParse();
        urlParse.initUrl(urlString);
        type = urlParse.getValue("type");
        id = urlParse.getValue("id");
        // The second argument is the fallback used when the key yields no integer, so these three
        // fields default to 0.
        placeId = urlParse.getInteger("placeId", 0);
        rankType = urlParse.getInteger("ranktype", 0);
        rankClass = urlParse.getInteger("rankclass", 0);

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_two_classify;
    }

    private void initView() {
        loadingView = mContentView.findViewById(R.id.loading_view);


        recyclerView = mContentView.findViewById(R.id.recycler_view);
        // Only load-more is used; pull-to-refresh is off, so onRefresh below stays empty.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(3);

        twoClassifyAdapter = new TwoClassifyAdapter(mContext);

        linearLayoutManager = new CustomLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(twoClassifyAdapter);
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
                // Retry restarts from page 1 with the loading state, the same as the first load.
                getData();
            }
        });
    }



    private void getData() {
        // 1: loading
        loadingView.setState(LoadingView.STATE_CODE_LOADING);
        // A first-page load always restarts paging, so it does not continue from a page left by an
        // earlier load-more.
        mPage = 1;
        MoreRequest moreRequest = new MoreRequest(id, type,mPage, placeId,
                rankType, rankClass);
        moreRequest.request(new DefaultHttpListener<ResponseObjects.MoreResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.MoreResponseObject moreResponseObject) {

                // A response judged empty by ResponseObjectUtil shows the empty state; otherwise
                // only the first MoreResult in the returned list is used.
                if (!ResponseObjectUtil.isEmpty(moreResponseObject)) {
                    // 4: hidden
                    loadingView.setState(LoadingView.STATE_CODE_FINISH);
                    ArrayList<MoreResult> moreResults = moreResponseObject.getResponseObject();
                    MoreResult moreResult = moreResults.get(0);
                    if (moreResult != null && moreResult.getItems() != null && moreResult.getItems().size() > 0) {

                        // addAll replaces the whole adapter list, so a retry does not duplicate
                        // rows.
                        twoClassifyAdapter.addAll(moreResult.getItems());
                    } else {
                        // 3: empty
                        loadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }


                    // Ends any load-more indicator, even when this was the initial load.
                    recyclerView.loadMoreComplete();

                    if (moreResult != null) {
                        try {
                            // pageCount arrives as a string. When it equals the current page, e.g.
                            // pageCount "1" with mPage 1, there is nothing more to load. A parse
                            // failure is caught and only logged, which leaves load-more enabled.
                            int pageCount = Integer.parseInt(moreResult.getPageCount());
                            if (pageCount == mPage) {
                                // The second argument tells the view whether the no-more state was
                                // reached on the first page.
                                recyclerView.setNoMore(true, mPage == 1);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }

                } else {
                    loadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }


            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                recyclerView.loadMoreComplete();
                // 2: error
                loadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });

    }


    private void getMoreData() {
        // The page is advanced before the request so that the request asks for the next page;
        // onError undoes this.
        mPage = mPage + 1;
        MoreRequest moreRequest = new MoreRequest(id, type,mPage,placeId, rankType, rankClass);
        moreRequest.request(new DefaultHttpListener<ResponseObjects.MoreResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.MoreResponseObject moreResponseObject) {

                if (!ResponseObjectUtil.isEmpty(moreResponseObject)) {
                    ArrayList<MoreResult> moreResults = moreResponseObject.getResponseObject();
                    MoreResult moreResult = moreResults.get(0);

                    // An empty page is treated as the end of the list, and so is an empty response
                    // below.
                    if (moreResult.getItems() != null && moreResult.getItems().size() > 0) {
                        twoClassifyAdapter.addMore(moreResult.getItems());
                        recyclerView.loadMoreComplete();
                        try {
                            int pageCount = Integer.parseInt(moreResult.getPageCount());
                            // Example: with pageCount "4", fetching page 4 marks the list as
                            // having no more pages.
                            if (pageCount == mPage) {
                                recyclerView.setNoMore(true);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                    } else {
                        recyclerView.setNoMore(true);
                    }

                } else {
                    recyclerView.setNoMore(true);
                }


            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                // Rolls the counter back so the next load-more asks for the same page again.
                mPage = mPage - 1;
                recyclerView.loadMoreComplete();

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


    }
}
