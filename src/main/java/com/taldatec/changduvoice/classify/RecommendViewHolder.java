/*
 * Puts a vertical list of recommended categories inside one row of an outer list, and each entry
 * is drawn by ClassifyRecommendAdapter using the width given to the constructor. setData does
 * nothing for a null or empty list, so whatever adapter was set before stays in place.
 */
package com.taldatec.changduvoice.classify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.bean.ClassifyBean;

import java.util.List;

public class RecommendViewHolder extends RecyclerView.ViewHolder {
	private Context mContext;
	private int itemWidth = 0;
	private RecyclerView classify_recommend_RecyclerView;
	private List<ClassifyBean> mRecommendList;
	private ClassifyRecommendAdapter recommendAdapter;

	public RecommendViewHolder(Context context, View itemView, int itemWidth) {
		super(itemView);
		this.mContext = context;
		this.itemWidth = itemWidth;
		classify_recommend_RecyclerView = (RecyclerView) itemView
				.findViewById(R.id.classify_recommend_RecyclerView);

	}

	public void setData(List<ClassifyBean> recommendList) {
		mRecommendList = recommendList;
		if (mRecommendList != null && !mRecommendList.isEmpty()) {
			setAdapter(mRecommendList);
		}
	}

	public void setAdapter(List<ClassifyBean> itemBeans) {
		// Each call makes a new layout manager and adapter from the given list.
		CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(mContext);
		classify_recommend_RecyclerView.setLayoutManager(layoutManager);
		recommendAdapter = new ClassifyRecommendAdapter(mContext, itemBeans, itemWidth);
		// With a fixed size and nested scrolling turned off, the inner list does not scroll by
		// itself, and scrolling is left to the outer list.
		classify_recommend_RecyclerView.setHasFixedSize(true);
		classify_recommend_RecyclerView.setNestedScrollingEnabled(false);
		classify_recommend_RecyclerView.setAdapter(recommendAdapter);
	}

}
