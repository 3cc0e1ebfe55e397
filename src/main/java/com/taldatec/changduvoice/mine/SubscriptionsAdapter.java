/*
 * Binds rows of the full subscription list and lets the user toggle each subscription. The
 * activity fills the list through addAll and addMore and drops rows through remove. Tapping a row
 * opens its URL, and tapping the toggle icon sends an OperationSubRequest. Only when that request
 * succeeds does the item's isSub flag flip, its icon update and a SubscriptionssEvent go out, and
 * other screens react to that event. Failures show the server message and leave the state
 * unchanged.
 */
package com.taldatec.changduvoice.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.SubscriptionssEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.mine.bean.SubscribesResult;
import com.taldatec.changduvoice.mine.request.OperationSubRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SubscriptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the rows in display order, so positions used by bindHolder index straight into this
     * list.
     */
    private List<SubscribesResult.Subscribes> mSubscriptionsList = new ArrayList<>();
    private Activity mActivity;


    public SubscriptionsAdapter(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubscriptionsViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_subscriptions_list, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SubscriptionsViewHolder) holder).bindHolder(position);
    }

    @Override
    public int getItemCount() {
        return mSubscriptionsList.size();
    }

    class SubscriptionsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llSubscriptions;
        ImageView ivBook;
        TextView tvName;
        TextView tvDescribe;
        TextView tvSource;
        TextView tvProgress;
        ImageView ivCancel;
        ImageView ivCorner;

        private ImageView iconBooktype;

        public SubscriptionsViewHolder(View itemView) {
            super(itemView);
            llSubscriptions = (LinearLayout) itemView.findViewById(R.id.ll_subscriptions);
            ivBook = (ImageView) itemView.findViewById(R.id.iv_book);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDescribe = (TextView) itemView.findViewById(R.id.tv_describe);
            tvSource = (TextView) itemView.findViewById(R.id.tv_source);
            tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
            ivCancel = (ImageView) itemView.findViewById(R.id.iv_cancel);
            ivCorner = (ImageView) itemView.findViewById(R.id.iv_corner);
            iconBooktype = (ImageView) itemView.findViewById(R.id.icon_booktype);
        }

        public void bindHolder(int position) {
            final SubscribesResult.Subscribes subscribes = mSubscriptionsList.get(position);
            if (subscribes != null) {
                GlideImageLoader.getInstance().loadImage(mActivity, ivBook, subscribes.getCover(), R.drawable.default_list);
                tvName.setText(subscribes.getBookName());
                if (!TextUtils.isEmpty(subscribes.getDesc())) {
                    // The description is rendered as HTML. An empty one is set to "" explicitly,
                    // so a recycled row does not keep the previous item's text.
                    tvDescribe.setText(Html.fromHtml(subscribes.getDesc()));
                } else {
                    tvDescribe.setText("");
                }
                tvSource.setText(subscribes.getNewChapter());
                tvProgress.setText(subscribes.getProgress());

                llSubscriptions.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        JumpUtil.jumpByParseUrl(mActivity, subscribes.getUrl());
                    }
                });
                ivCorner.setVisibility(subscribes.isHasNew() ? View.VISIBLE : View.GONE);
                // The icon reflects the item's current isSub flag, which operationSub updates
                // after a successful request.
                ivCancel.setImageResource(subscribes.isSub() ? R.drawable.icon_collection : R.drawable.icon_nocollection);
                // Tagging the icon with its item lets operationSub tell whether the view still
                // shows that item when the response arrives, since views are recycled while
                // scrolling.
                ivCancel.setTag(subscribes);
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 取消订阅、订阅
                        operationSub(ivCancel, subscribes);
                    }

                });
                if (subscribes.isReadBook()) {
                    iconBooktype.setVisibility(View.VISIBLE);
                } else {
                    iconBooktype.setVisibility(View.GONE);
                }
            }
        }

    }


    private void operationSub(final ImageView ivCancel, final SubscribesResult.Subscribes subscribes) {
        int eventId;
        int actionId;
        // The event and action ids are chosen from the state before the request: a subscribed item
        // gets the cancel pair and an unsubscribed one the add pair.
        if (subscribes.isSub()) {
            eventId = ActionEvent.MY_CANCEL_SUBSCRITIONS;
            actionId = 12016;
        } else {
            eventId = ActionEvent.MY_ADD_SUBSCRITIONS;
            actionId = 12008;
        }

        UmengEvent.onEvent(mActivity, eventId);

        (new OperationSubRequest(actionId, subscribes.getBookId(), subscribes.getPlaceId())).request(new DefaultHttpListener<ResponseObjects.OperaionSubResponseObject>() {

            @Override
            public void onResponse(ResponseObjects.OperaionSubResponseObject response) {

                // isSub is read again here, in the response callback, and is flipped only now. The
                // icon changes only if the view's tag is still the same object, so a view rebound
                // to another row is left alone.
                if (subscribes.isSub()) {
                    if (ivCancel.getTag() == subscribes) {
                        ivCancel.setImageResource(R.drawable.icon_nocollection);
                    }
                    subscribes.setSub(false);
                } else {
                    if (ivCancel.getTag() == subscribes) {
                        ivCancel.setImageResource(R.drawable.icon_collection);
                    }
                    subscribes.setSub(true);
                }
                // The event carries the new state. For an unsubscribe, SubscriptionsActivity
                // removes the row by bookId, and the strip helper reloads its first page.
                EventBus.getDefault().post(new SubscriptionssEvent(subscribes.isSub(), subscribes.getBookId()));
                if (response != null && !TextUtils.isEmpty(response.getDescription())) {
                    Toast.makeText(mActivity, response.getDescription(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // A failure only shows a toast, and the item and its icon keep their previous
                // state.
                if (throwable != null && !TextUtils.isEmpty(throwable.message)) {
                    Toast.makeText(mActivity, throwable.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Replaces the rows only when the new list is non-empty. A null or empty list changes nothing
     * and does not notify the view.
     */
    public void addAll(List<SubscribesResult.Subscribes> list) {
        if (list != null && list.size() > 0) {
            mSubscriptionsList.clear();
            mSubscriptionsList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the next page and notifies only when the new page has items.
     */
    public void addMore(List<SubscribesResult.Subscribes> list) {
        if (list != null && list.size() > 0) {
            mSubscriptionsList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first row whose bookId matches, with null-safe comparison. It does not notify
     * the view, so the caller must call notifyDataSetChanged, and the returned list is the
     * adapter's own backing list.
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
