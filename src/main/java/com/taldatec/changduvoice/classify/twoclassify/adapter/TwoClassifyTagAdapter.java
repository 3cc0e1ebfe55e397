/*
 * Lists second-level category tabs and highlights the selected one. The adapter holds the caller's
 * tab list and a selected index. Each TwoClassifyTagHolder records its bound position and picks
 * the selected or normal style by comparing it with that index. setCurrentPosition moves the
 * highlight, and onItemMove reorders the shared list when the drag framework reports a move.
 */
package com.taldatec.changduvoice.classify.twoclassify.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovia.commonlib.ui.dragview.OnDragItemListener;
import com.solrovia.commonlib.ui.dragview.OnDragItemMoveListener;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.classify.twoclassify.bean.TwoClassifyTab;

import java.util.Collections;
import java.util.List;

/**
 * 二次分类标签
 */

public class TwoClassifyTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnDragItemMoveListener{
    

    private Context mContext;
    private List<TwoClassifyTab> twoClassifyTabList;
    /**
     * Index of the highlighted tab. It is passed in at construction and changed only through
     * setCurrentPosition.
     */
    private int currentPosition;


    public TwoClassifyTagAdapter(Context context, List<TwoClassifyTab> tabList,int position) {
        this.mContext = context;
        // Keeps the caller's list instance, so reorders done here are visible to the caller and
        // through getRadioCategories.
        this.twoClassifyTabList =tabList;
        this.currentPosition=position;
    }



    public class TwoClassifyTagHolder extends RecyclerView.ViewHolder implements OnDragItemListener {

        private TextView item_name;
        private RelativeLayout rl_category;
        /**
         * Position from the last onBind, or -1 until bound; getCurrentPosition returns it.
         */
        private int mPosition = -1;

        public TwoClassifyTagHolder(View view) {
            super(view);
            initView();
        }

        private void initView() {
            rl_category = itemView.findViewById(R.id.rl_category);
            item_name = itemView.findViewById(R.id.item_name);
        }

        public void onBind(int position) {
            this.mPosition = position;
            TwoClassifyTab  twoClassifyTab = twoClassifyTabList.get(position);
            if (twoClassifyTab != null) {
                item_name.setText(twoClassifyTab.getName());
            }
            // Both branches set background and text color, so a recycled holder never keeps the
            // previous highlight.
            if (mPosition == currentPosition) {
                rl_category.setBackgroundResource(R.drawable.xmly_tab_item_selected_shape);
                item_name.setTextColor(mContext.getResources().getColor(R.color.custom_white));
            } else {
                rl_category.setBackgroundResource(R.drawable.xmly_tab_item_shape);
                item_name.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            }

        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemFinish() {

        }

        @Override
        public boolean isDrag() {
            // Every tab reports false here, and the drag callbacks above do nothing.
            return false;
        }

        @Override
        public void onItemClick() {

        }

        public int getCurrentPosition() {
            return mPosition;
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the root's layout width and height attributes are not
        // applied.
        return new TwoClassifyTagHolder(View.inflate(mContext, R.layout.xmly_tab_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TwoClassifyTagHolder) {
            TwoClassifyTagHolder tagHolder = (TwoClassifyTagHolder) holder;
            tagHolder.onBind(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null tab list shows no rows.
        return twoClassifyTabList == null ? 0 : twoClassifyTabList.size();
    }

   public  List<TwoClassifyTab> getRadioCategories(){
        return twoClassifyTabList;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps happen only when both positions are at least 2, and adapter positions map to list
        // indices one lower. Example: a move from 3 to 5 swaps indices 2 and 3, then 3 and 4,
        // carrying the tab at index 2 to index 4.
        if (fromPosition > 0 && (fromPosition - 1) > 0 && toPosition > 0 && (toPosition - 1)>0) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition-1; i < toPosition-1; i++) {
                    Collections.swap(twoClassifyTabList, i, i + 1);
                }
            } else if (fromPosition > toPosition) {
                for (int i = fromPosition-1; i > toPosition-1; i--) {
                    Collections.swap(twoClassifyTabList, i, i - 1);
                }
            }
        }
        // Runs whether or not the list was reordered.
        notifyItemMoved(fromPosition, toPosition);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        // Rebinds every row so that both the old and the new selected tab are restyled.
        notifyDataSetChanged();
    }
    
}
