/*
 * Holds one clickable sub-category row that shows only a name. Tapping it logs a CLASS_B event and
 * opens the category, with the url carrying "&showtag=1" only during the launch. The row height
 * comes from setLayoutparams, which the constructor calls once to apply the normal height.
 */
package com.taldatec.changduvoice.classify;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.bean.ClassifyBean;

import java.util.HashMap;
import java.util.Map;

public class RecommendRecycleViewItemViewHolder extends RecyclerView.ViewHolder {
	private Context mContext;
	private ClassifyBean itemBean;
	private TextView title;
	private View itemView;
	private int itemHeight;

	public RecommendRecycleViewItemViewHolder(final Context mContext,
			View itemView, int itemHeight) {
		super(itemView);
		this.mContext = mContext;
		this.itemView = itemView;
		title = (TextView) itemView.findViewById(R.id.title);
		this.itemHeight = itemHeight;
		// 0 is not View.GONE, so this call applies the normal height rather than collapsing the
		// row.
		setLayoutparams(0);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> umengStrMaps = new HashMap<String, String>();
				umengStrMaps.put("className", itemBean.getName());
				UmengEvent.onEvent(mContext, ActionEvent.CLASS_B, umengStrMaps);
				// The suffix is appended only for the launch call, and the url is put back
				// afterwards so the shared bean is left as it was.
				String originalUrl = itemBean.getUrl();
				itemBean.setUrl(originalUrl + "&showtag=1");
				ClassifyBusiness.onStartActivity(mContext, itemBean);
				itemBean.setUrl(originalUrl);
			}
		});

	}

	public void setData(ClassifyBean bean) {
		itemBean = bean;
		if (itemBean != null) {
			title.setText(StringUtil.nullToString(itemBean.getName()));
		}
	}

	/**
	 * View.GONE sets the height to 0. Any other value uses itemHeight when it is positive and
	 * WRAP_CONTENT otherwise. When the view has no params yet, new ones are created with
	 * MATCH_PARENT width.
	 */
	public void setLayoutparams(int visibility) {
		ViewGroup.LayoutParams params = itemView.getLayoutParams();
        int layoutHieghtc = 0;
        if (itemHeight > 0) {
            layoutHieghtc = itemHeight;
        } else {
            layoutHieghtc = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
		
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHieghtc);
        }
		
		if (visibility==View.GONE) {
			params.height = 0;
		}else {
			params.height = layoutHieghtc;
		}
		itemView.setLayoutParams(params);
	}
}
