/*
 * Shows the classification page. On init it subscribes to EventBus, shows a loading state and
 * fetches the category data, then builds a four-column grid whose rows come from ClassifyAdapter.
 * The loading view moves to finished, empty or network-error depending on the result, and its
 * retry action repeats the fetch. A ClassifyHistoryEvent, handled on the main thread, refreshes
 * only the history row through the adapter's retained holder. Registration in init is paired with
 * unregistering in onDestroy.
 */
package com.taldatec.changduvoice.classify;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.eventbus.ClassifyHistoryEvent;
import com.solrovia.commonlib.ui.dragview.DragRecyclerView;
import com.solrovia.commonlib.widget.CustomGridLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.bean.ClassifyBean;
import com.taldatec.changduvoice.classify.bean.ClassifyResult;
import com.taldatec.changduvoice.classify.request.ClassifyRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassifyFragment extends BaseFragment {
    private DragRecyclerView classify_recyclerView;
    private ClassifyAdapter classifyAdapter;
    private LoadingView mLoadingView;

    @Override
    protected int getLayoutRes() {
        return R.layout.classify_fragment;
    }

    @Override
    public void init(View rootView) {
        classify_recyclerView = (DragRecyclerView) rootView.findViewById(R.id.classify_recyclerView);
        // Unregistered in onDestroy. init must run only once per instance, because EventBus throws
        // when the same subscriber registers twice.
        EventBus.getDefault().register(this);
        mLoadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                // Loading is set again before each retry so that onResponse's isLoading check can
                // clear it.
                mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
                request();
            }
        });
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        request();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    //网络请求
    private void request() {
        ClassifyRequest request = new ClassifyRequest();
        request.request(new DefaultHttpListener<ResponseObjects.ClassifyResponseObject>() {

            @Override
            public void onResponse(ResponseObjects.ClassifyResponseObject response) {
                if (mLoadingView.isLoading()) {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                }
                // Only the first entry is used. A null response, an empty list, a null first
                // entry, or an entry with neither details nor others all fall through to the empty
                // state.
                if (response != null && !response.getResponseObject().isEmpty()) {
                    ClassifyResult result = response.getResponseObject().get(0);
                    if (result != null && (result.getDetails() != null || result.getOthers() != null)) {
                        // Either list may be null here; ClassifyAdapter replaces a null others
                        // list with an empty one.
                        setAdapter(result.getDetails(), result.getOthers());
                        return;
                    }
                }
                mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
            }

            @Override
            public void onError(ResponseThrowable errorInfo) {
                // Any request failure shows the network-error state, whose retry calls request
                // again.
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    public void setAdapter(List<ClassifyBean> recommendClassifiesList, List<ClassifyBean> others) {
        // A detached fragment has no activity, so a response that arrives late is dropped instead
        // of building views.
        if (getActivity() != null) {
            GridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), 4);
            classify_recyclerView.setLayoutManager(layoutManager);
            classifyAdapter = new ClassifyAdapter(getActivity(), recommendClassifiesList, others);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With four spans per row, four other-category cells share a row, while the
                    // history, recommend, title and spacer rows each take a whole row. The adapter
                    // field read here is assigned just above, so it is set before the grid asks
                    // for sizes.
                    int type = classifyAdapter.getItemViewType(position);
                    if (type == ClassifyAdapter.OTHER_CONTENT_ITEM)
                        return 1; //一个格子
                    else
                        return 4; //占满所有的格子
                }
            });
            classify_recyclerView.setHasFixedSize(true);
            classify_recyclerView.setNestedScrollingEnabled(false);
            classify_recyclerView.setAdapter(classifyAdapter);

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doHistoryEvent(ClassifyHistoryEvent event) {
        // Events that arrive before setAdapter has run are ignored because classifyAdapter is
        // still null. The holder is also null until the history row is first created.
        if (event != null && classifyAdapter != null) {
            HistoryViewHolder holder = classifyAdapter.getHistoryViewHolder();
            if (holder != null) {
                holder.setData();
            }
        }
    }
}
