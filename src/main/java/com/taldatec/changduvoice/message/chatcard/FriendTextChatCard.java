/*
 * Shows a text message from a friend: avatar, optional time label and content rendered from HTML,
 * with a tap on the text opening the record's link when it has one. newInstance inflates
 * item_chat_text_card, the base constructor runs initView to find the widgets, and bindView
 * refreshes them for each ChatRecord as the holder is reused.
 */
package com.taldatec.changduvoice.message.chatcard;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.CircleTextImageView;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.ChatRecord;
import com.taldatec.changduvoice.message.ChatBusiness;
import com.taldatec.changduvoice.utils.JumpUtil;

/**
 * 纯文本
 */
public class FriendTextChatCard extends BaseChatCard {

    private Context mContext;

    private TextView tvTime;
    private CircleTextImageView ivHeader;
    private TextView tvContent;

    /**
     * mContext is assigned here, after initView has run in the base constructor, so initView must
     * not use it.
     */
    public FriendTextChatCard(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    public static FriendTextChatCard newInstance(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_text_card, viewGroup, false);
        return new FriendTextChatCard(context, view);
    }

    @Override
    protected void initView(View itemView) {
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        ivHeader = (CircleTextImageView) itemView.findViewById(R.id.iv_header);
        tvContent = (TextView) itemView.findViewById(R.id.tv_content);
    }

    @Override
    public void bindView(final ChatRecord record, boolean isNeedDisplayTime) {
        GlideImageLoader.getInstance().loadImage(mContext,ivHeader,record.getFriendHeadUrl(),R.drawable.default_header);
        // The label is either shown or set GONE on every bind; both branches matter because a
        // reused holder may still show an earlier record's state.
        if (isNeedDisplayTime) {
            tvTime.setText(ChatBusiness.formatTime(record.getTs()));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        // Content is parsed as HTML so markup in the message shows as styled text; empty or null
        // content sets the text to null, clearing what a previous record left in a reused row.
        if (!TextUtils.isEmpty(record.getContent())) {
            tvContent.setText(Html.fromHtml(record.getContent()));
        } else {
            tvContent.setText(null);
        }
        // A click handler is set only when the record has a link. Otherwise any listener left
        // from an earlier record is cleared.
        if (!TextUtils.isEmpty(record.getLinkUrl()))
            tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengEvent.onEvent(mContext, ActionEvent.MESSAGE_CENTER_LETTER_LINK_URL);
                    JumpUtil.jumpByParseUrl(mContext, record.getLinkUrl());
                }
            });
        else
            tvContent.setOnClickListener(null);

    }
}
