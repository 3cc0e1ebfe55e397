package com.taldatec.changduvoice.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.CircleTextImageView;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.emoji.EmojiTextView;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.ChatRecord;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.message.ChatBusiness;
import com.taldatec.changduvoice.message.MessageChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one row per friend conversation, read from DbBusiness.getFriendChatList(), and switches
 * the LoadingView between its empty and loaded states.
 */
public class ChatListAdapter extends RecyclerView.Adapter {

    private List<ChatRecord> mData = new ArrayList<>();
    private Context mContext;
    private LoadingView mLoadingView;

    public ChatListAdapter(Context mContext, LoadingView loadingView) {
        this.mContext = mContext;
        this.mLoadingView = loadingView;
        refresh();
    }


    /**
     * Reloads the whole list from the database. It runs from the constructor and after each
     * delete, so the LoadingView state always follows the reloaded size. A null result counts as
     * empty.
     */
    public void refresh() {
        mData.clear();
        notifyDataSetChanged();
        List<ChatRecord> data = DbBusiness.getInstance().getFriendChatList();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
        // 5: empty state, 4: content loaded
        if (mData.size() == 0) {
            mLoadingView.setState(LoadingView.STATE_CODE_EMPTY_FOR_LETTER);
        } else {
            mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_list, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindView(mData.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    private class ViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private CircleTextImageView ivHeader;
        private TextView tvNick;
        private TextView ivNum;
        private EmojiTextView tvContent;
        private Button btnDelete;
        private TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            this.view = itemView.findViewById(R.id.container);
            ivHeader = (CircleTextImageView) itemView.findViewById(R.id.iv_header);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            ivNum = (TextView) itemView.findViewById(R.id.iv_num);
            tvNick = (TextView) itemView.findViewById(R.id.tv_nick);
            tvContent = (EmojiTextView) itemView.findViewById(R.id.tv_content);
            btnDelete = (Button) itemView.findViewById(R.id.btnDelete);
        }

        private void bindView(final ChatRecord chatRecord) {
            GlideImageLoader.getInstance().loadImage(mContext, ivHeader, chatRecord.getFriendHeadUrl(), R.drawable.default_header);
            tvTime.setText(ChatBusiness.formatTime(chatRecord.getTs()));
            // The unread count is read from the database on every bind, per friend uid. Zero hides
            // the badge with INVISIBLE, so the row keeps its layout space.
            long unReadCount = DbBusiness.getInstance().getUnReadCount(chatRecord.getFriendUid());
            if (unReadCount == 0) {
                ivNum.setVisibility(View.INVISIBLE);
            } else {
                ivNum.setVisibility(View.VISIBLE);
                ivNum.setText(String.valueOf(unReadCount));
            }
            tvNick.setText(chatRecord.getFriendNick());
            // Content is rendered as HTML. Null or empty content clears the text, so a recycled
            // row does not keep the previous friend's message.
            if (!TextUtils.isEmpty(chatRecord.getContent())) {
                tvContent.setText(Html.fromHtml(chatRecord.getContent()));
            } else {
                tvContent.setText(null);
            }

            // Listeners are set again on each bind so a click acts on this row's record, not the
            // one a recycled holder showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengEvent.onEvent(mContext, ActionEvent.MESSAGE_CENTER_SHOW_LETTER);
                    MessageChatActivity.startMessageChatActivity(mContext, chatRecord.getFriendUid(), chatRecord.getFriendNick(), chatRecord.getFriendHeadUrl());
                }
            });


            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengEvent.onEvent(mContext, ActionEvent.MESSAGE_CENTER_DELETE_LETTER);
                    // The position is read when the click happens, not at bind time, because rows
                    // shift after an earlier delete.
                    int position = getAdapterPosition();
                    ChatRecord chatRecord = mData.get(position);
                    DbBusiness.getInstance().deleteChat(chatRecord.getFriendUid());
                    mData.remove(position);
                    notifyItemRemoved(position);
                    // Reloading from the database after the delete also switches the LoadingView
                    // to the empty state when the last conversation is gone.
                    refresh();
                }
            });
        }

    }
}
