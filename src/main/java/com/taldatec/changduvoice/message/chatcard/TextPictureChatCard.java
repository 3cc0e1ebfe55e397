/*
 * Shows a friend's message that may carry a picture: avatar, optional time label, HTML-rendered
 * text and an image. newInstance inflates item_chat_book_picture_card, initView runs from the base
 * constructor, and bindView refills the widgets for each ChatRecord. Whether the record has a
 * picture decides which widget is tappable: without one the text opens the record's link, and with
 * one the picture does while the text listener is cleared.
 */
package com.taldatec.changduvoice.message.chatcard;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 *图文消息
 */
public class TextPictureChatCard extends BaseChatCard {

    private Context mContext;

    private TextView tvTime;
    private CircleTextImageView ivHeader;
    private TextView tvContent;
    private ImageView ivPic;

    public TextPictureChatCard(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    public static TextPictureChatCard newInstance(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_book_picture_card, viewGroup, false);
        return new TextPictureChatCard(context, view);
    }

    @Override
    protected void initView(View itemView) {
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        ivHeader = (CircleTextImageView) itemView.findViewById(R.id.iv_header);
        tvContent = (TextView) itemView.findViewById(R.id.tv_content);
        ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
    }

    @Override
    public void bindView(final ChatRecord record, boolean isNeedDisplayTime) {
        GlideImageLoader.getInstance().loadImage(mContext,ivHeader,record.getFriendHeadUrl(), R.drawable.default_header);
        if (isNeedDisplayTime) {
            tvTime.setText(ChatBusiness.formatTime(record.getTs()));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        // Empty or null content sets the text to null so a reused holder shows nothing from its
        // previous record.
        if (!TextUtils.isEmpty(record.getContent())) {
            tvContent.setText(Html.fromHtml(record.getContent()));
        } else {
            tvContent.setText(null);
        }
        // Example: a record with an empty picture hides ivPic and makes tvContent open
        // getLinkUrl(); a record with a picture URL shows ivPic, loads it with default_cover as
        // the placeholder and moves the link to the image.
        if (TextUtils.isEmpty(record.getPicture())) {
            tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengEvent.onEvent(mContext, ActionEvent.MESSAGE_CENTER_LETTER_LINK_URL);
                    JumpUtil.jumpByParseUrl(mContext, record.getLinkUrl());
                }
            });
            // Any listener left on ivPic by an earlier bind stays attached, but a GONE view
            // receives no taps.
            ivPic.setVisibility(View.GONE);
        } else {
            ivPic.setVisibility(View.VISIBLE);
            // Removed here because a reused holder may still carry the listener set in the
            // no-picture branch.
            tvContent.setOnClickListener(null);
            GlideImageLoader.getInstance().loadImage(mContext, ivPic, record.getPicture(), R.drawable.default_cover);
            ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UmengEvent.onEvent(mContext, ActionEvent.MESSAGE_CENTER_LETTER_LINK_URL);
                    JumpUtil.jumpByParseUrl(mContext, record.getLinkUrl());
                }
            });
        }

    }
}
