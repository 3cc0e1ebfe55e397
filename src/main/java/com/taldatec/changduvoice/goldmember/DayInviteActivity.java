/*
 * Shows one day's invite detail by the same flow as the earnings detail screen. The "date" intent
 * extra is displayed in the header and sent as a DayInviteRequest. The first result fills a count
 * line and the invite list. A failure switches the loading view to its network-error state, from
 * which retry repeats the request.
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
import com.taldatec.changduvoice.goldmember.adapter.DayInviteAdapter;
import com.taldatec.changduvoice.goldmember.bean.DateInviteResult;
import com.taldatec.changduvoice.goldmember.request.DayInviteRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

public class DayInviteActivity extends BaseActivity {
    private LinearLayoutManager linearLayoutManager;
    private XRecyclerView recyclerView;
    private DayInviteAdapter dayInviteAdapter;
    private LoadingView mLoadingView;
    /**
     * Read from the "date" intent extra, used as header text and as the request parameter, and
     * null if the extra is absent.
     */
    private String date;
    private TextView tvDayDate;
    private TextView tvDayInviteCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_invite);
        // initView must run first: it assigns the loading view that initListener and getDayInvites
        // use, and it also reads the date.
        initView();
        initListener();
        getDayInvites();
    }

    private void initView() {
        date=getIntent().getStringExtra("date");
        CommonTitleBar.setTitle(this, getString(R.string.invite_detailed), true, false);

        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // The list shows one response, so pull-to-refresh is off and setNoMore marks that there is
        // nothing further to load.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(3);
        recyclerView.setNoMore(true, true);
        dayInviteAdapter = new DayInviteAdapter(this);
        linearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(dayInviteAdapter);

        tvDayDate = (TextView) findViewById(R.id.tv_day_date);
        tvDayDate.setText(date);
        tvDayInviteCount = (TextView) findViewById(R.id.tv_day_invite_count);
    }

    private void initListener() {
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getDayInvites();
            }
        });
    }

    public void getDayInvites(){
        // Shows the loading state before each attempt, including retries.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        new DayInviteRequest(date).request(new DefaultHttpListener<ResponseObjects.DateInviteResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.DateInviteResponseObject responseObject) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                // Only the first element of the response is used, and only when
                // ResponseObjectUtil.isEmpty reports false. With no data the loading view is left
                // finished and the count text stays unset.
                if (!ResponseObjectUtil.isEmpty(responseObject)){
                    DateInviteResult result=responseObject.getResponseObject().get(0);
                    if (result!=null){
                        // day_invite_count is a format string that takes the result's num as its
                        // argument.
                        tvDayInviteCount.setText(getString(R.string.day_invite_count,result.getNum()));
                        // Unlike the earnings detail screen, no total is passed to the adapter.
                        dayInviteAdapter.addAll(result.getItems());
                    }
                }

            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                // The error state offers the retry set up in initListener, and the server message
                // is shown alongside it.
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
                showServerErrorMessage(DayInviteActivity.this, responseThrowable);
            }

        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
