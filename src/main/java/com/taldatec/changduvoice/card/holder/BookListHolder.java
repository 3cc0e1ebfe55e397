/*
 * Binds one row of a book list card: the row at position shows the book with that index from the
 * card's data. Position 0 also shows the card's title bar, and the last row shows the divider and
 * may show a ranking "more" link. moreStyle picks where the "more" link lives (0 in the title bar,
 * 1 under the last row) and which analytics event a book tap sends. Each widget is shown or hidden
 * in both branches, so a rebound holder carries little state from its previous row. Taps log an
 * event and then open a URL through JumpUtil.
 */
package com.taldatec.changduvoice.card.holder;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.BaseCardHolder;
import com.taldatec.changduvoice.card.bean.Card;
import com.taldatec.changduvoice.card.bean.CardListData;
import com.taldatec.changduvoice.utils.JumpUtil;

import java.util.HashMap;
import java.util.Map;

public class BookListHolder extends BaseCardHolder {

    private LinearLayout llTitle;
    private TextView tvTitle, tvMore, tvName, tvAuthor, tvAnchor, tvDescribe, tvMreRank, tvLine, tvCategory,tvHot;
    private ImageView ivBook, icBookType, ivRank;
    private Activity mActivity;
    private LinearLayout llBook, llMoreRank;


    public static BookListHolder createCardHolder(Context context, ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_book_list_layout, parent, false);
        return new BookListHolder(view, type, context);
    }

    public BookListHolder(View itemView, int type, Context context) {
        super(itemView, type);
        // The context must be an Activity; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public void init(View itemView) {
        // Every widget is looked up once here; setContentCard expects all of them to exist in
        // card_book_list_layout.
        llTitle = (LinearLayout) itemView.findViewById(R.id.ll_title);
        llBook = (LinearLayout) itemView.findViewById(R.id.ll_book);
        ivBook = (ImageView) itemView.findViewById(R.id.iv_book);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvMore = (TextView) itemView.findViewById(R.id.tv_more);
        tvName = (TextView) itemView.findViewById(R.id.tv_name);
        tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
        tvAnchor = (TextView) itemView.findViewById(R.id.tv_anchor);
        tvDescribe = (TextView) itemView.findViewById(R.id.tv_describe);
        tvLine = (TextView) itemView.findViewById(R.id.tv_line);
        icBookType = (ImageView) itemView.findViewById(R.id.icon_booktype);
        tvHot = (TextView) itemView.findViewById(R.id.tv_hot);
        tvCategory = (TextView) itemView.findViewById(R.id.tv_category);
        tvMreRank = (TextView) itemView.findViewById(R.id.tv_more_rank);
        llMoreRank = (LinearLayout) itemView.findViewById(R.id.ll_more_rank);
        ivRank=(ImageView)itemView.findViewById(R.id.iv_rank);
    }

    @Override
    public void setContentCard(Context context, final CardListData cardListData, final int position) {
        // A null card leaves every widget as it was after the previous bind.
        if (cardListData != null) {
            if (position == 0) {  //处理标题和标题栏更多
                llTitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(cardListData.getTitle())) {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(cardListData.getTitle());
                } else {
                    // INVISIBLE rather than GONE keeps the title's space in the bar.
                    tvTitle.setVisibility(View.INVISIBLE);
                }

                // The title-bar link appears only when moreStyle is 0, the text is non-empty and
                // isShowMore is true; all three must hold.
                if (cardListData.getMoreStyle() == 0 && !TextUtils.isEmpty(cardListData.getMoreText()) && cardListData.isShowMore()) {
                    tvMore.setText(cardListData.getMoreText());
                    tvMore.setVisibility(View.VISIBLE);
                    tvMore.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("title", cardListData.getTitle());
                            // The event carries the card title under the key "title".
                            UmengEvent.onEvent(mActivity, ActionEvent.BOOK_LIST_MORE, map);

                            JumpUtil.jumpByParseUrl(mActivity, cardListData.getMoreUrl());

                        }
                    });

                } else {
                    // The listener is cleared as well as the view hidden, so a reused holder
                    // cannot open an old URL.
                    tvMore.setOnClickListener(null);
                    tvMore.setVisibility(View.GONE);
                }

            } else {
                tvMore.setOnClickListener(null);
                llTitle.setVisibility(View.GONE);
            }

            // A null or empty data list leaves the book area untouched. Otherwise position must be
            // a valid index into the list, or get throws IndexOutOfBoundsException.
            if (cardListData.getData() != null && cardListData.getData().size() > 0) {  //处理数据
                final Card card = cardListData.getData().get(position);
                GlideImageLoader.getInstance().loadImage(mActivity, ivBook, card.getImg(), R.drawable.default_list);
                tvName.setText(StringUtil.nullToString(card.getName()));
                if(!TextUtils.isEmpty(card.getCategory())){
                    tvCategory.setVisibility(View.VISIBLE);
                    tvCategory.setText(card.getCategory());

                    tvCategory.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(card.getCategoryUrl())) {
                                UmengEvent.onEvent(mActivity, ActionEvent.CLICK_CATEGORY_LABELS);
                                // The tap does nothing when categoryUrl is empty; otherwise
                                // showtag=1 is appended as an extra parameter after "&".
                                JumpUtil.jumpByParseUrl(mActivity, card.getCategoryUrl() + "&showtag=1");

                            }
                        }
                    });
                }else{
                    tvCategory.setVisibility(View.GONE);
                }
                // The play count is shown only when it is non-empty.
                if(!TextUtils.isEmpty(card.getPlayNum())){
                    tvHot.setVisibility(View.VISIBLE);
                    tvHot.setText(card.getPlayNum());
                }else{
                    tvHot.setVisibility(View.GONE);
                }
                tvAuthor.setText( StringUtil.nullToString(card.getAuthor()));

                if(!TextUtils.isEmpty(card.getAnchor())){
                    tvAnchor.setText(StringUtil.nullToString(card.getAnchor()));
                    tvAnchor.setVisibility(View.VISIBLE);
                }else{
                    tvAnchor.setVisibility(View.GONE);
                }
                // The introduction is parsed as HTML, so markup in it is rendered rather than
                // shown as text.
                tvDescribe.setText(Html.fromHtml(StringUtil.nullToString(card.getIntroduction())));
                if (card.isReadBook()) {
                    icBookType.setVisibility(View.VISIBLE);
                } else {
                    icBookType.setVisibility(View.GONE);
                }
                // With ranking on, rows 0, 1 and 2 get rank icons one to three, and later rows
                // hide the icon; position 3 falls to the default branch.
                if(cardListData.isShowRank()){
                    ivRank.setVisibility(View.VISIBLE);

                    switch (position){
                        case 0:
                            ivRank.setImageResource(R.drawable.icon_rank_one);
                            break;
                        case 1:
                            ivRank.setImageResource(R.drawable.icon_rank_two);
                            break;
                        case 2:
                            ivRank.setImageResource(R.drawable.icon_rank_three);
                            break;
                        default:
                            ivRank.setVisibility(View.GONE);
                            break;
                    }
                }else{
                    ivRank.setVisibility(View.GONE);
                }

                llBook.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("title", cardListData.getTitle());
                        // moreStyle 0 counts the tap as a book-list click, and any other value
                        // counts it as a rank-list click.
                        if (cardListData.getMoreStyle() == 0) {
                            UmengEvent.onEvent(mActivity, ActionEvent.BOOK_LIST_CARD_CLICK_COUNT, map);
                        } else {
                            UmengEvent.onEvent(mActivity, ActionEvent.RANK_LIST_CARD, map);
                        }

                        JumpUtil.jumpByParseUrl(mActivity, card.getUrl());
                    }
                });
                // Only the last row, index size - 1, shows the divider and may show the ranking
                // link.
                if (position == cardListData.getData().size() - 1) {
                    tvLine.setVisibility(View.VISIBLE);
                    // Uses the same three conditions as the title link but for moreStyle 1, so at
                    // most one of the two links shows for a card.
                    if (cardListData.getMoreStyle() == 1 && !TextUtils.isEmpty(cardListData.getMoreText()) && cardListData.isShowMore()) {
                        tvMreRank.setText(cardListData.getMoreText());
                        llMoreRank.setVisibility(View.VISIBLE);
                        llMoreRank.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("title", cardListData.getTitle());
                                UmengEvent.onEvent(mActivity, ActionEvent.RANK_LOOK_MORE, map);
                                JumpUtil.jumpByParseUrl(mActivity, cardListData.getMoreUrl());

                            }
                        });
                    } else {
                        llMoreRank.setVisibility(View.GONE);
                        llMoreRank.setOnClickListener(null);
                    }
                } else {
                    // Rows other than the last hide both the link and the divider and drop the
                    // link's listener.
                    llMoreRank.setVisibility(View.GONE);
                    tvLine.setVisibility(View.GONE);
                    llMoreRank.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Nothing to release: the holder starts no timers and registers no listeners outside its own
     * views.
     */
    @Override
    public void release() {
    }

}
