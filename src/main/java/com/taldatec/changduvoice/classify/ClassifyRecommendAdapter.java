/*
 * Feeds the recommended categories into a nested list, one RecommendItemViewHolder per entry, each
 * built with the cell width handed down from ClassifyAdapter. There is a single view type, so
 * every position inflates the same item layout.
 */
package com.taldatec.changduvoice.classify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.bean.ClassifyBean;

import java.util.List;

public class ClassifyRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<ClassifyBean> recommendList;
    private int itemWidth;

    public ClassifyRecommendAdapter(Context context, List<ClassifyBean> classifies, int width) {
        mContext=context;
        mLayoutInflater=LayoutInflater.from(context);
        // Must be non-null, since getItemCount calls size() on it and the list is not copied.
        recommendList=classifies;
        itemWidth=width;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateRecommendItem(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       if(holder instanceof RecommendItemViewHolder){
           RecommendItemViewHolder itemViewHolder=(RecommendItemViewHolder)holder;
           // The adapter position indexes recommendList directly, one item per entry in order.
           itemViewHolder.setData(recommendList.get(position));
       }
    }

    @Override
    public int getItemCount() {
        return recommendList.size();
    }

    private RecyclerView.ViewHolder onCreateRecommendItem(ViewGroup parent){
        View view=mLayoutInflater.inflate(R.layout.classify_recommend_item,parent,false);
        return new RecommendItemViewHolder(mContext,view,itemWidth);
    }

}
