/*
 * Shows a horizontal strip of reading-history covers inside a host activity. of binds that
 * activity's views, attaches the adapter and fetches the first page of history records. EventBus
 * subscriptions fetch again when a home-tab click or a user switch arrives. getInstance shares one
 * lazily created helper, and onDestroy unregisters it and drops it, so each of call must be paired
 * with one onDestroy. The nested adapter replaces its whole list on each successful fetch, and
 * each row loads a cover image and opens the record's URL when tapped.
 */
package com.taldatec.changduvoice.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.ClickTagEvent;
import com.solrovia.commonlib.eventbus.SwichUserEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.mine.bean.HistoryRecordsResult;
import com.taldatec.changduvoice.mine.request.HistoryRecordsRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryHelper {
    /**
     * volatile so that a thread reading the field outside the lock in getInstance sees a fully
     * constructed helper.
     */
    private static volatile HistoryHelper historyHelper;
    private View llMore;
    private RecyclerView historyRecyclerView;
    private HistoryAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    private Activity mActivity;
    /**
     * Reset to 1 before every fetch; this class only ever requests the first page.
     */
    private int pageIndex = 1;

    private HistoryHelper() {

    }

    /**
     * Double-checked creation: the outer check skips locking once a helper exists, and the inner
     * check stops two threads that both saw null from building two helpers.
     */
    public static HistoryHelper getInstance() {
        if (historyHelper == null) {
            synchronized (SubscriptHelper.class) {
                if (historyHelper == null) {
                    historyHelper = new HistoryHelper();
                }
            }
        }
        return historyHelper;
    }

    /**
     * Registers with EventBus on every call. Calling of again before onDestroy makes EventBus
     * throw, because the instance is already registered.
     */
    public void of(Activity mActivity) {
        EventBus.getDefault().register(this);
        this.mActivity = mActivity;
        // Both lookups go through the activity, so its content view must already hold
        // ll_more_history and history_recycler_view when of is called.
        llMore = this.mActivity.findViewById(R.id.ll_more_history);
        historyRecyclerView = (RecyclerView) this.mActivity.findViewById(R.id.history_recycler_view);
        linearLayoutManager = new CustomLinearLayoutManager(this.mActivity);
        // Horizontal orientation lays the cover items side by side.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        historyRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new HistoryAdapter(mActivity);
        historyRecyclerView.setAdapter(mAdapter);
        initListener();
        getHistoryList();
    }

    private void initListener() {
        llMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    UmengEvent.onEvent(mActivity, ActionEvent.HISTORY_MORE);
                    Intent intent = new Intent(mActivity, HistoryActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Only the first result object of a non-empty response is read. If it has at least one entry,
     * the list is shown and the adapter's contents are replaced. If it has none, the list is
     * hidden. If ResponseObjectUtil reports the response as empty, both visibility and adapter are
     * left untouched.
     */
    private void getHistoryList() {
        pageIndex = 1;
        new HistoryRecordsRequest(pageIndex).request(new DefaultHttpListener<ResponseObjects.HistoryRecordsResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.HistoryRecordsResponseObject response) {
                if (!ResponseObjectUtil.isEmpty(response)) {
                    HistoryRecordsResult httpResult = response.getResponseObject().get(0);
                    if (httpResult != null && httpResult.getHistory() != null
                            && httpResult.getHistory().size() > 0) {
                        historyRecyclerView.setVisibility(View.VISIBLE);
                        mAdapter.addAll(httpResult.getHistory());
                    } else {
                        historyRecyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable e) {
                // On error the view is hidden, but the adapter keeps the items from the last
                // successful fetch.
                historyRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the main thread because the fetch result updates views. Only HOME click events
     * trigger a refetch; every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickTagEvent(ClickTagEvent event) {
        if (event != null && event.getmType() == ClickTagEvent.HOME) {
            getHistoryList();
        }
    }

    /**
     * Every user switch refetches, so the strip follows the account that LoginActivity has just
     * stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwichUserEvent(SwichUserEvent tagEvent) {
        getHistoryList();
    }

    /**
     * Clearing the static reference makes the next getInstance build a fresh helper. Without it,
     * the old activity and its views would be reused.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        historyHelper = null;
    }

    class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<HistoryRecordsResult.History> mHistoryList = new ArrayList<>();

        public HistoryAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_history_mine, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((HistoryViewHolder) holder).bindHolder(position);
        }

        @Override
        public int getItemCount() {
            return mHistoryList.size();
        }

        /**
         * Replaces the whole list. Null or empty input is ignored, which is why getHistoryList
         * hides the view in that case instead of calling this.
         */
        public void addAll(List<HistoryRecordsResult.History> recordResults) {
            if (recordResults != null && recordResults.size() > 0) {
                mHistoryList.clear();
                mHistoryList.addAll(recordResults);
                notifyDataSetChanged();
            }
        }

        /**
         * Appends to the current list and ignores null or empty input, just as addAll does.
         */
        public void addMore(List<HistoryRecordsResult.History> recordResults) {
            if (recordResults != null && recordResults.size() > 0) {
                mHistoryList.addAll(recordResults);
                notifyDataSetChanged();
            }
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder {
            ImageView ivBook;
            ImageView iconBooktype;
            RelativeLayout llHistory;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                llHistory = (RelativeLayout) itemView.findViewById(R.id.ll_history);
                ivBook = (ImageView) itemView.findViewById(R.id.iv_book);
                iconBooktype = (ImageView) itemView.findViewById(R.id.icon_booktype);
            }

            public void bindHolder(int position) {
                final HistoryRecordsResult.History history =
                        mHistoryList.get(position);
                // A null entry is skipped, so the holder keeps whatever it showed before.
                if (history != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llHistory.getLayoutParams();
                    // The cast requires the item's root parent to be a LinearLayout. Position 0
                    // gets no left margin and every later position gets dip2px(15); for example,
                    // items 0 and 1 get 0 and 15dp.
                    layoutParams.setMargins(position != 0 ? ScreenUtil.dip2px(15) : 0, 0, 0, 0);
                    llHistory.setLayoutParams(layoutParams);
                    // Passes R.drawable.default_list to the loader together with the record's
                    // cover URL.
                    GlideImageLoader.getInstance().loadImage(mContext, ivBook, history.getCover(), R.drawable.default_list);
                    // Set again on every bind, so a recycled holder opens the URL of the record it
                    // now shows.
                    llHistory.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UmengEvent.onEvent(mContext, ActionEvent.MY_HISTORY);
                            JumpUtil.jumpByParseUrl(mContext, history.getUrl());
                        }
                    });
                    // Both branches set visibility, so a recycled holder never keeps the badge of
                    // an earlier item.
                    if (history.isReadBook()) {
                        iconBooktype.setVisibility(View.VISIBLE);
                    } else {
                        iconBooktype.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
