/*
 * Shows the user's payment records as a paged list that grows only by loading more, since
 * pull-to-refresh is turned off. getDefaultPayRecords loads page 1, replaces the adapter's rows
 * and moves the LoadingView through loading, finished, empty or network-error states.
 * requestPayRecords appends the next page when the list asks for more. Both methods share
 * pageIndex. A retry tap or a LoginSuccessEvent reloads from page 1, and the EventBus registration
 * made in onCreate is removed in onDestroy.
 */
package com.taldatec.changduvoice.mine;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.eventbus.LoginSuccessEvent;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.mine.bean.PayRecordsResult;
import com.taldatec.changduvoice.mine.request.PayRecordsRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支付记录
 */
public class PayRecordsActivity extends BaseActivity implements View.OnClickListener {
    private XRecyclerView recyclerView;
    private PayRecordsAdapter payRecordsAdapter;
    /**
     * 1-based number of the page most recently requested; getDefaultPayRecords resets it to 1.
     */
    private int pageIndex = 1;
    private LinearLayoutManager linearLayoutManager;
    private LoadingView mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_records);
        EventBus.getDefault().register(this);

        initView();
        initListener();
        getDefaultPayRecords();

    }

    private void initView() {
        CommonTitleBar.setTitle(this, R.string.user_pay_record, true, false);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setPullRefreshEnabled(false);
        payRecordsAdapter = new PayRecordsAdapter(this);
        linearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(payRecordsAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initListener() {
        recyclerView.setLoadingMoreProgressStyle(3);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Triggered by the list when the user reaches the end and no-more has not been
                // set.
                requestPayRecords();
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getDefaultPayRecords();
            }
        });
    }

    /**
     * Restarts paging at page 1 and shows the loading state until the request answers.
     */
    private void getDefaultPayRecords() {
        pageIndex = 1;
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        new PayRecordsRequest(pageIndex).request(new DefaultHttpListener<ResponseObjects.PayRecordsResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.PayRecordsResponseObject objects) {
                if (!ResponseObjectUtil.isEmpty(objects)) {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    ArrayList<PayRecordsResult> payRecordsResults = objects.getResponseObject();
                    // Only the first element is used; its buy list holds the rows.
                    PayRecordsResult payRecordsResult = payRecordsResults.get(0);
                    // Handed to the adapter before the empty check. A null result leaves the
                    // adapter's previous rows in place but still refreshes the list.
                    payRecordsAdapter.setPayRecordsResult(payRecordsResult);

                    // The state is first set to finished and then switched to empty when there are
                    // no rows.
                    if (payRecordsResult == null || payRecordsResult.getBuyList() == null || payRecordsResult.getBuyList().size() == 0) {
                        // 没有记录时显示空数据
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }

                    recyclerView.loadMoreComplete();
                    if (payRecordsResult != null) {
                        try {
                            // pageCount arrives as a string. When it equals the current page,
                            // load-more is switched off; for example, a pageCount of "1" stops it
                            // right after the first page. A parse failure is printed and leaves
                            // load-more enabled.
                            int pageCount = Integer.parseInt(payRecordsResult.getPageCount());
                            if (pageCount == pageIndex) {
                                recyclerView.setNoMore(true, pageIndex == 1);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();

                        }
                    }

                } else {
                    // 没有记录时显示空数据
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // Ends any pending load-more indicator and shows the network-error view, whose
                // retry calls getDefaultPayRecords.
                recyclerView.loadMoreComplete();
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    private void requestPayRecords() {
        // The page number moves forward before the request is sent, and onError moves it back.
        pageIndex = pageIndex + 1;
        new PayRecordsRequest(pageIndex).request(new DefaultHttpListener<ResponseObjects.PayRecordsResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.PayRecordsResponseObject objects) {
                if (!ResponseObjectUtil.isEmpty(objects)) {
                    PayRecordsResult payRecordsResult = objects.getResponseObject().get(0);
                    // A page with rows is appended. A page without rows, or an empty response,
                    // switches load-more off instead.
                    if (payRecordsResult.getBuyList() != null && payRecordsResult.getBuyList().size() != 0) {
                        payRecordsAdapter.addPayRecordsResult(payRecordsResult);
                        recyclerView.loadMoreComplete();

                        try {
                            int pageCount = Integer.parseInt(payRecordsResult.getPageCount());
                            // For example, with pageCount 3, load-more stops after page 3 has been
                            // appended.
                            if (pageCount == pageIndex) {
                                recyclerView.setNoMore(true);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    recyclerView.setNoMore(true);
                }

            }

            @Override
            public void onError(ResponseThrowable throwable) {
                pageIndex = pageIndex - 1;
                recyclerView.loadMoreComplete();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Any login success reloads from page 1; the event's type is not checked.
        getDefaultPayRecords();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            default:
                break;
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
        // Removes the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
