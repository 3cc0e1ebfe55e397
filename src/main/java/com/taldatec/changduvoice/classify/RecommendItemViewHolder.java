/*
 * Shows one category as a tile with its name and icon, plus a grid of at most six of its
 * sub-categories in three columns. Tapping the tile logs a CLASS_A analytics event with the
 * category name and then opens the category. setData stores the bean that the constructor's click
 * listener reads, so setData has to run before the tile can be tapped. setAdapter builds a fresh
 * grid on each bind but adds the spacing decoration only once per holder.
 */
package com.taldatec.changduvoice.classify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.ui.dragview.decoration.SpacesItemDecoration;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.ScreenUtil;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.widget.CustomGridLayoutManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.bean.ClassifyBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendItemViewHolder extends RecyclerView.ViewHolder {
	private int itemWidth;
	private TextView title;
	private Context mContext;
	private ImageView icon;
	private ClassifyBean mRecommendBean;
	private ClassifyRecommendItemAdapter itemAdapter;
	private RecyclerView classify_recommend_item_recycleview;
	private LinearLayout classify_recommend_first;
	private SpacesItemDecoration spacesDecoration;

	public RecommendItemViewHolder(final Context mContext, View itemView,
			int itemWidth) {
		super(itemView);
		this.mContext = mContext;
		this.itemWidth = itemWidth;

		icon = (ImageView) itemView.findViewById(R.id.icon);
		title = (TextView) itemView.findViewById(R.id.title);

		classify_recommend_item_recycleview = (RecyclerView) itemView
				.findViewById(R.id.classify_recommend_item_recycleview);

		classify_recommend_first = (LinearLayout) itemView
				.findViewById(R.id.classify_recommend_first);
		// Only a positive width changes the size, and it makes the tile square with side
		// itemWidth; zero or a negative value keeps the size from the layout file.
		if (this.itemWidth > 0) {
			classify_recommend_first.getLayoutParams().width = this.itemWidth;
			classify_recommend_first.getLayoutParams().height = this.itemWidth;
		}

		classify_recommend_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> umengStrMaps = new HashMap<String, String>();
				umengStrMaps.put("className", mRecommendBean.getName());
				UmengEvent.onEvent(mContext, ActionEvent.CLASS_A, umengStrMaps);
				// The url gets "&showtag=1" only for this launch and is then put back, so the bean
				// keeps its stored url for later binds and taps; for example "list?c=5" is passed
				// on as "list?c=5&showtag=1".
				String originalUrl = mRecommendBean.getUrl();
				mRecommendBean.setUrl(originalUrl + "&showtag=1");
				ClassifyBusiness.onStartActivity(mContext, mRecommendBean);
				mRecommendBean.setUrl(originalUrl);
			}
		});
	}

	public void setData(ClassifyBean bean) {
		this.mRecommendBean = bean;
		if (mRecommendBean != null) {
			title.setText(StringUtil.nullToString(mRecommendBean.getName()));
			// When the image string is null or empty, no load is started and the icon is not
			// changed.
			if (!TextUtils.isEmpty(mRecommendBean.getImg())) {
				GlideImageLoader.getInstance().loadImage(mContext, icon,
						mRecommendBean.getImg(), R.drawable.icon_catetory_default);
			}
			List<ClassifyBean> itemBeans = mRecommendBean.getItems();
			if (itemBeans != null && !itemBeans.isEmpty()) {
				// subList returns a view over the bean's own list rather than a copy; for example,
				// nine children give the first six, which fill two rows of three.
				if (itemBeans.size() > 6) {
					itemBeans = itemBeans.subList(0, 6);
				}
				setAdapter(itemBeans);
			} else {
				// Clearing the adapter stops a reused holder from still showing the sub-items of
				// the bean it showed before.
				classify_recommend_item_recycleview.setAdapter(null);
			}
		}
	}

	private void setAdapter(List<ClassifyBean> itemBeans) {
		// A new three-column vertical layout manager and a new adapter are made on every bind.
		CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(mContext, 3,
                CustomGridLayoutManager.VERTICAL, false);
		classify_recommend_item_recycleview.setLayoutManager(layoutManager);
		int space = ScreenUtil.dip2px(1.0F);
		// The decoration is kept in a field and added only once, because setAdapter runs on each
		// bind and adding it each time would stack the 1dp gaps.
		if (spacesDecoration == null) {
			spacesDecoration = new SpacesItemDecoration(space, space);
			classify_recommend_item_recycleview.addItemDecoration(spacesDecoration);
		}
		// The same itemWidth that sized the tile is passed to the sub-item adapter.
		itemAdapter = new ClassifyRecommendItemAdapter(mContext, itemBeans, itemWidth);
		classify_recommend_item_recycleview.setAdapter(itemAdapter);
	}
}
