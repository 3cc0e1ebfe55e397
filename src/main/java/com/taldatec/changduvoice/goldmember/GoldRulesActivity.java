/*
 * Shows the gold-member rules as a list loaded from the server. onCreate sets up the list with
 * pull-to-refresh off, wires the loading view's retry to reload, and requests the rules. The first
 * rules object of the response becomes the adapter's list. The loading view shows loading while
 * the request runs, then either finish or a network-error state from which retry sends the request
 * again.
 */
package com.taldatec.changduvoice.goldmember;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.goldmember.adapter.GoldRulesAdapter;
import com.taldatec.changduvoice.goldmember.bean.GoldMemberRules;
import com.taldatec.changduvoice.mine.request.GoldMemberRulesRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

public class GoldRulesActivity extends BaseActivity implements View.OnClickListener{

	private GoldRulesAdapter goldRulesAdapter;
	private LinearLayoutManager linearLayoutManager;
	private LoadingView mLoadingView;
	private XRecyclerView recyclerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_rules);
		initView();
		initListener();
		getGoldMemberRules();
	}

	private void initView() {
		CommonTitleBar.setTitle(this, R.string.gold_member_rules, true, false);
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setPullRefreshEnabled(false);
		goldRulesAdapter = new GoldRulesAdapter(this);
		linearLayoutManager = new CustomLinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(goldRulesAdapter);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
	}

	private void initListener() {
		recyclerView.setLoadingMoreProgressStyle(3);
		mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
			@Override
			public void OnRetry() {
				getGoldMemberRules();
			}
		});
	}

	/**
	 * Called on create and on each retry; every call puts the loading view back into the loading
	 * state before requesting.
	 */
	private void getGoldMemberRules() {
		mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
		GoldMemberRulesRequest request = new GoldMemberRulesRequest();
		request.request(new DefaultHttpListener<ResponseObjects.GoldMemberRulesResponseObject>() {
			@Override
			public void onResponse(ResponseObjects.GoldMemberRulesResponseObject response) {
				mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
				// An empty response only finishes the loading view, so the list stays empty
				// without an error state.
				if (!ResponseObjectUtil.isEmpty(response)) {
					GoldMemberRules goldMemberRules = response.getResponseObject().get(0);
					if (goldMemberRules != null) {
						goldRulesAdapter.setRulesList(goldMemberRules.getRule());
					}
				}
			}

			@Override
			public void onError(ResponseThrowable error) {
				// The network-error state is what exposes the retry action wired in initListener,
				// leading back into getGoldMemberRules.
				mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
				showServerErrorMessage(GoldRulesActivity.this, error);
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
	}



}
