/*
 * Renders one square cell for a non-recommended category with its icon and name, and on a click
 * logs an analytics event and opens the category. setItem stores the bound bean in a field, so the
 * click listener created in the constructor acts on whichever category was bound last. Cell size
 * comes from the width chosen by ClassifyAdapter.
 */
package com.taldatec.changduvoice.classify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.bean.ClassifyBean;

import java.util.HashMap;
import java.util.Map;

public class OthersViewHolder extends RecyclerView.ViewHolder {
    Context mContext;
    ImageView iconView;
    TextView textView;
    int itemWidth;
    /**
     * Replaced by each setItem call, possibly with null; the click listener uses whatever value is
     * there at click time.
     */
    ClassifyBean classifyBean;
    private View itemView;

    public OthersViewHolder(Context context, View view, int otherItemWidth) {
        super(view);
        mContext = context;
        itemView = view;
        iconView = (ImageView) view.findViewById(R.id.icon);
        textView = (TextView) view.findViewById(R.id.title);
        itemWidth = otherItemWidth;
        // Sizing runs once here because the holder's width never changes after construction.
        setLayoutparams();
        //监听
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //事件
                        Map<String, String> params = new HashMap<>();
                        params.put("className", classifyBean.getName());
                        UmengEvent.onEvent(mContext, ActionEvent.CLASS_OTHER, params);
                        //跳转
                        String originalUrl = classifyBean.getUrl();
                        // The parameter is appended with "&", which assumes the URL already has a
                        // query; for example "...?id=5" becomes "...?id=5&showtag=0". The original
                        // URL is restored right after, so later binds and clicks start from it.
                        classifyBean.setUrl(originalUrl + "&showtag=0");
                        ClassifyBusiness.onStartActivity(mContext, classifyBean);
                        classifyBean.setUrl(originalUrl);
                    }
                }

        );
    }

    //设置数据
    public void setItem(ClassifyBean bean) {
        classifyBean = bean;
        // A null bean leaves the previous text and icon in place.
        if (bean != null) {

            textView.setText(StringUtil.nullToString(bean.getName()));
            // An image is loaded only when a URL is present. Otherwise the view shows the default
            // image.
            if (!TextUtils.isEmpty(bean.getImg())) {
                GlideImageLoader.getInstance().loadImage(mContext, iconView, bean.getImg(), R.drawable.icon_catetory_default);
            } else {
                iconView.setImageResource(R.drawable.icon_catetory_default);
            }
        }
    }

    //此处用于设置高度（一个格子的长度）
    public void setLayoutparams() {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        int width = 0;
        // A non-positive width falls back to WRAP_CONTENT on both sides, so the cell is square
        // only when a width was given; for example 267 makes a 267x267 cell.
        if (itemWidth > 0) {
            width = itemWidth;
        } else {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // A fresh LayoutParams is made only when the inflated view has none, and both sides are
        // overwritten in either case.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, width);
        }
        params.height = width;
        params.width = width;
        itemView.setLayoutParams(params);
    }
}
