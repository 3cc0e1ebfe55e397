package com.taldatec.changduvoice.message;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.eventbus.ChatDataChangeEvent;
import com.solrovia.commonlib.eventbus.MessageNoticeEvent;
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.message.adapter.MessageNoticeAdapter;
import com.taldatec.changduvoice.message.bean.MessageNoticeResult;
import com.taldatec.changduvoice.message.request.MessageNoticeRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MessageNoticeFragment extends BaseFragment {

    private Activity mActivity;
    private LinearLayoutManager linearLayoutManager;
    private MessageNoticeAdapter noticeAdapter;
    private XRecyclerView recyclerView;
    private LoadingView mLoadingView;
    private int pageSize = 1;

    @Override
    public void init(View view) {
        initData();
        initView();
        initListener();
        getNoticeData();
    }

    private void initData() {
        mActivity = getActivity();
    }

    private void initView() {
        mLoadingView = (LoadingView) mContentView.findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) mContentView.findViewById(R.id.recycler_view);
        recyclerView.setPullRefreshEnabled(false);

        noticeAdapter = new MessageNoticeAdapter(mActivity);
        linearLayoutManager = new CustomLinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(noticeAdapter);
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
                getMoreNoticeData();
            }
        });

        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getNoticeData();
            }
        });
    }

    private void getNoticeData() {
        pageSize = 1;
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        new MessageNoticeRequest(pageSize).request(new DefaultHttpListener<ResponseObjects.NoticeResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.NoticeResponseObject result) {
                if (!ResponseObjectUtil.isEmpty(result)) {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    ArrayList<MessageNoticeResult> alResult = result.getResponseObject();
                    MessageNoticeResult noticeResult = alResult.get(0);

                    if (noticeResult != null && noticeResult.getItems() != null && noticeResult.getItems().size() != 0) {
                        int noticeCount = PreferenceUtil.getInteger(mActivity, "unReadNotice", 0) + noticeResult.getUnReadNum();
                        PreferenceUtil.putInteger(mActivity, "unReadNotice", noticeCount);
                        EventBus.getDefault().post(new MessageNoticeEvent(noticeCount));
                        noticeAdapter.addNotice(noticeResult.getItems());
                    } else {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY_FOR_LETTER);
                    }
                    recyclerView.loadMoreComplete();
                    if (noticeResult != null) {
                        try {
                            if (Integer.parseInt(noticeResult.getPageCount()) == pageSize) {
                                recyclerView.setNoMore(true, pageSize == 1);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY_FOR_LETTER);
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                recyclerView.loadMoreComplete();
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    private void getMoreNoticeData() {
        pageSize++;
        new MessageNoticeRequest(pageSize).request(new DefaultHttpListener<ResponseObjects.NoticeResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.NoticeResponseObject result) {
                if (!ResponseObjectUtil.isEmpty(result)) {
                    ArrayList<MessageNoticeResult> alResult = result.getResponseObject();
                    MessageNoticeResult noticeResult = alResult.get(0);

                    if (noticeResult.getItems() == null || noticeResult.getItems().size() == 0) {
                        recyclerView.setNoMore(true);
                    } else {
                        noticeAdapter.addMoreNotice(noticeResult.getItems());
                        recyclerView.loadMoreComplete();
                        try {
                            if (Integer.parseInt(noticeResult.getPageCount()) == pageSize) {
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
            public void onError(ResponseThrowable responseThrowable) {
                pageSize--;
                recyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PreferenceUtil.putInteger(mActivity, "unReadNotice", 0);
                    EventBus.getDefault().post(new ChatDataChangeEvent(1));
                    EventBus.getDefault().post(new MessageNoticeEvent(0));
                }
            }, 1500);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_message_center_notice;
    }
}
