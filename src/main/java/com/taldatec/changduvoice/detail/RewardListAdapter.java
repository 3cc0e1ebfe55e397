/*
 * Shows reward coin amounts as tappable cells and tracks at most one selected cell by its index.
 * Each tap stores the cell's position in selectPosition and rebinds all cells, which clears the
 * old highlight and draws the new one. getSelectCoin then parses the selected string as a coin
 * count, and reset clears the choice. Padding chosen by position draws the thin separators of a
 * three-column grid.
 */
package com.taldatec.changduvoice.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.utils.ScreenUtil;
import com.taldatec.changduvoice.R;

import java.util.List;

public class RewardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int columns = 3;
    private Context mContext;
    /**
     * Coin amounts as strings; may be null, and getItemCount then reports 0.
     */
    private List<String> list;
    /**
     * Index of the selected cell, or -1 when nothing is selected.
     */
    private int selectPosition = -1;
    private ItemOnclickListener listener;

    public RewardListAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null parent, so the layout params of the item's root are not applied
        // inside the RecyclerView.
        View view = View.inflate(mContext, R.layout.reward_list_item, null);

        return new RewardItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RewardItemViewHolder) {
            ((RewardItemViewHolder) holder).onBind(list.get(position), position);
        }

    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns 0 when nothing is selected; otherwise it parses the selected entry, e.g. "50" yields
     * 50, and throws NumberFormatException if the entry is not a plain integer.
     */
    public int getSelectCoin() {
        if (selectPosition != -1) {
            return Integer.parseInt(list.get(selectPosition));
        } else {
            return 0;
        }
    }

    public void reset() {
        selectPosition = -1;
        notifyDataSetChanged();
    }

    private class RewardItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout reward_item_bg;
        private TextView reward_coin_num;
        private TextView coin_name;
        private LinearLayout item_info_bg;

        //点击位置
        private int position = -1;

        public RewardItemViewHolder(View itemView) {
            super(itemView);
            initView();
        }

        private void initView() {

            reward_item_bg = (LinearLayout) itemView.findViewById(R.id.reward_item_bg);
            reward_coin_num = (TextView) itemView.findViewById(R.id.reward_coin_num);
            item_info_bg = (LinearLayout) itemView.findViewById(R.id.item_info_bg);
            coin_name = (TextView) itemView.findViewById(R.id.coin_name);
            itemView.setOnClickListener(this);
        }


        public void onBind(String gold, int position) {

            this.position = position;

            // The selected cell gets white text on the 32a5fe background, and every other cell is
            // set back to the unselected colors; this reset matters because recycled holders keep
            // the colors of their last bind.
            if (selectPosition != -1 && position == selectPosition) {

                reward_coin_num.setTextColor(mContext.getResources().getColor(R.color.android_white));
                coin_name.setTextColor(mContext.getResources().getColor(R.color.android_white));
                item_info_bg.setBackgroundColor(mContext.getResources().getColor(R.color.color_32a5fe));

            } else {
                reward_coin_num.setTextColor(mContext.getResources().getColor(R.color.color_32a5fe));
                coin_name.setTextColor(mContext.getResources().getColor(R.color.color_aeaeae));
                item_info_bg.setBackgroundColor(mContext.getResources().getColor(R.color.android_white));
            }
            reward_coin_num.setText(gold + "");
            setPadding();
        }


        @Override
        public void onClick(View v) {

            if (listener != null) {
                // The listener is called before the selection changes, so a getSelectCoin call
                // made inside it still returns the previous choice.
                listener.itemOnclick();
            }

            // position is -1 only before this holder's first bind.
            if (position != -1) {
                selectPosition = position;
                notifyDataSetChanged();
            }

        }

        //动态设置间隙
        private void setPadding() {

            // Every cell gets 0.5dp on its right and bottom, and left or top only where no
            // neighbour already draws that edge. Position 0 gets all four sides, positions 1 and 2
            // also get a top, and later first-column cells (index divisible by 3) get a left; e.g.
            // position 4 gets only right and bottom.
            if (position < columns) {
                if (position == 0) {
                    reward_item_bg.setPadding(ScreenUtil.dip2px(0.5f), ScreenUtil.dip2px(0.5f),
                            ScreenUtil.dip2px(0.5f), ScreenUtil.dip2px(0.5f));
                } else {
                    if (position % 3 == 0) {
                        reward_item_bg.setPadding(ScreenUtil.dip2px(0.5f), 0,
                                ScreenUtil.dip2px(0.5f), ScreenUtil.dip2px(0.5f));

                    } else {
                        reward_item_bg.setPadding(0, ScreenUtil.dip2px(0.5f),
                                ScreenUtil.dip2px(0.5f), ScreenUtil.dip2px(0.5f));
                    }
                }
            } else {
                if (position % 3 == 0) {
                    reward_item_bg.setPadding(ScreenUtil.dip2px(0.5f), 0,
                            ScreenUtil.dip2px(0.5f), ScreenUtil.dip2px(0.5f));
                } else {
                    reward_item_bg.setPadding(0, 0,
                            ScreenUtil.dip2px(0.5f), ScreenUtil.dip2px(0.5f));
                }
            }
        }
    }

    public void setListener(ItemOnclickListener listener) {
        this.listener = listener;
    }

    public interface ItemOnclickListener {
        void itemOnclick();
    }

}
