/*
 * Binds one book suggestion row: the book's name with the search keyword highlighted, its intro
 * parsed as HTML, its chapter and play counts, a cover image, and a listen-or-read button. The
 * constructor looks up each child view once; bindHolder fills them on every bind and sets both
 * click handlers, which open the book's url through JumpUtil.
 */
package com.taldatec.changduvoice.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.Utility;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.bean.BooksBean;
import com.taldatec.changduvoice.utils.JumpUtil;

public class AssociativeWordFirst extends RecyclerView.ViewHolder {

    private Context mContext;

    private View mItemView;

    private ImageView iv_book, iconBooktype;

    private TextView tv_name,tv_describe,tv_collection,tv_play_count,search_item_ting;

    public AssociativeWordFirst(View holderView) {
        super(holderView);
        this.mItemView = holderView;
        this.mContext = mItemView.getContext();
        iv_book = (ImageView) mItemView.findViewById(R.id.iv_book);
        tv_name = (TextView) mItemView.findViewById(R.id.tv_name);
        search_item_ting = (TextView) mItemView.findViewById(R.id.search_item_ting);
        tv_describe = (TextView) mItemView.findViewById(R.id.tv_describe);
        tv_collection = (TextView) mItemView.findViewById(R.id.tv_collection);
        tv_play_count = (TextView) mItemView.findViewById(R.id.tv_play_count);
        iconBooktype = (ImageView) mItemView.findViewById(R.id.icon_booktype);
    }

    /**
     * A null bean changes nothing, so a recycled holder keeps whatever an earlier bind left in its
     * views.
     */
    public void bindHolder(final BooksBean booksBean, String keyword) {
        if (booksBean != null){
            //阅读类书籍显示类型图标
            if (booksBean.isReadBook()) {
                iconBooktype.setVisibility(View.VISIBLE);
            } else {
                iconBooktype.setVisibility(View.GONE);
            }

            //设置关键字高亮
            tv_name.setText(
                    Utility.setWordLight(StringUtil.nullToString(booksBean.getName())
                    ,keyword,R.color.search_associative_color));
            //解析html标签
            tv_describe.setText(Html.fromHtml(StringUtil.nullToString(booksBean.getIntro())));
            // The collection string is a format pattern filled with the chapter number; play_count
            // is filled the same way with the play number.
            String format = mContext.getResources().getString(R.string.collection);
            tv_collection.setText(String.format(format,booksBean.getChapterNum()));

            String playFormat = mContext.getResources().getString(R.string.play_count);
            tv_play_count.setText(String.format(playFormat,booksBean.getPlayNum()));
            //加载图片
            if (!TextUtils.isEmpty(booksBean.getImg())) {
                GlideImageLoader.getInstance().loadImage(mContext,iv_book, booksBean.getImg(), R.drawable.default_list);
            } else {
                iv_book.setImageResource(R.drawable.default_list);
            }
            // Tapping the whole row logs an analytics event before jumping; the button below jumps
            // without logging.
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 友盟事件埋点
                    UmengEvent.onEvent(mContext, ActionEvent.INTERESTED_CLICK);
                    JumpUtil.jumpByParseUrl(mContext, booksBean.getUrl());
                }
            });
            //阅读类书籍显示"阅读"并隐藏播放数，否则显示"听"和播放数
            if (booksBean.isReadBook()){
                search_item_ting.setText(mContext.getResources().getString(R.string.bookstore_read));
                tv_play_count.setVisibility(View.GONE);
            }else {
                tv_play_count.setVisibility(View.VISIBLE);
                search_item_ting.setText(mContext.getResources().getString(R.string.search_btn_ting));
            }

            //听
            search_item_ting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpUtil.jumpByParseUrl(mContext, booksBean.getUrl());
                }
            });
        }
    }
}
