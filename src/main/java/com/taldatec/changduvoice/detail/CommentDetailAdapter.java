/*
 * Supplies the comment detail list: row 0 shows the main comment with its like button and reply
 * count, and each later row shows one reply from mReplyBeanList at index position minus 1. Both
 * kinds of row use the same layout and view holder, which switches sections on or off per row.
 * Tapping a row's text stores a reply prefix and target id here and opens the activity's input
 * bar; the activity reads them back with getReplyContent and getReplyId when sending. Pages from
 * the activity replace or extend the reply list, a posted reply is inserted at the top, and liking
 * or replying updates the counts locally and posts an EventBus event.
 */
package com.taldatec.changduvoice.detail;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.eventbus.PriseSucessEvent;
import com.solrovia.commonlib.eventbus.ReplySucessEvent;
import com.solrovia.commonlib.utils.CircleTextImageView;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.detail.bean.CommentBean;
import com.taldatec.changduvoice.detail.bean.CommentDetailResult;
import com.taldatec.changduvoice.detail.request.PriseRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommentDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor casts its argument, so the adapter must be created by a
     * CommentDetailActivity or the cast throws.
     */
    private CommentDetailActivity mActivity;
    private CommentBean mCommentBean;
    private List<CommentBean.ReplyBean> mReplyBeanList = new ArrayList();
    /**
     * Prefix prepended to the next reply; empty when answering the main comment or after a reply
     * is posted.
     */
    private String replyContent = "";
    /**
     * Id of the reply being answered: -1 initially and after posting, 0 when the main comment was
     * tapped, otherwise the tapped reply's id.
     */
    private long replyId = -1;

    public CommentDetailAdapter(Activity activity) {
        this.mActivity = (CommentDetailActivity) activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentDetailViewHolder(
                LayoutInflater.from(mActivity).inflate(R.layout.item_comment_detail_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentDetailViewHolder viewHolder = (CommentDetailViewHolder) holder;
        viewHolder.bindHolder(position);
    }

    @Override
    public int getItemCount() {
        if (mReplyBeanList != null) {
            // One extra row for the main comment, e.g. 5 replies give 6 rows; with no replies
            // there is still one row.
            return mReplyBeanList.size() + 1;
        }
        return 1;
    }

    class CommentDetailViewHolder extends RecyclerView.ViewHolder {
        CircleTextImageView ivHeader;
        TextView tvNickname;
        TextView tvContent;
        TextView tvTime;

        LinearLayout llPrise;
        ImageView ivPrise;
        TextView tvPrise;
        TextView tvCommentCount;
        LinearLayout llWonderfulReply;
        TextView tvDivider;

        public CommentDetailViewHolder(View itemView) {
            super(itemView);
            ivHeader = (CircleTextImageView) itemView.findViewById(R.id.iv_header);
            tvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);

            llPrise = (LinearLayout) itemView.findViewById(R.id.ll_prise);
            ivPrise = (ImageView) itemView.findViewById(R.id.iv_prise);
            tvPrise = (TextView) itemView.findViewById(R.id.tv_prise);
            tvCommentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            llWonderfulReply = (LinearLayout) itemView.findViewById(R.id.ll_wonderful_reply);
            tvDivider = (TextView) itemView.findViewById(R.id.tv_divider);
        }

        public void bindHolder(int position) {
            // Row 0 is left unbound until mCommentBean has been set by a loaded page.
            if (position == 0) {
                if (mCommentBean != null) {
                    // Holders are recycled between header and reply rows, so each branch sets the
                    // visibility of every section it relies on.
                    llWonderfulReply.setVisibility(View.VISIBLE);
                    llPrise.setVisibility(View.VISIBLE);
                    tvDivider.setVisibility(View.GONE);
                    GlideImageLoader.getInstance().loadImage(mActivity, ivHeader, mCommentBean.getHeadUrl(),
                            R.drawable.default_header);
                    tvNickname.setText(mCommentBean.getSenderName());
                    tvContent.setText(Html.fromHtml(mCommentBean.getContent()));
                    tvTime.setText(mCommentBean.getSendTime());
                    if (mCommentBean.isHasSupport()) {//是否已点赞
                        ivPrise.setImageResource(R.drawable.icon_comment_prise);
                        tvPrise.setTextColor(mActivity.getResources().getColor(R.color.catalog_play));
                    } else {
                        ivPrise.setImageResource(R.drawable.icon_comment_unprise);
                        tvPrise.setTextColor(mActivity.getResources().getColor(R.color.color_bbbbbb));
                    }
                    tvPrise.setText(String.valueOf(mCommentBean.getSupportNum()));

                    llPrise.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A comment that is already liked ignores further taps, so a like is
                            // sent at most once per state.
                            if (!mCommentBean.isHasSupport()) {
                                prise(mCommentBean.getCommentId(), ivPrise, tvPrise, llPrise);
                            }
                        }
                    });

                    tvCommentCount.setText(String.format(mActivity.getResources().getString(R.string.comment_count)
                            , String.valueOf(mCommentBean.getCommentNum())));
                    tvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActivity != null) {
                                replyContent = "";
                                // 0 marks a reply addressed to the main comment rather than to
                                // another reply.
                                replyId = 0;
                                String commentHint = mActivity.getResources().getString(R.string.reply_comment_hint)
                                        + mCommentBean.getSenderName();
                                mActivity.commentVisible(commentHint);
                            }
                        }
                    });
                }
            } else {
                // Reply rows hide the like and reply-count sections and show the divider instead.
                llWonderfulReply.setVisibility(View.GONE);
                llPrise.setVisibility(View.GONE);
                tvDivider.setVisibility(View.VISIBLE);

                CommentBean.ReplyBean replyBean = mReplyBeanList.get(position - 1);
                if (replyBean != null) {
                    GlideImageLoader.getInstance().loadImage(mActivity, ivHeader, replyBean.getHeadUrl(),
                            R.drawable.default_header);
                    tvNickname.setText(replyBean.getSenderName());

                    // Builds grey reply-to text followed by the reply text in the main colour,
                    // e.g. a hint of length h and a 4-character name give a grey span over 0 to
                    // h+6, then the content span from h+6 to the end.
                    SpannableStringBuilder spannableString = new SpannableStringBuilder();
                    if (!TextUtils.isEmpty(replyBean.getToName())) {
                        spannableString.append(mActivity.getResources().getString(R.string.reply_comment_hint));
                        spannableString.append(replyBean.getToName());
                        spannableString.append(": ");
                        spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources()
                                        .getColor(R.color.color_a2a2a2)), 0, spannableString.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if (!TextUtils.isEmpty(replyBean.getContent())) {
                        int length = spannableString.length();
                        spannableString.append(replyBean.getContent());
                        spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources()
                                        .getColor(R.color.main_app_name)), length, spannableString.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    tvContent.setText(spannableString);
                    tvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mActivity != null) {
                                // Answering a reply stores a formatted prefix with the sender's
                                // name and that reply's id, which the activity sends with the
                                // typed text.
                                replyContent = String.format(mActivity.getResources().getString(R.string.reply_content)
                                        , replyBean.getSenderName());
                                replyId = replyBean.getRepyId();
                                String commentHint = mActivity.getResources().getString(R.string.reply_comment_hint)
                                        + replyBean.getSenderName();
                                mActivity.commentVisible(commentHint);
                            }
                        }
                    });
                    tvTime.setText(replyBean.getReplyTime());
                }
            }
        }
    }

    /**
     * 评论点赞
     */
    private void prise(final long commentId, final ImageView ivPrise, final TextView tvPrise
            , final LinearLayout llPrise) {
        // Clicks are disabled during the request so a second tap cannot send a duplicate like;
        // both outcomes turn them back on.
        llPrise.setClickable(false);
        PriseRequest priseRequest = new PriseRequest(commentId, 0);
        priseRequest.request(new DefaultHttpListener<ResponseObjects.PriseResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.PriseResponseObject responseObject) {
                llPrise.setClickable(true);
                if (!ResponseObjectUtil.isEmpty(responseObject) && mCommentBean != null) {
                    tvPrise.setTextColor(mActivity.getResources().getColor(R.color.catalog_play));
                    ivPrise.setImageResource(R.drawable.icon_comment_prise);
                    // The count is raised by one locally instead of being fetched again, and the
                    // liked state is saved on the bean so a rebind shows it.
                    int count = mCommentBean.getSupportNum() + 1;
                    tvPrise.setText(String.valueOf(count));
                    mCommentBean.setSupportNum(count);
                    mCommentBean.setHasSupport(true);
                    // Lets other screens showing the same comment update their like state.
                    EventBus.getDefault().post(new PriseSucessEvent(commentId, true));
                }
            }

            @Override
            public void onError(ResponseThrowable throwable) {
                llPrise.setClickable(true);
                showServerErrorMessage(mActivity, throwable);
            }
        });
    }

    /**
     * @param commentDetailResult 评论详情返回的结果
     */
    public void setCommentDetailResult(CommentDetailResult commentDetailResult) {
        if (commentDetailResult != null && commentDetailResult.getComment() != null) {
            // A result without a comment is ignored, and replies are replaced only when the new
            // list is non-empty, so an empty reply list keeps the old rows.
            mCommentBean = commentDetailResult.getComment();
            if (commentDetailResult.getReplyList() != null && commentDetailResult.getReplyList().size() > 0) {
                mReplyBeanList.clear();
                notifyDataSetChanged();
                mReplyBeanList.addAll(commentDetailResult.getReplyList());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 上拉加载更多的评论回复集合
     */
    public void addCommentDetailResult(CommentDetailResult commentDetailResult) {
        if (commentDetailResult != null && commentDetailResult.getReplyList() != null
                && commentDetailResult.getReplyList().size() > 0) {
            // Each loaded page is appended after the rows already shown.
            mReplyBeanList.addAll(commentDetailResult.getReplyList());
            notifyDataSetChanged();
        }
    }

    /**
     * 添加回复的评论内容
     */
    public void addReplyBean(CommentBean.ReplyBean mReplyBean) {
        // Needs a loaded main comment, since the reply count and event use its id.
        if (mReplyBean != null && mCommentBean != null) {
            // Inserted at index 0 so the new reply appears directly under the main comment.
            mReplyBeanList.add(0, mReplyBean);
            int count = mCommentBean.getCommentNum() + 1;
            mCommentBean.setCommentNum(count);
            // Resets the reply target so the next send without a row tap goes to the main comment.
            replyContent = "";
            replyId = -1;
            notifyDataSetChanged();
            // Copies each field of the new reply into the event so other screens can add it
            // without a request.
            ReplySucessEvent event = new ReplySucessEvent();
            event.commentId = mCommentBean.getCommentId();
            event.RepyId = mReplyBean.getRepyId();
            event.SenderId = mReplyBean.getSenderId();
            event.HeadUrl = mReplyBean.getHeadUrl();
            event.ReplyTime = mReplyBean.getReplyTime();
            event.SenderName = mReplyBean.getSenderName();
            event.ToName = mReplyBean.getToName();
            event.Content = mReplyBean.getContent();
            EventBus.getDefault().post(event);
        }
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }
}
