/*
 * Shows a list of RadioCategory objects as tab items. The item at currentPosition gets the
 * selected background and white text; the others get the plain shape and grey text. The adapter
 * keeps the caller's list itself, and onItemMove reorders that list in place. setCurrentPosition
 * rebinds every item, so only the new position is highlighted. Its holders answer false to isDrag,
 * so DragRecyclerView never starts a drag on them.
 */
package com.solrovia.commonlib.ui.dragview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovia.commonlib.R;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategory;

import java.util.Collections;
import java.util.List;

/**
 * The grid of radio categories in the category menu; the item at currentPosition is highlighted.
 */
public class DragRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnDragItemMoveListener {

    private Context mContext;
    private List<RadioCategory> radioCategories;
    /**
     * Adapter position of the highlighted category; a value outside 0..size-1 highlights none.
     */
    private int currentPosition;

    public DragRecyclerViewAdapter(Context context, List<RadioCategory> radioCategories, int currentPosition) {
        this.mContext = context;
        this.radioCategories = radioCategories;
        this.currentPosition = currentPosition;
    }

    public class XmlyViewHolder extends RecyclerView.ViewHolder implements OnDragItemListener {

        private RelativeLayout rl_category;
        private TextView item_name;
        /**
         * Position from the last bind, or NO_POSITION before any bind. It can be stale after
         * onItemMove, which notifies a move without rebinding.
         */
        private int mPosition = RecyclerView.NO_POSITION;

        public XmlyViewHolder(View view) {
            super(view);
            rl_category = view.findViewById(R.id.rl_category);
            item_name = view.findViewById(R.id.item_name);
        }

        public void onBind(int position) {
            mPosition = position;
            // A null entry keeps whatever text the recycled view showed before.
            RadioCategory category = radioCategories.get(position);
            if (category != null) {
                item_name.setText(category.getRadioCategoryName());
            }
            // Both branches set the background and the colour, so a recycled view never keeps the
            // previous highlight.
            if (position == currentPosition) {
                rl_category.setBackgroundResource(R.drawable.xmly_tab_item_selected_shape);
                item_name.setTextColor(mContext.getResources().getColor(R.color.custom_white));
            } else {
                rl_category.setBackgroundResource(R.drawable.xmly_tab_item_shape);
                item_name.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            }
        }

        public int getCurrentPosition() {
            return mPosition;
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemFinish() {
        }

        @Override
        public boolean isDrag() {
            // The categories keep the order of the pager's pages, so they are not dragged.
            return false;
        }

        @Override
        public void onItemClick() {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_ attributes of the item layout's root are
        // dropped and RecyclerView supplies default layout params.
        return new XmlyViewHolder(View.inflate(mContext, R.layout.xmly_tab_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof XmlyViewHolder) {
            ((XmlyViewHolder) holder).onBind(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return radioCategories == null ? 0 : radioCategories.size();
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        // Rebinds all items, since both the old and the new highlighted item change.
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps shift the items in between by one, as a remove and insert would. Moving 1
        // to 3 in [A,B,C,D] gives [A,C,D,B], not a swap of B and D.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(radioCategories, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(radioCategories, i, i - 1);
            }
        }
        // Notifies the same from/to pair, so RecyclerView animates the one moved item while its
        // view order matches the reordered list.
        notifyItemMoved(fromPosition, toPosition);
    }
}
