/*
 * Shows a paged list of books for the id, type and place passed in the intent. Page 1 loads on
 * start, and further pages load as the user scrolls to the end. getMoreList resets to page 1 and
 * replaces the adapter's data, while requestMoreSearch advances searchIndex and appends to it.
 * Both compare the server's page count with searchIndex to turn load-more off. searchIndex is the
 * only paging state the two requests share. Destroying the activity posts a ClassifyHistoryEvent
 * on the default EventBus.
 */
package com.taldatec.changduvoice.categories;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.ClassifyHistoryEvent;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.categories.bean.MoreResult;
import com.taldatec.changduvoice.categories.request.MoreRequest;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 更多列表页面
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

    private XRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private MoreAdapter moreAdapter;
    private LoadingView mLoadingView;

    /**
     * Number of the most recently requested page, starting at 1.
     */
    private int searchIndex = 1;

    private String mId;
    private String mType;
    /**
     * Defaults to 0 when the intent has no "PLACEID" extra.
     */
    private int placeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // initData must run first because initView passes mType to the adapter and both requests
        // use mId, mType and placeId.
        initData();
        initView();
        initListener();
        getMoreList();
    }

    /**
     * 数据初始化
     */
    private void initData() {
        mId = getIntent().getStringExtra("id");
        mType = getIntent().getStringExtra("type");
        placeId = getIntent().getIntExtra("PLACEID", 0);
        boolean isFromNotify = getIntent().getBooleanExtra("FORM_NOTIFY", false);
        // A push-click event is logged only when the intent has FORM_NOTIFY set to true. The event
        // is tagged with the audio list string.
        if (isFromNotify) {
            Map<String, String> map = new HashMap<>();
            map.put("fromTag", getResources().getString(R.string.audio_list));
            UmengEvent.onEvent(this, ActionEvent.PUSH_CLICK, map);
        }
    }


    /**
     * 初始化view
     */
    private void initView() {
        CommonTitleBar.setTitle(this, R.string.voice_app_name, true, false);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // Pull-to-refresh is off, so the user never triggers onRefresh below. New data arrives
        // only through onLoadMore or through a retry from the loading view.
        recyclerView.setPullRefreshEnabled(false);
        moreAdapter = new MoreAdapter(this, mType);
        linearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(moreAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        recyclerView.setLoadingMoreProgressStyle(3);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                requestMoreSearch();
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                // A retry restarts from page 1 and replaces the list rather than resuming paging.
                getMoreList();
            }
        });
    }

    /**
     * 获取更多列表
     */
    private void getMoreList() {
        // Reset so that a retry after paging reloads from page 1.
        searchIndex = 1;
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        // Both requests in this class pass 0 for the last two arguments.
        new MoreRequest(mId, mType, searchIndex, placeId, 0, 0).request(new DefaultHttpListener<ResponseObjects.MoreResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.MoreResponseObject object) {
                if (!ResponseObjectUtil.isEmpty(object)) {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    ArrayList<MoreResult> moreResultList = object.getResponseObject();
                    // Only the first result element is used. setSearchResult is called even when
                    // that element is null, and in that case the adapter keeps its existing list.
                    MoreResult moreResult = moreResultList.get(0);
                    moreAdapter.setSearchResult(moreResult);
                    if (moreResult != null && !TextUtils.isEmpty(moreResult.getTitle())) {
                        CommonTitleBar.setTitle(MoreActivity.this, moreResult.getTitle());
                    }
                    // Runs after FINISH has been set, so an empty first page switches the loading
                    // view to the empty state.
                    if (moreResult == null || moreResult.getItems() == null || moreResult.getItems().size() == 0) {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                    recyclerView.loadMoreComplete();
                    if (moreResult != null) {
                        try {
                            // When the server's page count equals the current page, load-more is
                            // switched off. For example, pageCount "1" on the first page calls
                            // setNoMore(true, true); the second argument is true only for page 1.
                            // A page count that fails to parse is caught and logged, and load-more
                            // stays enabled.
                            if (Integer.parseInt(moreResult.getPageCount()) == searchIndex) {
                                recyclerView.setNoMore(true, searchIndex == 1 ? true : false);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // Resets the load-more footer before the error state is shown. The error state
                // offers a retry, which calls getMoreList.
                recyclerView.loadMoreComplete();
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    /**
     * 加载下一页
     */
    private void requestMoreSearch() {
        // Incremented before the request and decremented on error, so the next load-more asks
        // for the same page again.
        searchIndex += 1;
        new MoreRequest(mId, mType, searchIndex, placeId, 0, 0).request(new DefaultHttpListener<ResponseObjects.MoreResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.MoreResponseObject object) {
                if (!ResponseObjectUtil.isEmpty(object)) {
                    // As on the first page, only the first element of the response is read.
                    MoreResult moreResult = object.getResponseObject().get(0);
                    // An empty or missing next page ends paging without appending anything, and
                    // searchIndex stays at the advanced value.
                    if (moreResult == null || moreResult.getItems() == null || moreResult.getItems().size() == 0) {
                        recyclerView.setNoMore(true);
                    } else {
                        moreAdapter.addMoreResult(moreResult);
                        recyclerView.loadMoreComplete();
                        try {
                            // For example, with pageCount "3", the second load-more raises
                            // searchIndex to 3 and the footer then shows that there is no more.
                            if (Integer.parseInt(moreResult.getPageCount()) == searchIndex) {
                                recyclerView.setNoMore(true);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                } else {
                    recyclerView.setNoMore(true);
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                searchIndex -= 1;
                // Resets the footer so that scrolling to the end can fire onLoadMore again.
                recyclerView.loadMoreComplete();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, with 0 as its argument.
        EventBus.getDefault().post(new ClassifyHistoryEvent(0));
    }
}
