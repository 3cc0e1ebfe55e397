/*
 * Renders a card with two side-by-side promotional images, each half of the screen width minus
 * margins, with a 19:11 width-to-height shape. init works out the available width and sizes both
 * images before any data arrives. setContentCard then loads the first two list entries into them
 * and connects clicks to analytics and navigation.
 */
package com.taldatec.changduvoice.card.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.BaseCardHolder;
import com.taldatec.changduvoice.card.bean.Card;
import com.taldatec.changduvoice.card.bean.CardListData;
import com.taldatec.changduvoice.utils.JumpUtil;

public class TwoPicHolder extends BaseCardHolder {

    private Context mContext;
    private ImageView ivHitBoutique, ivOriginalBoutique;
    /**
     * Screen width minus 13dp on each side, converted to pixels. setPictureHeight gives each image
     * half of it.
     */
    private int mScreenWidth;

    public static TwoPicHolder createCardHolder(Context mContext, ViewGroup view, int cardType) {
        View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.item_two_pic_layout, view, false);
        return new TwoPicHolder(itemView, cardType, mContext);
    }

    public TwoPicHolder(View itemView, int cardType, Context context) {
        super(itemView, cardType);
        this.mContext = context;
    }

    @Override
    public void init(View view) {
        // This uses the library-wide CommonLib.mCtx, not the constructor's context, to measure the
        // screen.
        mScreenWidth = ScreenUtil.getScreenWidth(CommonLib.mCtx) - ScreenUtil.dip2px(13 * 2);
        ivHitBoutique = (ImageView) view.findViewById(R.id.iv_hit_boutique);
        setPictureHeight(ivHitBoutique, mScreenWidth);
        ivOriginalBoutique = (ImageView) view.findViewById(R.id.iv_original_boutique);
        setPictureHeight(ivOriginalBoutique, mScreenWidth);
    }

    @Override
    public void setContentCard(Context context, final CardListData cardListData, int position) {
        // With a null or empty list nothing is updated, and both images keep their earlier content
        // and listeners.
        if (cardListData != null && cardListData.getData() != null && cardListData.getData().size() > 0) {
            // The first entry always goes to the left image. Its image is loaded only when the URL
            // is not empty.
            final Card hotCard = cardListData.getData().get(0);
            if (!TextUtils.isEmpty(hotCard.getImg()))
                GlideImageLoader.getInstance().loadImage(mContext, ivHitBoutique, hotCard.getImg(), R.drawable.default_categories);
            ivHitBoutique.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengEvent.onEvent(mContext, ActionEvent.LISTENING_HIT_BOUTIQUE);
                    JumpUtil.jumpByParseUrl(mContext, hotCard.getUrl());
                }
            });

            // The second image is filled only when there is a second entry. Otherwise it is reset
            // to the placeholder and made not clickable.
            if (cardListData.getData().size() > 1) {
                final Card jingxuanCard = cardListData.getData().get(1);
                if (!TextUtils.isEmpty(jingxuanCard.getImg()))
                    GlideImageLoader.getInstance().loadImage(mContext, ivOriginalBoutique, jingxuanCard.getImg(), R.drawable.default_categories);
                ivOriginalBoutique.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengEvent.onEvent(mContext, ActionEvent.LISTENING_ORIGINAL_BOUTIQUE);
                        JumpUtil.jumpByParseUrl(mContext, jingxuanCard.getUrl());
                    }
                });
            } else {
                ivOriginalBoutique.setImageResource(R.drawable.default_categories);
                ivOriginalBoutique.setOnClickListener(null);
            }

        }
    }

    /**
     * Dividing by 19 before multiplying by 11 truncates first. For example, a width of 1000 gives
     * newWidth 500, then 500 / 19 = 26, and 26 * 11 = 286.
     */
    private void setPictureHeight(ImageView view, int width) {
        if (view != null) {
            int newWidth = width / 2;
            //0.58  19:11
            int newHeight = (newWidth / 19) * 11;

            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = newWidth;
            params.height = newHeight;
            view.setLayoutParams(params);
        }
    }


    /**
     * Nothing needs freeing, so release does nothing.
     */
    @Override
    public void release() {

    }
}
