/*
 * Pager adapter that shows each banner image URL as a page, with an optional shared code image
 * drawn on every page. With two or more banners it reports Integer.MAX_VALUE pages and maps each
 * pager position back onto the list by modulo, so paging keeps cycling through the banners; with
 * zero or one banner the count equals the list size. addBannerList and addCode change state and
 * call notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every live page is
 * then rebuilt with the new images.
 */
package com.taldatec.changduvoice.goldmember.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrovia.commonlib.utils.GlideImageLoader;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager适配器
 */
public class BannerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mBannerList = new ArrayList<>();
    /**
     * Empty until addCode gets a non-empty URL; while it is empty, pages load no code image.
     */
    private String mCodeUrl  = "";

    public BannerAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = mInflater.inflate(R.layout.item_miniparam_code, null);
        ImageView ivMiniCode = (ImageView) convertView.findViewById(R.id.iv_miniparam_code);

        ImageView qrCode = (ImageView) convertView.findViewById(R.id.iv_code);

        container.addView(convertView);
        // Maps the virtual position onto a real banner: with 3 banners, position 7 gives 7 % 3 =
        // 1, the second banner. With an empty list getCount is 0, so no page is built and no
        // division by zero is reached.
        int bannerPos = position % getTotalPage();
        String postImageUrl = mBannerList.get(bannerPos);

        GlideImageLoader.getInstance().loadImage(mContext, ivMiniCode, postImageUrl, R.drawable.default_banner);

        if(!TextUtils.isEmpty(mCodeUrl)) {
            GlideImageLoader.getInstance().loadImage(mContext, qrCode, mCodeUrl, 0, new GlideRoundTransform(mContext, 6));
        }
        return convertView;
    }

    /**
     * page数量
     */
    @Override
    public int getCount() {
        if (getTotalPage() == 0) {
            return 0;
        } else if (getTotalPage() == 1) {
            return 1;
        } else {
            // A very large count lets the pager keep paging; the content repeats every
            // getTotalPage pages.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 添加banner list
     * @param postLst
     */
    public void addBannerList(List<String> postLst) {
        // A null or empty list keeps the current banners, but pages are still refreshed.
        if(postLst != null && postLst.size() > 0) {
            mBannerList.clear();
            mBannerList.addAll(postLst);
        }
        notifyDataSetChanged();
    }

    /**
     * 添加二维码
     * @param codeUrl
     */
    public void addCode(String codeUrl){
        if (!TextUtils.isEmpty(codeUrl)) {
            // An empty or null URL keeps the previous code URL.
            mCodeUrl = codeUrl;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // which is how new banners or a new code URL reach pages already on screen.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public List<String> getmBannerList() {
        return mBannerList;
    }

    public int getTotalPage() {
        return mBannerList.size();
    }
}
