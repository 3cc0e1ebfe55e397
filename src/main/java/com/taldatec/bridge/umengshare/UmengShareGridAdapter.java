/*
 * Supplies a fixed list of six share targets to a RecyclerView, each cell showing an icon and a
 * label. names and icons are parallel arrays indexed by adapter position, and getItemCount reads
 * only names, so both arrays must keep the same length and order. Each view holder binds itself
 * from its layout position and forwards taps, with that position, to the optional
 * MyItemClickListener. Callers map the position back to a target through getNames().
 */
package com.taldatec.bridge.umengshare;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.commonlib.R;

/**
 *分享  GridView适配器
 */
public class UmengShareGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Entry i pairs with icons[i], and this order defines the position reported on click; for
     * example, position 2 is the umeng_share_by_qq entry.
     */
    private Integer[] names = {
            R.string.umeng_share_by_wechat,R.string.umeng_share_by_wechat_zone,
            R.string.umeng_share_by_qq, R.string.umeng_share_by_qqzone,
            R.string.umeng_share_by_sina, R.string.umeng_share_by_dingding
    };

    /**
     * Must match names in length and order; if it were shorter, onBindView would throw
     * ArrayIndexOutOfBoundsException for the trailing positions.
     */
    private Integer[] icons = {
            R.drawable.umeng_share_by_wechat,R.drawable.umeng_share_by_wechat_zone,
            R.drawable.umeng_share_by_qq, R.drawable.umeng_share_by_qqzone,
            R.drawable.umeng_share_by_sina, R.drawable.umeng_share_by_dingding


    };

    private MyItemClickListener myItemClickListener;

    /**
     * position is the row index into getNames().
     */
    public interface MyItemClickListener {
        public void onItemClick(View view, int position);
    }

    public UmengShareGridAdapter(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the item root's layout_* attributes, so the layout
        // manager supplies default layout params.
        return new UmengShareGridItemViewHolder(layoutInflater.inflate(R.layout.umeng_share_grid_item_layout, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates UmengShareGridItemViewHolder, so this check always
        // passes for holders made by this adapter.
        if (holder instanceof UmengShareGridItemViewHolder) {
            ((UmengShareGridItemViewHolder) holder).onBindView();
        }
    }

    @Override
    public int getItemCount() {
        // Count comes from names alone; icons is expected to be at least as long.
        return names.length;
    }

    private class UmengShareGridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView share_source_icon;
        private TextView share_source;

        public UmengShareGridItemViewHolder(View itemView) {
            super(itemView);
            initView();
        }


        private void initView() {
            share_source_icon = (ImageView) itemView.findViewById(R.id.share_source_icon);
            share_source = (TextView) itemView.findViewById(R.id.share_source);
            // The whole cell is clickable, not just the icon or the text.
            itemView.setOnClickListener(this);
        }

        public void onBindView() {
            // Reads getLayoutPosition instead of the position given to onBindViewHolder; with this
            // static list the two agree.
            share_source_icon.setImageResource(icons[getLayoutPosition()]);
            share_source.setText(mContext.getResources().getString(names[getLayoutPosition()]));
        }

        @Override
        public void onClick(View v) {
            if (myItemClickListener != null) {
                // The reported position indexes the array returned by getNames().
                myItemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Returns the live array, not a copy, so writes by callers change labels on later binds.
     */
    public Integer[] getNames() {
        return names;
    }

    public void setMyItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }
}
