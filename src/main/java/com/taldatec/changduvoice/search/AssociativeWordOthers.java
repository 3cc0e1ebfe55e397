/*
 * Binds one plain suggestion word, highlighting the search keyword inside it. Tapping the row logs
 * an analytics event and posts a SearchAssociativeEvent carrying the word to the default EventBus,
 * leaving the reaction to its subscribers.
 */
package com.taldatec.changduvoice.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.SearchAssociativeEvent;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.Utility;
import com.taldatec.changduvoice.R;

import org.greenrobot.eventbus.EventBus;

public class AssociativeWordOthers extends RecyclerView.ViewHolder {
    private TextView tv_name;
    private View mItemView;
    public AssociativeWordOthers(View holderView) {
        super(holderView);
        this.tv_name = (TextView) holderView.findViewById(R.id.tv_name);
        this.mItemView = holderView;
    }

    public void bindHolder (final String title, String keyword) {

        // A null title is turned into a string by StringUtil.nullToString before highlighting.
        tv_name.setText(Utility.setWordLight(StringUtil.nullToString(title),keyword,R.color.search_associative_color));
        mItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is posted even when the view is null; only the analytics call needs
                // its context.
                if (view != null) {
                    // 友盟事件埋点
                    UmengEvent.onEvent(view.getContext(), ActionEvent.SEARCHE_RELATED_WORDS_CLICK);
                }
                EventBus.getDefault().post(new SearchAssociativeEvent(title));
            }
        });
    }
}
