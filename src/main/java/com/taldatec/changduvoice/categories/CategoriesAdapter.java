/*
 * Binds each category to a grid cell that shows its name, styled as selected or unselected
 * according to the item's isChecked flag. The adapter keeps the caller's own list object, so
 * changes the caller makes become visible after notifyDataSetChanged. Each name cell carries its
 * position as a tag, along with the shared click listener.
 */
package com.taldatec.changduvoice.categories;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.categories.bean.CategoriesResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部分类adapter
 */
public class CategoriesAdapter extends BaseAdapter {
    private List<CategoriesResult.Categories> mCategoriesList = new ArrayList<>();
    private LayoutInflater mInflater;
    private View.OnClickListener mOnClickListener;
    private Context mContext;

    public CategoriesAdapter(Context context, View.OnClickListener listener, List<CategoriesResult.Categories> list) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOnClickListener = listener;
        // Stores the caller's list reference in place of the default empty list, so items the
        // caller adds later are counted and bound here.
        mCategoriesList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mCategoriesList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled cell keeps its holder in the view tag, so findViewById runs only once for
        // each inflated cell.
        CategoriesHolder holder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_categories, null);
            holder = new CategoriesHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        } else {
            holder = (CategoriesHolder) view.getTag();
        }
        CategoriesResult.Categories categories = mCategoriesList.get(i);
        // Both branches set the background and the text color because a recycled cell may still
        // carry the previous item's style.
        if (categories.isChecked) {
            holder.tvName.setBackgroundResource(R.drawable.shape_corner_categories_selected);
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.custom_white));
        } else {
            holder.tvName.setBackgroundResource(R.drawable.shape_corner_categories_noselected);
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.tag_noselected));
        }
        // The position goes on the TextView, not on the row view, because the row view's tag
        // already holds the holder. CategoriesActivity casts this tag back to an int to find the
        // tapped item.
        holder.tvName.setTag(i);
        holder.tvName.setOnClickListener(mOnClickListener);
        // A null or empty name is set to "" explicitly, so a recycled cell does not keep an old
        // label.
        if (!TextUtils.isEmpty(categories.getName())) {
            holder.tvName.setText(categories.getName());
        } else {
            holder.tvName.setText("");
        }

        return view;
    }

    private class CategoriesHolder {
        TextView tvName;
    }
}
