/*
 * Shows the listening history as a paged list that supports load-more but not pull-to-refresh.
 * onResume reloads page 1 through getHistoryList, which replaces the adapter's rows. Scrolling to
 * the end calls requestMoreHistoryRecords, which fetches the next page and appends it. Both paths
 * share pageIndex: the first resets it to 1, and the second increments it and rolls it back on
 * error. LoadingView shows the full-screen loading, empty and network-error states, and its retry
 * reloads page 1. A play cover is added on create and recovered on destroy.
 */
package com.taldatec.changduvoice.mine;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonPlayCover;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.mine.bean.HistoryRecordsResult;
import com.taldatec.changduvoice.mine.request.HistoryRecordsRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
  private XRecyclerView recyclerView;
  private LinearLayoutManager linearLayoutManager;
  private HistoryAdapter historyAdapter;
  /**
   * The last page requested, counted from 1 and compared against the server's page count to detect
   * the end.
   */
  private int pageIndex = 1;
  private CommonPlayCover commonPlayCover;
  private LoadingView mLoadingView;
  /**
   * True only until the first page-1 load starts, and set again by retry, so the full-screen
   * loading state does not appear on every onResume reload.
   */
  private boolean firstLoading = true;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_history);
    initView();
    initListener();
    
  }
  
  private void initView() {
    CommonTitleBar.setTitle(this, R.string.audition_history, true, false);
    recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
    recyclerView.setPullRefreshEnabled(false);
    recyclerView.setLoadingMoreProgressStyle(3);
    historyAdapter = new HistoryAdapter(this);
    linearLayoutManager = new CustomLinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(historyAdapter);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    mLoadingView = (LoadingView) findViewById(R.id.loading_view);
    commonPlayCover = new CommonPlayCover(this, HistoryActivity.class.getName());
    commonPlayCover.addPlayCover();
  }
  
  private void initListener() {
    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
      @Override
      public void onRefresh() {
      
      
      }
      
      @Override
      public void onLoadMore() {
        requestMoreHistoryRecords();
      }
    });
    mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
      @Override
      public void OnRetry() {
        firstLoading = true;
        getHistoryList();
      }
    });
  }
  
  private void getHistoryList() {
    // Resetting to page 1 and clearing the no-more flag lets load-more work again after an earlier
    // load reached the last page.
    pageIndex = 1;
    recyclerView.setNoMore(false);
    if (firstLoading) {
      firstLoading = false;
      mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
    }
    new HistoryRecordsRequest(pageIndex)
        .request(new DefaultHttpListener<ResponseObjects.HistoryRecordsResponseObject>() {
          @Override
          public void onResponse(ResponseObjects.HistoryRecordsResponseObject historyRecordsResponseObject) {
            if (!ResponseObjectUtil.isEmpty(historyRecordsResponseObject)) {
              mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
              ArrayList<HistoryRecordsResult> historyResult = historyRecordsResponseObject.getResponseObject();
              // Only the first element of the response list is read; it carries both the history
              // items and the page count.
              HistoryRecordsResult record = historyResult.get(0);
              if (record == null || record.getHistory() == null || record.getHistory().size() == 0) {
                mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
              } else {
                historyAdapter.addAll(record.getHistory());
              }
              recyclerView.loadMoreComplete();
              if (record != null)
                try {
                  // When the server's page count equals the current page, load-more is turned off.
                  // The second argument is true only when that last page is page 1, e.g. pageCount
                  // "1" calls setNoMore(true, true). A page count that fails to parse is caught
                  // and logged, leaving load-more on.
                  if (Integer.parseInt(record.getPageCount()) == pageIndex)
                    recyclerView.setNoMore(true, pageIndex == 1 ? true : false);
                } catch (Throwable throwable) {
                  throwable.printStackTrace();
                }
            } else {
              mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
            }
          }
          
          @Override
          public void onError(ResponseThrowable responseThrowable) {
            recyclerView.loadMoreComplete();
            mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
          }
        });
  }
  
  @Override
  public void onResume() {
    super.onResume();
    getHistoryList();
  }
  
  private void requestMoreHistoryRecords() {
    // The index is advanced before the request so it asks for the next page; onError steps it back
    // so the next load-more retries the same page.
    pageIndex++;
    new HistoryRecordsRequest(pageIndex)
        .request(new DefaultHttpListener<ResponseObjects.HistoryRecordsResponseObject>() {
          @Override
          public void onResponse(ResponseObjects.HistoryRecordsResponseObject historyRecordsResponseObject) {
            if (!ResponseObjectUtil.isEmpty(historyRecordsResponseObject)) {
              ArrayList<HistoryRecordsResult> historyResult = historyRecordsResponseObject.getResponseObject();
              HistoryRecordsResult record = historyResult.get(0);
              // A page with no items is treated as the end of the list, as is an empty response.
              if (record != null && record.getHistory() != null && record.getHistory().size() > 0) {
                historyAdapter.addMore(record.getHistory());
                recyclerView.loadMoreComplete();
                try {
                  // E.g. pageCount "3" after fetching page 3 stops further load-more; an
                  // unparsable count is logged and load-more stays on.
                  if (Integer.parseInt(record.getPageCount()) == pageIndex)
                    recyclerView.setNoMore(true);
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
            pageIndex--;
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
  public void onDestroy() {
    super.onDestroy();
    // Releases the play cover added in initView.
    if (commonPlayCover != null)
      commonPlayCover.onRecovery();
  }
}
