/*
 * Shows one day's earnings detail. The day arrives as the "date" intent extra, is shown in the
 * header, and is sent as a DayEarningsRequest. The response fills a count line, the list adapter
 * and the adapter's total award. A failed request puts the loading view in its network-error
 * state, whose retry runs the same request again. onCreate builds the views before attaching the
 * listener and sending the request, because both use the loading view and the date field.
 */
package com.taldatec.changduvoice.goldmember;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.goldmember.adapter.DayEarningsAdapter;
import com.taldatec.changduvoice.goldmember.bean.DateEarningsResult;
import com.taldatec.changduvoice.goldmember.request.DayEarningsRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

public class DayEarningsActivity extends BaseActivity {
    private LinearLayoutManager linearLayoutManager;
    private XRecyclerView recyclerView;
    private DayEarningsAdapter dayEarningsAdapter;
    private LoadingView mLoadingView;
    /**
     * Comes from the launching intent and is used as both header text and request parameter. It is
     * null if the extra is absent.
     */
    private String date;
    private TextView tvDayDate;
    private TextView tvDayEarningsCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_earnings);
        initView();
        initListener();
        getDayEarnings();
    }

    private void initView() {
        date=getIntent().getStringExtra("date");
        CommonTitleBar.setTitle(this, getString(R.string.returns_detailed), true, false);

        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // The list shows a single response, so pull-to-refresh is off and setNoMore marks that
        // there is nothing further to load.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(3);
        recyclerView.setNoMore(true, true);
        // The adapter is created once here, and the response later adds its items and total to it.
        dayEarningsAdapter = new DayEarningsAdapter(this);
        linearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(dayEarningsAdapter);

        tvDayDate = (TextView) findViewById(R.id.tv_day_date);
        tvDayDate.setText(date);
        tvDayEarningsCount = (TextView) findViewById(R.id.tv_day_earnings_count);
    }

    private void initListener() {
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getDayEarnings();
            }
        });
    }

    public void getDayEarnings(){
        // Shows the loading state before every request, including ones started by retry.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        new DayEarningsRequest(date).request(new DefaultHttpListener<ResponseObjects.DateEarningsResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.DateEarningsResponseObject responseObject) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                // Only the first element of the response list is read, and only when
                // ResponseObjectUtil.isEmpty reports false. Otherwise the loading view stays
                // finished and the count text is never set.
                if (!ResponseObjectUtil.isEmpty(responseObject)){
                    DateEarningsResult result=responseObject.getResponseObject().get(0);
                    // A null first element leaves the count text, the list and the total award
                    // untouched.
                    if (result!=null){
                        // day_earnings_count is a format string that takes the result's num as its
                        // argument.
                        tvDayEarningsCount.setText(getString(R.string.day_earnings_count,result.getNum()));
                        dayEarningsAdapter.addAll(result.getItems());
                        // The total award is handed to the adapter separately, after the items are
                        // added.
                        dayEarningsAdapter.setTotalAward(result.getTotalAward());
                    }
                }

            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                // The error state provides the retry hook set in initListener, and the server
                // message from the throwable is also shown.
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                showServerErrorMessage(DayEarningsActivity.this, responseThrowable);
            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
