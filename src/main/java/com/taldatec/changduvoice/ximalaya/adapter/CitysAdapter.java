/*
 * Shows province names as tappable chips, one TextView per row, and reuses each row's holder
 * through the view tag. A row is drawn as selected when its bean is flagged checked or its name
 * equals the province name given at construction. Every other row gets the unselected background
 * and colour. All chips share one click listener from the caller, which can tell rows apart by the
 * position stored in the TextView's tag.
 */
package com.taldatec.changduvoice.ximalaya.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.ximalaya.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

public class CitysAdapter  extends BaseAdapter{

    private LayoutInflater mInflater;
    private View.OnClickListener mOnClickListener;
    private List<ProvinceBean> provinceBeanList=new ArrayList<>();
    private String mProvinceName;
    private Context mContext;

    public CitysAdapter(Context context, View.OnClickListener onClickListener, List<ProvinceBean> list,String provinceName) {
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.mOnClickListener = onClickListener;
        // The caller's list is kept by reference in place of the empty default, so getCount and
        // getView see any later changes the caller makes to it.
        this.provinceBeanList=list;
        this.mProvinceName=provinceName;
        this.mContext=context;
    }

    @Override
    public int getCount() {
        return provinceBeanList.size();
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
        CityHolder holder;
        // A holder is built only when a view is first inflated; recycled views bring theirs back
        // through the tag.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_city, null);
            holder =new CityHolder();
            holder.tvCity=(TextView) view.findViewById(R.id.tv_city);
            view.setTag(holder);
        } else {
            holder = (CityHolder) view.getTag();
        }
        ProvinceBean provinceBean=provinceBeanList.get(i);
        // Both branches set the background and text colour, so a recycled chip never keeps the
        // previous row's look. TextUtils.equals treats two nulls as equal, so a null province name
        // matches a bean whose name is also null.
        if(provinceBean.isChecked||TextUtils.equals(mProvinceName,provinceBean.getProvinceName())){
            holder.tvCity.setBackgroundResource(R.drawable.shape_corner_categories_selected);
            holder.tvCity.setTextColor(mContext.getResources().getColor(R.color.custom_white));
        }
        else{
            holder.tvCity.setBackgroundResource(R.drawable.shape_corner_categories_noselected);
            holder.tvCity.setTextColor(mContext.getResources().getColor(R.color.tag_noselected));
        }
        holder.tvCity.setText(provinceBean.getProvinceName());
        // The position is set on every bind because recycled views move between rows, and the
        // shared listener reads it to find the row that was clicked.
        holder.tvCity.setTag(i);
        holder.tvCity.setOnClickListener(mOnClickListener);
        return view;
    }

    private class CityHolder {
        TextView tvCity;
    }
}
