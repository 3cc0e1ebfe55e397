/*
 * Renders a recommendation card: a title row with an optional "more" link, one featured book in a
 * fixed large layout, and up to three smaller books laid out beneath it. createCardHolder inflates
 * the card layout and builds the holder, init binds the view fields, and setContentCard fills them
 * from a CardListData. setContentCard must come after init because it writes to the fields init
 * assigns. Every click records an analytics event with the card title and then opens the target
 * through JumpUtil.jumpByParseUrl.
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
import android.widget.RelativeLayout;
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

public class RecommendHolder extends BaseCardHolder{

    private LinearLayout llRecommend;
    private ImageView ivBook,icBookType;
    private TextView tvTitle,tvMore,tvName,tvAuthor,tvAnchor,tvDescribe,divider_view;
    private RelativeLayout rlRecommend;
    /**
     * Taken from the constructor's context and used to load images, inflate the small item views,
     * record analytics and navigate.
     */
    private Activity mActivity;

    public static RecommendHolder createCardHolder(Context mContext, ViewGroup view, int cardType) {
        // The inflated view gets its layout params from the parent but is not attached to it
        // (attachToRoot is false).
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.card_recommend_layout, view, false);
        return new RecommendHolder(itemView, cardType,mContext);
    }

    public RecommendHolder(View itemView, int cardType,Context context) {
        super(itemView, cardType);
        // The context passed in must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public void init(View view) {
        llRecommend = (LinearLayout) view.findViewById(R.id.ll_recommend);
        ivBook = (ImageView) view.findViewById(R.id.iv_book);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvMore = (TextView) view.findViewById(R.id.tv_more);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvAuthor = (TextView) view.findViewById(R.id.tv_author);
        tvAnchor = (TextView) view.findViewById(R.id.tv_anchor);
        tvDescribe = (TextView) view.findViewById(R.id.tv_describe);
        rlRecommend = (RelativeLayout) view.findViewById(R.id.rl_recommend);
        icBookType = (ImageView) view.findViewById(R.id.icon_booktype);
        divider_view = (TextView)view.findViewById(R.id.divider_view);
    }

    @Override
    public void setContentCard(Context context, final CardListData cardListData, int position) {
        // A null cardListData leaves every view and listener exactly as the previous bind left it.
        if(cardListData != null){
            tvTitle.setText(StringUtil.nullToString(cardListData.getTitle()));
            tvMore.setVisibility(cardListData.isShowMore()?View.VISIBLE:View.GONE);
            tvMore.setText(StringUtil.nullToString(cardListData.getMoreText()));
            if(cardListData.getData()!=null && cardListData.getData().size()>0){
                // The small item views are added again on every bind, so the old ones are removed
                // first to keep them from piling up.
                rlRecommend.removeAllViews();
                final int size=cardListData.getData().size();
                // The divider only separates the featured book from the small row, so it is hidden
                // when the list has just one entry.
                divider_view.setVisibility(size==1?View.GONE:View.VISIBLE);
                // At most four entries are shown. For example, with 6 entries i runs 0 to 3: entry
                // 0 fills the featured layout and entries 1 to 3 become small items, while with 2
                // entries only the featured book and one left-aligned item appear.
                for(int i=0;i<size && i<4;i++){
                    RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    final Card recommend=cardListData.getData().get(i);
                    // Index 0 fills the views that are already in the layout. Indexes 1 to 3 only
                    // choose a horizontal position here, and their views are built below.
                    switch (i){
                        case 0:
                            // When the image URL is empty, no load is started and ivBook keeps
                            // whatever it showed before.
                            if(!TextUtils.isEmpty(recommend.getImg()))
                                GlideImageLoader.getInstance().loadImage(mActivity,ivBook, recommend.getImg(), R.drawable.default_cover);
                            tvName.setText(StringUtil.nullToString(recommend.getName()));
                            tvAuthor.setText(StringUtil.nullToString(recommend.getAuthor()));
                            if(!TextUtils.isEmpty(recommend.getAnchor())){
                                tvAnchor.setText(StringUtil.nullToString(recommend.getAnchor()));
                                tvAnchor.setVisibility(View.VISIBLE);
                            }else{
                                tvAnchor.setVisibility(View.GONE);
                            }
                            // The introduction is parsed as HTML, so markup in it is shown as
                            // styled text rather than as raw tags.
                            tvDescribe.setText(Html.fromHtml(StringUtil.nullToString(recommend.getIntroduction())));

                            if(recommend.isReadBook()){
                                icBookType.setVisibility(View.VISIBLE);
                            }else{
                                icBookType.setVisibility(View.GONE);
                            }

                            // The click area is the whole featured-book container, not just its
                            // cover.
                            llRecommend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("title", cardListData.getTitle());
                                    UmengEvent.onEvent(mActivity, ActionEvent.RECOMMEND_CARD, map);
                                    JumpUtil.jumpByParseUrl(mActivity,recommend.getUrl());
                                }
                            });
                            break;
                        case 1:
                            itemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            break;
                        case 2:
                            itemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            break;
                        case 3:
                            itemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            break;
                    }
                    if (i!=0){
                        // The view is inflated with no parent, so it has no layout params until
                        // they are set just before addView.
                        View itemView=mActivity.getLayoutInflater().inflate(R.layout.item_recommend_layout,null);
                        RelativeLayout rLPic=(RelativeLayout) itemView.findViewById(R.id.rl_pic);
                        ImageView ivBook = (ImageView) itemView.findViewById(R.id.iv_book);
                        if(!TextUtils.isEmpty(recommend.getImg()))
                            GlideImageLoader.getInstance().loadImage(mActivity, ivBook, recommend.getImg(), R.drawable.default_cover);
                        TextView tvName=(TextView)itemView.findViewById(R.id.tv_name);
                        tvName.setText(StringUtil.nullToString(recommend.getName()));
                        ImageView icBookType = (ImageView) itemView.findViewById(R.id.icon_booktype);
                        if(recommend.isReadBook()){
                            icBookType.setVisibility(View.VISIBLE);
                        }else{
                            icBookType.setVisibility(View.GONE);
                        }

                        // i changes as the loop runs, so its value is copied into a final local
                        // for the listener to capture.
                        final int postion = i;
                        rLPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("title", cardListData.getTitle());
                                // The event depends on the slot: index 1 sends the ONE event,
                                // index 2 the TOW event, and index 3, the only other index that
                                // reaches this code, the THREE event.
                                if (postion == 1) {
                                    UmengEvent.onEvent(mActivity, ActionEvent.RECOMMEND_CARD_ONE, map);
                                } else if (postion == 2) {
                                    UmengEvent.onEvent(mActivity, ActionEvent.RECOMMEND_CARD_TOW, map);
                                } else {
                                    UmengEvent.onEvent(mActivity, ActionEvent.RECOMMEND_CARD_THREE, map);
                                }
                                JumpUtil.jumpByParseUrl(mActivity,recommend.getUrl());
                            }
                        });

                        itemView.setLayoutParams(itemParams);
                        rlRecommend.addView(itemView);
                    }

                }
            }else{
                // With no entries the featured views are reset to blank defaults and the click
                // listener is removed, so a reused holder shows nothing from an earlier card.
                rlRecommend.removeAllViews();
                divider_view.setVisibility(View.GONE);
                ivBook.setImageResource(R.drawable.default_cover);
                tvName.setText("");
                tvAuthor.setText("");
                tvAnchor.setVisibility(View.GONE);
                tvDescribe.setText("");
                icBookType.setVisibility(View.GONE);
                llRecommend.setOnClickListener(null);
            }
            // The "more" listener is set whether or not there are entries, and it uses the card's
            // own more URL.
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("title", cardListData.getTitle());
                    UmengEvent.onEvent(mActivity, ActionEvent.RECOMMEND_MORE, map);
                    JumpUtil.jumpByParseUrl(mActivity,cardListData.getMoreUrl());
                }
            });
        }
    }

    /**
     * Nothing is held that needs freeing, so release does nothing.
     */
    @Override
    public void release() {

    }
}
