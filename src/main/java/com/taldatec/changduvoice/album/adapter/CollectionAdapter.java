/*
 * Backs a list of string labels in which one position is drawn with the selected background and
 * white text, and the rest in the normal style. Clicks on any label go to one shared listener,
 * which can read the position from the label's tag.
 */
package com.taldatec.changduvoice.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.changduvoice.R;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private View.OnClickListener mOnClickListener;
    private List<String> mDataList = new ArrayList<>();
    /**
     * Starts at 0, so the first label is highlighted until setCurrentPostion changes it.
     */
    private int currentPostion = 0;
    private Context mContext;

    public CollectionAdapter(Context context, View.OnClickListener listener, List<String> dataList) {
        super();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mOnClickListener = listener;
        // Keeps the caller's list rather than copying it, so getCount follows later changes to
        // that list.
        this.mDataList = dataList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CollectionHolder holder = null;
        // A new view is inflated once and its child lookups are cached in its tag; a recycled view
        // reuses that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_collection, null);
            holder = new CollectionHolder();
            holder.rlCollection = (RelativeLayout) convertView.findViewById(R.id.rl_collection);
            holder.tvCollection_name = (TextView) convertView.findViewById(R.id.tv_collection_name);

            convertView.setTag(holder);
        } else {
            holder = (CollectionHolder) convertView.getTag();
        }


        String itemName = mDataList.get(position);

        if (currentPostion == position){
            holder.rlCollection.setBackgroundResource(R.drawable.shape_corner_collection_selected);
            holder.tvCollection_name.setTextColor(mContext.getResources().getColor(R.color.custom_white));
        }else {
            holder.rlCollection.setBackgroundResource(R.drawable.shape_corner_collection_normal);
            holder.tvCollection_name.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        }

        holder.tvCollection_name.setText(itemName);
        // Storing the position on the view lets the shared listener tell which label was tapped.
        holder.tvCollection_name.setTag(position);
        holder.tvCollection_name.setOnClickListener(mOnClickListener);
        return convertView;
    }



    /**
     * Only stores the index; rows are repainted with the new highlight on their next getView, for
     * example after notifyDataSetChanged.
     */
    public void setCurrentPostion(int currentPostion){
        this.currentPostion = currentPostion;
    }

    private class CollectionHolder {
        TextView tvCollection_name;
        RelativeLayout rlCollection;
    }
}
