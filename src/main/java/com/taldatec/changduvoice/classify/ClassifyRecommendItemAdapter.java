/*
 * Binds a list of categories into a further nested list. Each RecommendRecycleViewItemViewHolder
 * gets a height derived from the width passed in. The height is computed once in the constructor,
 * so every holder created afterwards shares it.
 */
package com.taldatec.changduvoice.classify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.commonlib.utils.ScreenUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.bean.ClassifyBean;

import java.util.List;

public class ClassifyRecommendItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ClassifyBean> classifyBeanList;
    private int itemWidth;
    /**
     * Stays 0 when the width is not positive, and that 0 is then passed to every holder.
     */
    private int childItemHeight = 0;

    public ClassifyRecommendItemAdapter(Context context, List<ClassifyBean> classifies, int width) {

        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Must be non-null, since getItemCount calls size() on it.
        classifyBeanList = classifies;
        itemWidth = width;
        initHeight();
    }

    private void initHeight() {
        if (itemWidth > 0) {
            // Half of the width left after a 1dp gap; for example 267px with 1dp = 3px gives (267
            // - 3) / 2 = 132px, because integer division drops any remainder.
            childItemHeight = (itemWidth - ScreenUtil.dip2px(1.0F)) / 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return onCreateItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecommendRecycleViewItemViewHolder) {
            RecommendRecycleViewItemViewHolder viewHolder = (RecommendRecycleViewItemViewHolder) holder;
            viewHolder.setData(classifyBeanList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return classifyBeanList.size();
    }

    /**
     * Every view type inflates this one layout and receives the shared childItemHeight.
     */
    RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup) {
        View view = mLayoutInflater.inflate(R.layout.classify_recommend_recycleview_item, viewGroup, false);
        return new RecommendRecycleViewItemViewHolder(mContext, view, childItemHeight);
    }
}
