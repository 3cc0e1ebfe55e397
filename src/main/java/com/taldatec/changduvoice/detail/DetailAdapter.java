/*
 * Binds a book's comments into a RecyclerView, each row showing avatar, name, expandable HTML
 * text, time, a support count and up to five replies. A tap on a comment or a reply records the
 * reply target in the adapter and asks DetailActivity to show its input box. The owner reads that
 * target through getClickCommentId, getReplyId and getReplyContent, and after posting hands the
 * new reply to addReplyBean, which clears it. Support taps go through prise, which updates the
 * matching bean and redraws. ReplySucessEvent and PriseSucessEvent arrive on the main thread and
 * change the same beans.
 */
package com.taldatec.changduvoice.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.PriseSucessEvent;
import com.solrovia.commonlib.eventbus.ReplySucessEvent;
import com.solrovia.commonlib.utils.CircleTextImageView;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.detail.bean.CommentBean;
import com.taldatec.changduvoice.detail.request.PriseRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adapter for the comment list of one book. It registers itself with the default EventBus when it
 * is built, so its owner must call destroy() to unregister it. Between a tap on a comment or reply
 * and the posting of the reply, it holds the reply target in clickCommentId, replyId and
 * replyContent.
 */
public class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter and never replaced; setCommentBeanList and addCommentBeanList add the
     * caller's items into it rather than keeping the caller's list.
     */
    private List<CommentBean> mCommentBeanList = new ArrayList<>();

    /**
     * Width given to every content view: the screen width less ScreenUtil.dip2px(79). If those
     * return 1080 and 237, each row's text is laid out at 843.
     */
    private int mContentWidth;
    /**
     * Cast in the constructor, so the activity passed in must be a DetailActivity.
     */
    private DetailActivity mActivity;
    /**
     * Comment that the next posted reply goes under, with -1 meaning no target; set by taps on
     * comments or replies and cleared by addReplyBean.
     */
    private long clickCommentId = -1L;
    /**
     * 0 when the comment itself was tapped, the tapped reply's id when a reply was tapped, and -1
     * after a reply has been added.
     */
    private long replyId = -1L;
    /**
     * Empty for a reply to the comment; for a reply to a reply it holds R.string.reply_content
     * formatted with that reply's sender name.
     */
    private String replyContent = "";
    /**
     * Sent to CommentDetailActivity by the "look more" row; reset swaps it without touching the
     * list.
     */
    private String mBookId;
    /**
     * Comment ids with a support request in flight; prise adds the id before sending and both
     * callbacks remove it.
     */
    private Set<Long> mPrisePending = new HashSet<>();

    public DetailAdapter(Activity activity, String bookId) {
        mContentWidth = ScreenUtil.getScreenWidth(activity) - ScreenUtil.dip2px(79);
        // The EventBus keeps a reference to this adapter until destroy() runs.
        EventBus.getDefault().register(this);
        this.mActivity = (DetailActivity) activity;
        mBookId = bookId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        return new CommentViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_comment_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder viewHolder = (CommentViewHolder) holder;
        // The cast holds because onCreateViewHolder only ever builds CommentViewHolder.
        viewHolder.bindHolder(position);
    }

    /**
     * Changes only the book id used by later "look more" taps; existing rows and comments stay as
     * they are.
     */
    public void reset(String bookId) {
        this.mBookId = bookId;
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        CircleTextImageView ivHeader;
        TextView tvNickname;
        ExpandableTextView tvContent;
        TextView tvTime;
        LinearLayout llPrise;
        ImageView ivPrise;
        TextView tvPrise;
        ImageView ivReply;
        LinearLayout llReply;


        public CommentViewHolder(View itemView) {
            super(itemView);
            ivHeader = (CircleTextImageView) itemView.findViewById(R.id.iv_header);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tvContent = (ExpandableTextView) itemView.findViewById(R.id.tv_content);
            // The width is forced to mContentWidth so it matches the width passed to
            // updateForRecyclerView during bind.
            ViewGroup.LayoutParams params = tvContent.getLayoutParams();
            params.width = mContentWidth;
            tvContent.setLayoutParams(params);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            llPrise = (LinearLayout) itemView.findViewById(R.id.ll_prise);
            ivPrise = (ImageView) itemView.findViewById(R.id.iv_prise);
            tvPrise = (TextView) itemView.findViewById(R.id.tv_prise);
            ivReply = (ImageView) itemView.findViewById(R.id.iv_reply);
            llReply = (LinearLayout) itemView.findViewById(R.id.ll_reply);
        }

        /**
         * Runs on every bind of a recycled holder, so each listener is set again here to capture
         * this position's bean. A null bean leaves the row showing whatever it held before.
         */
        public void bindHolder(final int position) {
            final CommentBean commentBean = mCommentBeanList.get(position);
            if (commentBean != null) {
                GlideImageLoader.getInstance().loadImage(mActivity, ivHeader, commentBean.getHeadUrl(), R.drawable.default_header);
                tvNickname.setText(commentBean.getSenderName());

                // The expand state is kept on the bean, so when the view is rebound to another row
                // and later back, updateForRecyclerView restores it. A null view stores 0.
                tvContent.setExpandListener(new ExpandableTextView.OnExpandListener() {
                    @Override
                    public void onExpand(ExpandableTextView view) {
                        commentBean.setExpandState(view == null ? 0 : view.getExpandState());
                    }

                    @Override
                    public void onShrink(ExpandableTextView view) {
                        commentBean.setExpandState(view == null ? 0 : view.getExpandState());
                    }
                });
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    /**
                     *回复功能统计
                     */
                        UmengEvent.onEvent(mActivity, ActionEvent.REPLY_COMMENT);
                        // A tap on the comment text targets the comment itself: replyId 0 and no
                        // quoted prefix. The hint is R.string.reply_comment_hint followed by the
                        // sender name.
                        clickCommentId = commentBean.getCommentId();
                        replyId = 0;
                        replyContent = "";
                        String hint = mActivity.getResources().getString(R.string.reply_comment_hint) + commentBean.getSenderName();
                        mActivity.commentVisible(hint, true, "");
                    }
                });
                // Null content is turned into a string by nullToString before HTML parsing, so
                // Html.fromHtml always gets an argument.
                Spanned html = Html.fromHtml(StringUtil.nullToString(commentBean.getContent()));
                tvContent.updateForRecyclerView(html, mContentWidth, commentBean.getExpandState());
                tvTime.setText(commentBean.getSendTime());
                // Both branches set the icon and the color, because a reused view would otherwise
                // keep the previous row's support look.
                if (commentBean.isHasSupport()) {
                    ivPrise.setImageResource(R.drawable.icon_comment_prise);
                    tvPrise.setTextColor(mActivity.getResources().getColor(R.color.catalog_play));
                } else {
                    ivPrise.setImageResource(R.drawable.icon_comment_unprise);
                    tvPrise.setTextColor(mActivity.getResources().getColor(R.color.color_bbbbbb));
                }
                tvPrise.setText(String.valueOf(commentBean.getSupportNum()));
                // The request is sent only while the comment is not yet supported. The comment
                // id picks the bean that the response updates.
                llPrise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!commentBean.isHasSupport()) {
                            prise(commentBean.getCommentId());
                        }
                    }
                });
                addReply(llReply, ivReply, commentBean.getReplyList(), commentBean.getCommentId());
            }
        }
    }

    /**
     * Fills one row's reply area and hides both the reply icon and the area when the list is null
     * or empty. The area is cleared first because a recycled row still holds the previous
     * comment's reply views.
     */
    private void addReply(LinearLayout layout, ImageView ivReply, List<CommentBean.ReplyBean> replyList, final long commentId) {
        if (layout == null || replyList == null || replyList.size() <= 0) {
            ivReply.setVisibility(View.GONE);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
            return;
        }
        ivReply.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        layout.removeAllViews();

        // Shows at most 5 reply rows, then a "look more" row whenever there are 5 or more replies.
        // With 7 replies there are 5 rows plus the link, with exactly 5 the same, and with 3 there
        // are 3 rows and no link.
        int visibleCount = 5;
        int count = 0;
        if (replyList.size() >= 5) {
            count = 5;
        } else {
            count = replyList.size();
        }
        for (int i = 0; i < count; i++) {
            View itemView = mActivity.getLayoutInflater().inflate(R.layout.item_reply_layout, null);
            final TextView tvContent = (TextView) itemView.findViewById(R.id.tv_reply_content);
            final CommentBean.ReplyBean replyBean = replyList.get(i);
            // A null entry adds no row but still uses one of the five slots.
            if (replyBean != null) {
                // The line reads sender, then R.string.reply_comment and the addressee when
                // getToName is non-empty, then ": ", all in grey. The content follows in the
                // main_app_name color.
                SpannableStringBuilder builder = new SpannableStringBuilder(replyBean.getSenderName());
                if (!TextUtils.isEmpty(replyBean.getToName())) {
                    builder.append(mActivity.getResources().getString(R.string.reply_comment));
                    builder.append(replyBean.getToName());
                }
                builder.append(": ");
                builder.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_a2a2a2)), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if (!TextUtils.isEmpty(replyBean.getContent())) {
                    int start = builder.length();
                    builder.append(replyBean.getContent());
                    builder.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.main_app_name)), start, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                tvContent.setText(builder);
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengEvent.onEvent(mActivity, ActionEvent.REPLY_COMMENT);
                        // A tap on a reply targets its parent comment, keeps the reply id and
                        // builds the quoted prefix from the reply's sender; the hint names that
                        // sender too.
                        clickCommentId = commentId;
                        replyId = replyBean.getRepyId();
                        replyContent = String.format(mActivity.getResources().getString(R.string.reply_content), replyBean.getSenderName());
                        String hint = mActivity.getResources().getString(R.string.reply_comment_hint) + replyBean.getSenderName();
                        mActivity.commentVisible(hint, true, "");
                    }
                });
                layout.addView(itemView);
            }
        }
        if (replyList.size() >= visibleCount) {
            View itemView = mActivity.getLayoutInflater().inflate(R.layout.item_reply_layout, null);
            TextView tvContent = (TextView) itemView.findViewById(R.id.tv_reply_content);
            final SpannableStringBuilder builder = new SpannableStringBuilder(mActivity.getResources().getString(R.string.look_more));
            builder.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.catalog_play)), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvContent.setText(builder);
            layout.addView(itemView);

            tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens CommentDetailActivity with the current mBookId and this row's comment
                    // id under BOOK_ID and COMMENT_ID.
                    Intent intent = new Intent(mActivity, CommentDetailActivity.class);
                    intent.putExtra("BOOK_ID", mBookId);
                    intent.putExtra("COMMENT_ID", commentId);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    class MyClickableSpan extends ClickableSpan {

        /**
         * Holds a color resource id, not a color value; updateDrawState resolves it each time the
         * span is drawn.
         */
        int mColor = R.color.main_app_name;

        public MyClickableSpan(int color) {
            this.mColor = color;
        }

        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mActivity.getResources().getColor(mColor));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Sends the support request, at most one at a time per comment. On a non-empty response it
     * finds the bean by comment id, bumps its count by 1 and calls notify. onError is left to the
     * surrounding listener code.
     */
    private void prise(final long commentId) {
        // Set.add returns false when the id is already pending, so a second tap during a request
        // sends nothing.
        if (!mPrisePending.add(commentId)) {
            return;
        }
        new PriseRequest(commentId, 0).request(new DefaultHttpListener<ResponseObjects.PriseResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.PriseResponseObject response) {
                // The id is released before the response is checked, so a later tap can try again
                // after an empty reply.
                mPrisePending.remove(commentId);
                if (!ResponseObjectUtil.isEmpty(response)) {
                    // Only the first bean with this id changes. Its count grows by 1, for example
                    // from 12 to 13, and the flag becomes true, so its click handler sends no
                    // further requests. An empty response leaves the beans alone and skips the
                    // redraw.
                    for (CommentBean commentBean : mCommentBeanList) {
                        if (commentBean != null && commentBean.getCommentId() == commentId) {
                            int supportNum = commentBean.getSupportNum() + 1;
                            commentBean.setSupportNum(supportNum);
                            commentBean.setHasSupport(true);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                // The id is released on failure too, and the error is passed to
                // showServerErrorMessage along with the activity.
                mPrisePending.remove(commentId);
                showServerErrorMessage(mActivity, throwable);
            }
        });
    }

    public void setCommentBeanList(List<CommentBean> commentBeanList) {
        if (commentBeanList != null && commentBeanList.size() > 0) {
            // The clear and its notify run only for a non-empty list, so null or empty input keeps
            // the current comments on screen.
            this.mCommentBeanList.clear();
            notifyDataSetChanged();

            this.mCommentBeanList.addAll(commentBeanList);
            notifyDataSetChanged();
        }
    }

    public void addCommentBeanList(List<CommentBean> commentBeanList) {
        if (commentBeanList != null && commentBeanList.size() > 0) {
            // Appends the next page at the end; null or empty input is ignored.
            this.mCommentBeanList.addAll(commentBeanList);
            notifyDataSetChanged();
        }
    }

    public void addCommentBean(CommentBean commentBean) {
        if (commentBean != null) {
            // A new comment goes to the top, at index 0.
            this.mCommentBeanList.add(0, commentBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds a posted reply under the comment in clickCommentId, creating the reply list when it is
     * null. The reply goes in at index 0, so it is among the five rows shown. If no comment
     * matches, nothing is added, but the target is still cleared and the list redrawn.
     */
    public void addReplyBean(CommentBean.ReplyBean replyBean) {
        for (int i = 0; i < mCommentBeanList.size(); i++) {
            CommentBean commentBean = mCommentBeanList.get(i);
            if (clickCommentId == commentBean.getCommentId()) {
                List<CommentBean.ReplyBean> replyList = commentBean.getReplyList();
                if (replyList == null) {
                    replyList = new ArrayList<CommentBean.ReplyBean>();
                    commentBean.setReplyList(replyList);
                }
                replyList.add(0, replyBean);
                break;
            }
        }
        // Resetting to -1, -1 and "" leaves no stale target for the next post.
        clickCommentId = -1;
        replyId = -1;
        replyContent = "";
        notifyDataSetChanged();
    }

    public long getClickCommentId() {
        return clickCommentId;
    }

    public void setClickCommentId(long clickCommentId) {
        this.clickCommentId = clickCommentId;
    }

    public String getReplyContent() {
        return replyContent;
    }

    @Override
    public int getItemCount() {
        if (mCommentBeanList != null) {
            return mCommentBeanList.size();
        }
        return 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplySucessEvent(ReplySucessEvent event) {
        if (event != null) {
            for (int i = 0; i < mCommentBeanList.size(); i++) {
                CommentBean commentBean = mCommentBeanList.get(i);
                if (event.commentId == commentBean.getCommentId()) {
                    List<CommentBean.ReplyBean> replyList = commentBean.getReplyList();
                    if (replyList == null) {
                        replyList = new ArrayList<CommentBean.ReplyBean>();
                        commentBean.setReplyList(replyList);
                    }
                    CommentBean.ReplyBean replyBean = new CommentBean.ReplyBean();
                    replyBean.setRepyId(event.RepyId);
                    replyBean.setSenderId(event.SenderId);
                    replyBean.setHeadUrl(event.HeadUrl);
                    replyBean.setReplyTime(event.ReplyTime);
                    replyBean.setSenderName(event.SenderName);
                    replyBean.setToName(event.ToName);
                    replyBean.setContent(event.Content);
                    replyList.add(0, replyBean);

                    break;
                }
            }
            notifyDataSetChanged();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPriseSucessEvent(PriseSucessEvent event) {
        if (event != null) {
            for (int i = 0; i < mCommentBeanList.size(); i++) {
                CommentBean commentBean = mCommentBeanList.get(i);
                if (event.mCommentId == commentBean.getCommentId()) {
                    commentBean.setSupportNum(commentBean.getSupportNum() + 1);
                    commentBean.setHasSupport(event.mHasSupport);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void destroy() {
        // After this, reply and support events no longer reach the adapter.
        EventBus.getDefault().unregister(this);
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }
}
