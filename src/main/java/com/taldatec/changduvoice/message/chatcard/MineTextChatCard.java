/*
 * Shows a message the user sent: the avatar comes from the user data stored through DbBusiness
 * rather than from the record, the time label is optional, and the content is set as plain text.
 * newInstance inflates item_chat_mine_text_card, the base constructor runs initView to find the
 * widgets, and bindView then fills them.
 */
package com.taldatec.changduvoice.message.chatcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.commonlib.utils.CircleTextImageView;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.ChatRecord;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.message.ChatBusiness;

/**
 * 纯文本
 */
public class MineTextChatCard extends BaseChatCard {

    private Context mContext;

    private TextView tvTime;
    private CircleTextImageView ivHeader;
    private TextView tvContent;

    public MineTextChatCard(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    public static MineTextChatCard newInstance(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_mine_text_card, viewGroup, false);
        return new MineTextChatCard(context, view);
    }

    @Override
    protected void initView(View itemView) {
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        ivHeader = (CircleTextImageView) itemView.findViewById(R.id.iv_header);
        tvContent = (TextView) itemView.findViewById(R.id.tv_content);
    }

    @Override
    public void bindView(final ChatRecord record, boolean isNeedDisplayTime) {
        UserData userData = DbBusiness.getInstance().getUserData();
        // When no user data is stored, the avatar is left untouched, so a reused holder keeps
        // whatever image it showed before.
        if (userData != null) {
            GlideImageLoader.getInstance().loadImage(mContext, ivHeader, userData.getUserHeadImg(), R.drawable.default_header);
        }
        if (isNeedDisplayTime) {
            tvTime.setText(ChatBusiness.formatTime(record.getTs()));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        // Unlike the friend cards, the text is not parsed as HTML and no click listener is set.
        tvContent.setText(record.getContent());

    }
}
