/*
 * Lists replies to the user's comments in the message center using a single row layout. The owning
 * MessageCommentFragment fills it through addComment, which replaces the list, or addMoreComment,
 * which appends to it. Each row shows the replier's avatar, name, time and reply text, with the
 * original comment formatted into a string resource. Tapping the row reports an analytics event
 * and navigates by the item's url through JumpUtil. Tapping the reply text hands the item back to
 * the fragment's commentVisible, except for type 3.
 */
package com.taldatec.changduvoice.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.CircleTextImageView;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.emoji.EmojiTextView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.message.MessageCommentFragment;
import com.taldatec.changduvoice.message.bean.MessageCommentBean;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
    private List<MessageCommentBean> mCommentBeanList = new ArrayList<MessageCommentBean>();
    private Context mContext;
    /**
     * May be null, so the reply-text click handler checks it before calling back.
     */
    private MessageCommentFragment messageCommentFragment;

    public MessageCommentAdapter(Context mContext, MessageCommentFragment messageCommentFragment) {
        this.messageCommentFragment=messageCommentFragment;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so every row is a CommentHolder built from the same layout.
        return new CommentHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_center_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentHolder instances.
        CommentHolder commentHolder = (CommentHolder)holder;
        commentHolder.bindHolder(position);
    }

    /**
     * The parameter shadows the field, so this. is needed to reach the adapter's list; a null
     * argument keeps the current rows but still notifies.
     */
    public void addComment(List<MessageCommentBean> mCommentBeanList) {
        if (mCommentBeanList != null){
            this.mCommentBeanList.clear();
            notifyDataSetChanged();
            this.mCommentBeanList.addAll(mCommentBeanList);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Appends after the rows already shown, which suits loading a further page; a null argument
     * adds nothing.
     */
    public void addMoreComment(List<MessageCommentBean> mCommentBeanList) {
        if (mCommentBeanList != null){
            notifyDataSetChanged();
            this.mCommentBeanList.addAll(mCommentBeanList);
        }
        notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so each holder reads the adapter's list, context and fragment
     * directly.
     */
    class CommentHolder extends RecyclerView.ViewHolder{
        private LinearLayout llReplyComment;
        private CircleTextImageView ivHeader;
        private TextView tvReplyNickname;
        private TextView tvReplyTime;
        private EmojiTextView tvReplyContent;
        private LinearLayout rlCommentLayout;
        private EmojiTextView tvComment;

        public CommentHolder(View itemView) {
            super(itemView);
            llReplyComment=(LinearLayout)itemView.findViewById(R.id.ll_reply_comment);
            ivHeader=(CircleTextImageView)itemView.findViewById(R.id.iv_header);
            tvReplyNickname=(TextView)itemView.findViewById(R.id.tv_reply_nickname);
            tvReplyTime=(TextView)itemView.findViewById(R.id.tv_reply_time);
            tvReplyContent=(EmojiTextView)itemView.findViewById(R.id.tv_reply_content);
            rlCommentLayout=(LinearLayout)itemView.findViewById(R.id.rl_comment_layout);
            tvComment=(EmojiTextView)itemView.findViewById(R.id.tv_comment);
        }

        public void bindHolder(int position){
            // A null entry skips all binding, so the row keeps the text and listeners from its
            // previous use.
            final MessageCommentBean messageCommentBean = mCommentBeanList.get(position);
            if(messageCommentBean != null) {

                //头像
                GlideImageLoader.getInstance().loadImage(mContext, ivHeader, messageCommentBean.getHead(), R.drawable.default_header);

                //昵称
                tvReplyNickname.setText(StringUtil.nullToString(messageCommentBean.getName()));

                //时间
                tvReplyTime.setText(StringUtil.nullToString(messageCommentBean.getSendTime()));

                //回复评论的内容
                tvReplyContent.setText(StringUtil.nullToString(messageCommentBean.getContent()));

                //源自评论的内容
                tvComment.setText(mContext.getResources().getString(R.string.origin_comment,StringUtil.nullToString(messageCommentBean.getOrigin())));

                // The whole reply block is the tap target for navigation; the url is passed to
                // JumpUtil as is.
                llReplyComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengEvent.onEvent(mContext, ActionEvent.MESSAGE_CENTER_COMMENT_JUMP_DETAIL);
                        JumpUtil.jumpByParseUrl(mContext,messageCommentBean.getUrl());
                    }
                });

                // Holders are recycled, so the type 3 branch must clear a listener set for an
                // earlier item; setOnClickListener makes a view clickable, and a null listener
                // does not undo that, which is why setClickable(false) follows.
                if(messageCommentBean.getType() != 3){
                    tvReplyContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (messageCommentFragment!=null) {
                                // The fragment receives the whole bean, so it can act on the
                                // specific comment that was tapped.
                                messageCommentFragment.commentVisible(messageCommentBean);
                            }
                        }
                    });
                }else {
                    tvReplyContent.setOnClickListener(null);
                    tvReplyContent.setClickable(false);
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when there is no list, so an empty adapter draws no rows.
        if(mCommentBeanList != null){
            return  mCommentBeanList.size();
        }else{
            return 0;
        }
    }
}
