/*
 * Shows the user's subscriptions as a horizontal strip inside a host activity, through one shared
 * helper instance. A caller gets the helper with getInstance, calls of once with the activity, and
 * calls onDestroy when done. of looks up the views, installs the inner adapter, registers on
 * EventBus and fetches page 1. Each SubscriptionssEvent or SwichUserEvent fetches page 1 again and
 * pushes the items into the adapter. The adapter draws each cover with its badges, and a tap on a
 * cover opens that item's URL through JumpUtil.
 */
package com.taldatec.changduvoice.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.SubscriptionssEvent;
import com.solrovia.commonlib.eventbus.SwichUserEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.mine.bean.SubscribesResult;
import com.taldatec.changduvoice.mine.request.SubscripsRequest;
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

/**
 * 我的订阅列表
 */
public class SubscriptHelper {
    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile SubscriptHelper subscriptHelper;
    /**
     * The list and more-button views, the adapter and the activity are set only by of, so every
     * method that uses them assumes of has already run.
     */
    private RecyclerView subscriptRecyclerView;
    private SubscriptionsAdapter mAdapter;
    private View llMore;
    /**
     * Always reset to 1 before a request, so this strip only ever shows the first page of
     * subscriptions.
     */
    private int pageIndex = 1;

    private LinearLayoutManager linearLayoutManager;
    private Activity mActivity;

    private SubscriptHelper() {

    }

    /**
     * The first check skips locking once the instance exists, and the second check inside the lock
     * stops two threads that both saw null from each building a helper.
     */
    public static SubscriptHelper getInstance() {
        if (subscriptHelper == null) {
            synchronized (SubscriptHelper.class) {
                if (subscriptHelper == null) {
                    subscriptHelper = new SubscriptHelper();
                }
            }
        }
        return subscriptHelper;
    }

    /**
     * Binds the helper to the activity's views and loads the first page. This must not be called
     * again before onDestroy, because EventBus rejects registering the same subscriber twice.
     */
    public void of(Activity activity) {
        // Registration comes first, so an event posted while the views are being bound still
        // reaches this helper once it is delivered on the main thread.
        EventBus.getDefault().register(this);
        mActivity = activity;
        llMore = mActivity.findViewById(R.id.ll_more_subscript);
        subscriptRecyclerView = (RecyclerView) mActivity.findViewById(R.id.subscript_recycler_view);
        // The horizontal orientation lays the covers out side by side, matching the left-margin
        // spacing that the view holder applies.
        linearLayoutManager = new CustomLinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        subscriptRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new SubscriptionsAdapter(mActivity);
        subscriptRecyclerView.setAdapter(mAdapter);
        initListener();
        getSubscripsList();
    }

    private void initListener() {
        // The more button logs an analytics event and opens SubscriptionsActivity, which shows the
        // full paged list.
        llMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mActivity != null) {
                    UmengEvent.onEvent(mActivity, ActionEvent.SUBSCRIBE_MORE);
                    Intent intentDes = new Intent(mActivity, SubscriptionsActivity.class);
                    mActivity.startActivity(intentDes);
                }
            }
        });

    }


    private void getSubscripsList() {
        pageIndex = 1;
        (new SubscripsRequest(pageIndex)).request(new DefaultHttpListener<ResponseObjects.SubscripsResponseObject>() {
            @Override public void onResponse(ResponseObjects.SubscripsResponseObject response) {
                // Only the first element of the response list is read; a non-empty subscription
                // list shows the strip, and anything else hides it.
                if (!ResponseObjectUtil.isEmpty(response)) {
                    SubscribesResult subscribesResult = response.getResponseObject().get(0);
                    if (subscribesResult != null && subscribesResult.getSubscrib() != null && subscribesResult.getSubscrib().size() > 0) {
                        subscriptRecyclerView.setVisibility(View.VISIBLE);
                        // The adapter's addAll replaces its contents, so a repeated fetch shows
                        // the new list instead of appending to the old one.
                        mAdapter.addAll(subscribesResult.getSubscrib());
                    } else {
                        subscriptRecyclerView.setVisibility(View.GONE);
                    }

                }

            }

            // A failed request hides the whole strip rather than showing an error state.
            @Override public void onError(ResponseThrowable throwable) {
                subscriptRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Any subscribe or unsubscribe, including one made in SubscriptionsActivity, reloads the strip
     * from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionssEvent(SubscriptionssEvent event) {
        getSubscripsList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwichUserEvent(SwichUserEvent event) {
        // 切换用户登录、未登录
        getSubscripsList();
    }

    /**
     * Unregisters and drops the shared instance, so the next getInstance builds a fresh helper
     * holding no reference to this activity.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        subscriptHelper = null;

    }

    /**
     * An inner adapter that holds its own item list, separate from the top-level
     * SubscriptionsAdapter of the same name.
     */
    class SubscriptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;

        private List<SubscribesResult.Subscribes> mSubscriptionsList = new ArrayList<>();

        public SubscriptionsAdapter(Context context) {
            this.mContext = context;
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubscriptionsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_subscriptions, parent, false));

        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SubscriptionsViewHolder) holder).bindHolder(position);
        }

        @Override public int getItemCount() {
            return mSubscriptionsList.size();
        }

        class SubscriptionsViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout rlSubscriptions;
            ImageView ivBook;
            ImageView ivCorner;

            private ImageView icBookType;

            public SubscriptionsViewHolder(View itemView) {
                super(itemView);
                rlSubscriptions = (RelativeLayout) itemView.findViewById(R.id.rl_subscriptions);
                ivBook = (ImageView) itemView.findViewById(R.id.iv_book);
                ivCorner = (ImageView) itemView.findViewById(R.id.iv_corner);
                icBookType = (ImageView) itemView.findViewById(R.id.icon_booktype);
            }

            public void bindHolder(int position) {
                final SubscribesResult.Subscribes subscribes = mSubscriptionsList.get(position);
                if (subscribes != null) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlSubscriptions.getLayoutParams();
                    // Only the first item has no left margin, and every later item gets a 15 dp
                    // left margin. For example, positions 0, 1 and 2 get 0, 15 and 15 dp, so gaps
                    // appear only between covers.
                    layoutParams.setMargins(position == 0 ? 0 : ScreenUtil.dip2px(15), 0, 0, 0);
                    rlSubscriptions.setLayoutParams(layoutParams);
                    GlideImageLoader.getInstance().loadImage(mContext, ivBook, subscribes.getCover(), R.drawable.default_list);
                    // The corner badge shows only when the item reports new content, and the type
                    // icon below shows only for items flagged as read books.
                    ivCorner.setVisibility(subscribes.isHasNew() ? View.VISIBLE : View.GONE);

                    if (subscribes.isReadBook()) {
                        icBookType.setVisibility(View.VISIBLE);
                    } else {
                        icBookType.setVisibility(View.GONE);
                    }

                    rlSubscriptions.setOnClickListener(new View.OnClickListener() {

                        @Override public void onClick(View view) {
                            UmengEvent.onEvent(mContext, ActionEvent.MY_SUBSCRIBE);
                            JumpUtil.jumpByParseUrl(mContext, subscribes.getUrl());
                        }
                    });
                }
            }

        }

        /**
         * A null or empty list leaves the old items in place, but the view is still notified. For
         * example, a refresh that returns no items keeps the previous covers, although the strip
         * itself is hidden by the caller.
         */
        public void addAll(List<SubscribesResult.Subscribes> list) {
            if (list != null && list.size() > 0) {
                mSubscriptionsList.clear();
                mSubscriptionsList.addAll(list);
            }
            notifyDataSetChanged();
        }

        /**
         * Appends without clearing and notifies in every case, even when the list is empty.
         */
        public void addMore(List<SubscribesResult.Subscribes> list) {
            if (list != null && list.size() > 0) {
                mSubscriptionsList.addAll(list);
            }
            notifyDataSetChanged();
        }

        /**
         * Removes only the first item whose bookId matches, using TextUtils.equals so null ids
         * compare without throwing. It returns the backing list itself, and it does not notify the
         * view.
         */
        public List<SubscribesResult.Subscribes> remove(String bookId) {
            for (int i = 0; i < mSubscriptionsList.size(); i++) {
                if (TextUtils.equals(mSubscriptionsList.get(i).getBookId(), bookId)) {
                    mSubscriptionsList.remove(i);
                    break;
                }
            }
            return mSubscriptionsList;
        }
    }
}
