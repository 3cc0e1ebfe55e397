/*
 * Shows the user's subscriptions as a vertical, paged list with a loading, empty and error
 * overlay. onCreate binds the views, registers on EventBus and loads page 1. Scrolling to the end
 * fetches the next page, and the LoadingView's retry button starts again from page 1. A
 * SubscriptionssEvent either removes an unsubscribed book from the list in place or reloads page
 * 1. onDestroy unregisters from EventBus and releases the play cover.
 */
package com.taldatec.changduvoice.mine;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.eventbus.SubscriptionssEvent;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonPlayCover;
import com.taldatec.changduvoice.common.CommonTitleBar;
import com.taldatec.changduvoice.mine.bean.SubscribesResult;
import com.taldatec.changduvoice.mine.request.SubscripsRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的订阅
 */
public class SubscriptionsActivity extends BaseActivity implements View.OnClickListener {

    private XRecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    private SubscriptionsAdapter subscriptionsAdapter;
    private LoadingView mLoadingView;

    private CommonPlayCover commonPlayCover;

    /**
     * 页码
     */
    private int pageIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        initView();
        initListener();
        getSubscripsList();
    }

    private void initView() {
        // Registering here is paired with the unregister in onDestroy; the event handler then runs
        // on the main thread.
        EventBus.getDefault().register(this);
        CommonTitleBar.setTitle(this, R.string.my_subscriptions, true, false);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // Pull-to-refresh is off, which is why onRefresh below does nothing, and more items arrive
        // only through load-more.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(3);
        subscriptionsAdapter = new SubscriptionsAdapter(this);
        linearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(subscriptionsAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);

        // The play cover is tied to this class name, and onDestroy releases it through onRecovery.
        commonPlayCover = new CommonPlayCover(this, SubscriptionsActivity.class.getName());
        commonPlayCover.addPlayCover();
    }

    private void initListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                requestMoreSubscrips();
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getSubscripsList();
            }
        });
    }

    public void getSubscripsList() {
        pageIndex = 1;
        // Shows the loading state while the request is in flight; every outcome of the request
        // replaces it with finish, empty or network error.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        (new SubscripsRequest(pageIndex)).request(new DefaultHttpListener<ResponseObjects.SubscripsResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.SubscripsResponseObject response) {
                if (!ResponseObjectUtil.isEmpty(response)) {
                    // Finish is set first, so the overlay clears when data arrives; the branch
                    // below may switch it straight to empty.
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    ArrayList<SubscribesResult> list = response.getResponseObject();
                    SubscribesResult subscribesResult = list.get(0);
                    if (subscribesResult != null && subscribesResult.getSubscrib() != null && subscribesResult.getSubscrib().size() != 0) {
                        // The adapter's addAll replaces the current rows, so a reload after a
                        // subscribe shows a fresh list instead of a longer one.
                        subscriptionsAdapter.addAll(subscribesResult.getSubscrib());
                    } else {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                    // Resets the load-more footer and re-enables loading, undoing any "no more"
                    // state left from an earlier round of paging.
                    recyclerView.loadMoreComplete();
                    recyclerView.setNoMore(false);
                    try {
                        // The page count arrives as a string. When it equals the current page,
                        // which is 1 here, paging stops; for example, a count of "1" marks no more
                        // pages right after the first. A value that cannot be parsed is caught and
                        // leaves load-more enabled.
                        if (subscribesResult != null && !TextUtils.isEmpty(subscribesResult.getPageCount())) {
                            int pagerTotalCount = Integer.parseInt(subscribesResult.getPageCount());
                            if (pagerTotalCount == pageIndex) {
                                recyclerView.setNoMore(true, pageIndex == 1);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                recyclerView.loadMoreComplete();
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    public void setEmpty() {
        if (mLoadingView != null) {
            mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
        }
    }

    private void requestMoreSubscrips() {
        // The page number is raised before the request goes out. For example, with page 1 shown,
        // this requests page 2, and onError puts it back to 1.
        ++pageIndex;
        (new SubscripsRequest(pageIndex)).request(new DefaultHttpListener<ResponseObjects.SubscripsResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.SubscripsResponseObject response) {
                if (!ResponseObjectUtil.isEmpty(response)) {
                    SubscribesResult subscribesResult = response.getResponseObject().get(0);
                    if (subscribesResult != null && subscribesResult.getSubscrib() != null && subscribesResult.getSubscrib().size() > 0) {
                        subscriptionsAdapter.addMore(subscribesResult.getSubscrib());
                        recyclerView.loadMoreComplete();
                        try {
                            // When the parsed page count equals the page just loaded, paging
                            // stops. For example, a count of "3" with page 3 loaded calls
                            // setNoMore(true).
                            int pageCount = Integer.parseInt(subscribesResult.getPageCount());
                            if (pageCount == pageIndex) {
                                recyclerView.setNoMore(true);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty page, or an empty response, also ends paging so the footer does
                        // not keep firing requests.
                        recyclerView.setNoMore(true);
                    }
                } else {
                    recyclerView.setNoMore(true);
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // 请求失败，下次加载更多时重新请求这一页
                pageIndex--;
                recyclerView.loadMoreComplete();
            }
        });
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * When the event reports an unsubscribe, the matching row is dropped without a network call. A
     * subscribe event, or a null event, reloads from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionssEvent(SubscriptionssEvent subscriptionssBackEvent) {
        if (subscriptionssBackEvent != null) {
            if (!subscriptionssBackEvent.isSubscribe()) {
                List<SubscribesResult.Subscribes> data = subscriptionsAdapter.remove(subscriptionssBackEvent.getBookId());
                subscriptionsAdapter.notifyDataSetChanged();
                // Switches to the empty state when removing the row leaves the list with no items.
                if (data != null && data.size() == 0) {
                    setEmpty();
                }
            } else {
                getSubscripsList();
            }
        } else {
            getSubscripsList();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (commonPlayCover != null) {
            commonPlayCover.onRecovery();
        }
    }
}
