/*
 * Shows radio categories in a RecyclerView followed by one trailing "more" entry, so there is
 * always one item more than there are categories. Each holder keeps the position it was last bound
 * to. Both bindView and onClick treat position == list.size() as the "more" entry. Tapping any
 * item opens RadioActivity with a type position of 1 and a tab name, which is the category's name
 * or an empty string for the "more" entry.
 */
package com.taldatec.changduvoice.ximalaya.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.ximalaya.activity.RadioActivity;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 电台分类适配器
 */
public class RadioCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Replaced by the caller's list in the constructor and kept by reference.
     */
    private List<RadioCategory> list = new ArrayList<>();
    private Context mContext;
    public static final int SHOW_NUM = 7;

    public RadioCategoryAdapter(Context context, List<RadioCategory> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so layout parameters on the root of the item layout are not
        // applied.
        return new ViewHloder(View.inflate(mContext,R.layout.item_radio_category_layout,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHloder){
            ((ViewHloder)holder).bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the "more" entry. An empty list still yields one item, the "more"
        // entry at position 0.
        return list.size()+1;
    }

    /**
     * viewHolder
     */
    private class ViewHloder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView radioCategoryName;
        private ColorStateList defaultNameColors;
        private int mPosition;

        public ViewHloder(View view) {
            super(view);
            initView();
        }

        private void initView() {
            radioCategoryName = (TextView) itemView.findViewById(R.id.radio_category_name);
            // The layout's original text colours are captured once, so a holder last used for the
            // "more" entry, which gets a fixed colour, can be restored when it is rebound to a
            // category.
            defaultNameColors = radioCategoryName.getTextColors();
            itemView.setOnClickListener(this);
        }

        /**
         * 绑定数据
         * @param position
         */
        public void bindView(final int position) {
            // Stored because onClick runs later and must know which entry this holder shows.
            mPosition = position;
            if (position==list.size()){
                radioCategoryName.setText(mContext.getResources().getString(R.string.radio_more));
                radioCategoryName.setTextColor(mContext.getResources().getColor(R.color.color_31a7fe));
            }else {
                radioCategoryName.setText(list.get(position).getRadioCategoryName());
                radioCategoryName.setTextColor(defaultNameColors);
            }

        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, RadioActivity.class);
            // the last item is the "more" entry
            if (mPosition == list.size()){
                intent.putExtra("RADIO_TYPE_POSITION",1);
                intent.putExtra("RADIO_TAB_NAME","");
            }else {
                // Same type position as the "more" entry; the only difference is the category name
                // passed as the tab name.
                intent.putExtra("RADIO_TYPE_POSITION",1);
                intent.putExtra("RADIO_TAB_NAME",list.get(mPosition).getRadioCategoryName());
            }

            mContext.startActivity(intent);
        }
    }
}
