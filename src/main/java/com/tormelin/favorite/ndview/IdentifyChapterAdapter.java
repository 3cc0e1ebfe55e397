/*
 * Shows BookMarkData entries as fixed-height NdChapterView rows of summary and percentage, with at
 * most one row highlighted by index. Recycled views are reused unless they are tagged "selected";
 * a new view is built in that case. The highlighted row gets a red colour and a highlight
 * background, and every other row gets a colour state list. A position equal to the list size
 * yields a separate text row, which getCount does not count.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.DayNight;
import com.tormelin.favorite.data.BookMarkData;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

import java.util.ArrayList;

/**
 * 差异化列表
 */
public class IdentifyChapterAdapter extends BaseAdapter {
	
	private ArrayList<BookMarkData> list = new ArrayList<BookMarkData>();
	private Context context = null;
	/**
	 * Index of the highlighted row, or -1 for none; clear and setList reset it, and setHightLight
	 * does not call notifyDataSetChanged.
	 */
	private int highLight = -1;
	/**
	 * Row height in pixels; the constructor replaces the 60 with 60dip converted to pixels.
	 */
	private int itemHeight = 60;
	
	
	public IdentifyChapterAdapter(Context context)
	{

		itemHeight = Utils.dipDimensionInteger(60);
		this.context = context;

	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	public void setHightLight(int position)
	{
		highLight = position;
	}
	
	public void clear()
	{
		list.clear();
		this.notifyDataSetChanged();
		highLight = -1;
	}
	
	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null rather than throwing.
		if(position>=0 && position<list.size())
		return list.get(position);  
		else return null;          //越界时返回null
	}
	
	public void setList(ArrayList<BookMarkData> list)
	{
		highLight = -1;
		// Keeps the caller's list object itself, so later add calls append to that same list.
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	public void add(BookMarkData bookMarkData)
	{
		list.add(bookMarkData);
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a fresh text row of up to two lines with the search_new_chapter string; this row
		// is never recycled.
		if(position == list.size() )
		{
			TextView tv = new TextView(context);
			tv.setTextSize( 17 );
			tv.setText(context.getString(R.string.search_new_chapter));
			tv.setTextColor(ApplicationInit.baseContext.getResources().getColorStateList(R.color.changdu_list_text_selector));	
			tv.setMaxLines(2);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));				
			tv.setBackgroundResource( R.drawable.changdu_list_selector );
			tv.setPadding(10, 0, 10, 0);
			return tv;
		}
		else
		{
			NdChapterView v = null;
	 		
			if( convertView!=null && convertView instanceof NdChapterView) {
				// Tags set in this adapter are only "selected" or null, which is why the cast to
				// String holds here.
				if( convertView.getTag() == null || !((String)convertView.getTag()).equals( "selected" ) ) {
					v = (NdChapterView) convertView;
					v.setChapterName(list.get(position).getSummary());
					v.setPercentView(list.get(position).getPercentum());
				}
				else
				{
					v = new NdChapterView( context );
					v.setChapterName(list.get(position).getSummary());
					v.setPercentView(list.get(position).getPercentum());
				}
					
			}
			else
			{
				v = new NdChapterView( context );
				v.setChapterName(list.get(position).getSummary());
				v.setPercentView(list.get(position).getPercentum());
			}
			
			v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));	
			
			boolean isNightState = SettingContent.getInstance().getDayMode();
												
			if(position == highLight) {
				
				v.setTag( new String("selected") );
				v.setBackgroundResource( DayNight.getResource("drawable", "list_height_selector", R.drawable.changdu_list_height_selector, isNightState));
				v.setColor( ApplicationInit.baseContext.getResources().getColor(R.color.uniform_red));
			}	
			else
			{
				// Clearing the tag marks this view as reusable for any position.
				v.setTag( null );
				v.setBackgroundResource( DayNight.getResource("drawable", "list_selector", R.drawable.changdu_list_selector, isNightState) );
				v.setColor(ApplicationInit.baseContext.getResources().getColorStateList(R.color.changdu_uniform_list_text_selector));
			}
			v.setPadding(10, 0, 10, 0);			
			return v;
		}
	}
	
}
