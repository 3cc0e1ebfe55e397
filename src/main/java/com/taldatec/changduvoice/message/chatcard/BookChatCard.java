/*
 * Shows a chat message that carries a book: the friend's avatar, an optional time label, the
 * message text, and a book panel with cover, title and author. newInstance inflates
 * item_chat_book_card and builds the holder, the base constructor calls initView to look up the
 * widgets, and bindView fills them from a ChatRecord on each reuse. Tapping the book panel logs an
 * event and opens the record's link.
 */
package com.taldatec.changduvoice.message.chatcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 作品卡片
 */
public class BookChatCard extends BaseChatCard {

    /**
     * Assigned only after initView has already run, so it is read only in bindView and its click
     * handler.
     */
    private Context mContext;

    private TextView tvTime;
    private CircleTextImageView ivHeader;
    private TextView tvContent;

    private LinearLayout llBook;
    private ImageView ivBook;
    private TextView tvBookName;
    private TextView tvAuthor;

    public static BookChatCard newInstance(Context context, ViewGroup viewGroup) {
        // attachToRoot is false so the RecyclerView, not the inflater, adds the view to its
        // parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_book_card, viewGroup, false);
        return new BookChatCard(context, view);
    }

    public BookChatCard(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    @Override
    protected void initView(View itemView) {
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        ivHeader = (CircleTextImageView) itemView.findViewById(R.id.iv_header);
        tvContent = (TextView) itemView.findViewById(R.id.tv_content);

        llBook = (LinearLayout) itemView.findViewById(R.id.ll_book);
        ivBook = (ImageView) itemView.findViewById(R.id.iv_book);
        tvBookName = (TextView) itemView.findViewById(R.id.tv_book_name);
        tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);

    }

    @Override
    public void bindView(final ChatRecord record, boolean isNeedDisplayTime) {
        GlideImageLoader.getInstance().loadImage(mContext,ivHeader,record.getFriendHeadUrl(),R.drawable.default_header);
        // The caller decides whether the time shows; when hidden the label is GONE so it takes no
        // space, and it is set on every bind because a reused holder may still show an earlier
        // record's state.
        if (isNeedDisplayTime) {
            tvTime.setText(ChatBusiness.formatTime(record.getTs()));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setVisibility(View.GONE);
        }
        tvContent.setText(record.getContent());

        GlideImageLoader.getInstance().loadImage(mContext,ivBook,record.getBookPic(), R.drawable.default_cover);
        tvBookName.setText(record.getBookName());
        tvAuthor.setText(record.getAuthorName());
        // A fresh listener is set on each bind so a tap uses the current record's link, not one
        // captured in an earlier bind.
        llBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengEvent.onEvent(mContext, ActionEvent.MESSAGE_CENTER_LETTER_LINK_URL);
                JumpUtil.jumpByParseUrl(mContext, record.getLinkUrl());
            }
        });

    }
}
