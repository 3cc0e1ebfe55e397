/*
 * Fills one horizontal row with category entries from the card's data, starting at index position
 * and taking at most getLineNum items. Each entry is inflated from item_categories_layout with
 * weight 1, so the entries split the row's width. Each shows the card's icon and title and opens
 * the card URL on tap. The entry's voicetype query parameter, read through the shared UrlParse,
 * decides two things. When it is 7, the title is replaced by a radio name built from the saved
 * province and a tap logs the radio event. Other entries log an event chosen by their absolute
 * index.
 */
package com.taldatec.changduvoice.card.holder;

import android.app.Activity;
import android.content.Context;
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
import com.solrovia.commonlib.utils.PreferenceUtil;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.BaseCardHolder;
import com.taldatec.changduvoice.card.bean.Card;
import com.taldatec.changduvoice.card.bean.CardListData;
import com.taldatec.changduvoice.location.LocalBusiness;
import com.taldatec.changduvoice.location.ProvinceDict;
import com.taldatec.changduvoice.utils.JumpUtil;
import com.taldatec.net.utils.UrlParse;

public class CategoriesHolder extends BaseCardHolder {
    private Activity mActivity;
    private LinearLayout llAllCategories;
    private UrlParse urlParse = new UrlParse();

    public CategoriesHolder(View itemView, int type, Context context) {
        super(itemView, type);
        // The context must be an Activity, since its layout inflater is used for the entries.
        mActivity = (Activity) context;
    }

    public static CategoriesHolder createCardHolder(Context context, ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_categories_layout, parent, false);
        return new CategoriesHolder(view, type, context);
    }


    @Override
    public void init(View itemView) {
        llAllCategories = (LinearLayout) itemView.findViewById(R.id.ll_all_categories);
    }

    @Override
    public void setContentCard(Context context, final CardListData cardListData, int position) {
        if (cardListData != null && cardListData.getData() != null) {
            // Clearing first lets a reused holder rebuild the row without keeping old entries.
            llAllCategories.removeAllViews();
            // Example: position 4, a line number of 4 and 6 items give entries 4 and 5. A line
            // number of 0 or less adds nothing.
            for (int i = position; i < cardListData.getData().size() && i < position + cardListData.getLineNum(); i++) {
                final Card card = cardListData.getData().get(i);
                View view = mActivity.getLayoutInflater().inflate(R.layout.item_categories_layout, null);
                LinearLayout llCategory = (LinearLayout) view.findViewById(R.id.ll_categories);
                view.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                ImageView ivCategories = (ImageView) view.findViewById(R.id.iv_categories);
                TextView tvCategories = (TextView) view.findViewById(R.id.tv_categories);
                if (!TextUtils.isEmpty(card.getImg())) {
                    GlideImageLoader.getInstance().loadImage(mActivity, ivCategories, card.getImg(), R.drawable.icon_catetory_default);
                }
                // Falls back to -1 when the URL has no voicetype parameter.
                final int voicetype = getVoicetype(card.getUrl());
                tvCategories.setText(StringUtil.nullToString(card.getTitle()));
                if (voicetype == 7) {
                    setLocationInfo(tvCategories);
                }

                // Copied into a final local so the listener can read the absolute index. Indexes 0
                // and 1 get their own events, and every later index shares the third.
                final int postion = i;
                llCategory.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (voicetype == 7) {   //FM直播
                            UmengEvent.onEvent(mActivity, ActionEvent.INDEX_RADIO);
                        } else if (postion == 0) {
                            UmengEvent.onEvent(mActivity, ActionEvent.LISTENING_CHANNEL_ONE);
                        } else if (postion == 1) {
                            UmengEvent.onEvent(mActivity, ActionEvent.LISTENING_CHANNEL_TWO);
                        } else {
                            UmengEvent.onEvent(mActivity, ActionEvent.LISTENING_CHANNEL_THREE);
                        }

                        JumpUtil.jumpByParseUrl(mActivity, card.getUrl());

                    }
                });
                llAllCategories.addView(view);
            }
        }
    }

    /**
     * 设置主界面的分类FM定位显示信息
     */
    private void setLocationInfo(TextView textView) {
        // Reads the saved province code from preferences and formats radio_name with the province
        // name. If no ProvinceDict is found or its name is empty, the card title set earlier
        // stays.
        String provinceCode = PreferenceUtil.getString(mActivity, "province");
        ProvinceDict province = LocalBusiness.getInstance(mActivity).getProvinceCode(provinceCode);
        if (province != null && (!TextUtils.isEmpty(province.getProvince())) && textView != null) {
            textView.setText(mActivity.getResources().getString(R.string.radio_name, province.getProvince()));
        }
    }

    private int getVoicetype(String url) {
        // The single UrlParse is re-initialised on each call, so each lookup uses only that
        // entry's URL.
        urlParse.initUrl(url);
       return urlParse.getInteger("voicetype", -1);
    }

    @Override
    public void release() {
    }

}
