/*
 * Supplies IconifiedTextView_list rows for a list view from a list of IconifiedText items,
 * applying a shared text size to every row. The row at index highLight gets the uniform_red text
 * color, a highlight background and the tag "selected". Other rows get the normal list background
 * and a color state list, both backgrounds resolved through DayNight with the current day mode.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.DayNight;
import com.tormelin.setting.SettingContent;

import java.util.ArrayList;
import java.util.List;

public class IconifiedTextListAdapter extends BaseAdapter {

   /** Remember our context so we can use it when constructing views. */
	private Context mContext;

	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();
	int textsize = 17;
	int color = Color.DKGRAY;
	
	/*高亮*/
	int highLight = -1;

	public IconifiedTextListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(IconifiedText it) { mItems.add(it); 
	    notifyDataSetChanged();
	}

	/**
	 * Unlike addItem, this does not call notifyDataSetChanged, so the caller must do so for the
	 * list to redraw.
	 */
	public void setListItems(List<IconifiedText> list) { mItems = list;}
	
	public int getCount() {return mItems.size();}

	public Object getItem(int position) { return mItems.get(position); }
	
	public long getItemId(int position) { return position; }

	public void setTextSize(int textsize)
	{
		this.textsize = textsize;
	}
	
	public void setColor(int color)
	{
		this.color = color;
	}
	
	public void setHighLight(int hightlight){
		
		highLight = hightlight;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		IconifiedTextView_list btv;
		// A recycled view tagged "selected" is not reused; a new row is built instead, so only
		// untagged views are rebound with the new item's text and icon.
		if ( convertView == null || (convertView.getTag()!=null&&((String)(convertView.getTag())).equals("selected"))) {
			btv = new IconifiedTextView_list(mContext, mItems.get(position));
			btv.setTextSize(textsize);
		} else {
			btv = (IconifiedTextView_list)convertView;
			btv.setText(mItems.get(position).getText());
			btv.setIcon(mItems.get(position).getIcon());
			btv.setTextSize(textsize);
		}
		boolean isDay = SettingContent.getInstance().getDayMode();
		if(position==highLight){
			btv.setTag(new String("selected"));
			btv.setBackgroundResource(DayNight.getResource("drawable",
					"list_height_selector",
					R.drawable.changdu_list_height_selector, isDay));
			btv.setColor(ApplicationInit.baseContext.getResources().getColor(
					R.color.uniform_red));
		}else{
			// Clearing the tag lets this view be recycled for another position.
			btv.setTag(null);
			btv.setBackgroundResource(DayNight.getResource("drawable", "list_selector",
					R.drawable.changdu_list_selector, isDay));
			btv.setColor(ApplicationInit.baseContext.getResources().getColorStateList(
					R.color.changdu_uniform_list_text_selector));
		}
		btv.setPadding(10, 0, 10, 0);
		
		return btv;
	}
}
