/*
 * Shows a screen of withdrawal records: it builds a list with a summary header, fetches withdrawal
 * info once on creation and feeds the result to both. onCreate sets the layout first, then
 * initView looks up and wires the list, adapter and header, then initListener adjusts the list.
 * Only after that is the request sent, so the callback finds the adapter and header already built.
 * The response's first entry supplies both the record rows handed to WithdrawalRecordAdapter and
 * the summary given to the header. A failed request only shows an error message.
 */
package com.taldatec.changduvoice.goldmember;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.goldmember.adapter.WithdrawalRecordAdapter;
import com.taldatec.changduvoice.goldmember.bean.WithdrawalInfo;
import com.taldatec.changduvoice.goldmember.request.WithdrawalInfoRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

/**
 * 提现记录
 */
public class WithdrawalActivity extends BaseActivity {

    /**
     * Summary header placed above the record rows; it is filled from the same response entry as
     * the rows.
     */
    private WithDrawalHeader withDrawalHeader;
    //----------------------------以下control-----------------------------------------------------
    private WithdrawalRecordAdapter withdrawalRecordAdapter;
    private XRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    //----------------------------以上control------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        initView();
        initListener();
        // Sent last so that the adapter and header exist before any response arrives; it runs on
        // every onCreate, so a recreated activity fetches again.
        getWithdrawalInfo();
    }

    private void initView() {
        CommonTitleBar.setTitle(this, getString(R.string.forward), true, false);

        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // Pull-to-refresh is off, so the request made in onCreate is the only load of this
        // screen's data.
        recyclerView.setPullRefreshEnabled(false);

        withdrawalRecordAdapter = new WithdrawalRecordAdapter(this);
        linearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(withdrawalRecordAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        withDrawalHeader = new WithDrawalHeader(this);
        // The header is added only when WithDrawalHeader produced a view; otherwise the list shows
        // just the record rows.
        if (withDrawalHeader.getHeadView() != null) {
            recyclerView.addHeaderView(withDrawalHeader.getHeadView());
        }
    }

    private void initListener() {
        // Uses recyclerView, which initView sets, so this has to run after initView.
        recyclerView.setLoadingMoreProgressStyle(3);
    }

    private void getWithdrawalInfo() {
        new WithdrawalInfoRequest().request(new DefaultHttpListener<ResponseObjects.WithdrawalInfoResponseObject>() {

            @Override
            public void onError(ResponseThrowable exception) {
                showServerErrorMessage(WithdrawalActivity.this, exception);
            }

            @Override
            public void onResponse(ResponseObjects.WithdrawalInfoResponseObject response) {
                // Only non-empty responses are used, and of those only the first WithdrawalInfo is
                // read; any further entries are ignored.
                if (!ResponseObjectUtil.isEmpty(response)) {
                    WithdrawalInfo withdrawalInfo = response.getResponseObject().get(0);
                    if(withdrawalInfo != null){
                        if (withdrawalRecordAdapter != null) {
                            // Rows are appended to whatever the adapter already holds rather than
                            // replacing it.
                            withdrawalRecordAdapter.addWithdrawalRecord(withdrawalInfo.getItems());
                        }
                        if (withDrawalHeader != null) {
                            withDrawalHeader.setWithDrawalInfo(withdrawalInfo);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
