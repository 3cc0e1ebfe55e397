/*
 * Base list adapter for a CHM contents list. Subclasses supply the count and getCHMIndex, and this
 * class draws each entry as a two-line TextView. It tracks one selected position: that row gets
 * the highlight background and red text. setSelected, next and previous change the selection and
 * invalidate the list. next and previous skip entries that are null or have no local path, so
 * navigation only lands on entries that point to a page.
 */
package com.tormelin.bookread.chm.parse.index;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.parser.chm.CHMIndex;
import com.tormelin.common.DayNight;
import com.tormelin.setting.SettingContent;

public abstract class IndexAdapter extends BaseAdapter {
	/**
	 * Passed straight into the row's layout params, so the value is used as pixels.
	 */
	public int itemHeight = 60;
	
	private static String[] EXTENSION_IMAGE = { ".png", ".bmp", ".gif", ".jpg", ".jpeg" };
	private static String[] EXTENSION_TEXT = { "txt" };
	private static String[] EXTENSION_HTML = { "html", "htm" };
	
	/**
	 * Visible position of the current row; it starts at 0.
	 */
	protected int selected;
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getCHMIndex(position);
	}

	public abstract CHMIndex getCHMIndex(int position);

	public void setSelected(int position) {
		this.selected = position;
		notifyDataSetInvalidated();
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		CHMIndex index = getCHMIndex(i);
		// Subclasses return null for entries they cannot load, and such rows get no view here.
		if (index == null)
			return null;
		String name = index == null ? null : index.getName();
		String local = index == null ? null : index.getLocal();
		TextView convertView = view != null && view instanceof TextView ? (TextView) view : null;
		if (convertView == null || (convertView.getTag() != null && convertView.getTag().equals("selected"))) {
			convertView = new TextView(viewgroup.getContext());
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
		boolean isDayMode = SettingContent.getInstance().getDayMode();
		if (selected == i) {
			convertView.setTag(new String("selected"));
			// Chooses the highlighted or the normal list background for the current day or night
			// setting.
			convertView.setBackgroundResource(DayNight.getResource("drawable","list_height_selector",R.drawable.changdu_list_height_selector,isDayMode));
		} else {
			convertView.setTag(null);
			convertView.setBackgroundResource(DayNight.getResource("drawable","list_selector",R.drawable.changdu_list_selector,isDayMode));
		}
		convertView.setTextSize(17);
		convertView.setText(name);
		// This replaces the tag set just above with the entry's local path, which
		// HHCIndexAdapter.getLocal reads back.
		convertView.setTag(local);
		highlight(convertView, i);
		convertView.setGravity(Gravity.CENTER_VERTICAL);
		convertView.setMaxLines(2);
		convertView.setEllipsize(TextUtils.TruncateAt.END);
		convertView.setPadding(10, 0, 10, 0);
		return convertView;
	}
	
	private void highlight(TextView text, int position){
		if (selected == position) {
			text.setTextColor(ApplicationInit.baseContext.getResources().getColor(R.color.uniform_red));
		} else {
			text.setTextColor(ApplicationInit.baseContext.getResources().getColorStateList(R.color.changdu_uniform_list_text_selector));
		}
	}
	
	public CHMIndex next() {
		// When the last row is already selected there is nothing after it, so the result is null
		// and the selection stays.
		if (selected >= getCount() - 1) {
			return null;
		}
		int i = 1;
		CHMIndex index = getCHMIndex(selected + i++);
		// The loop skips entries that are missing or have no local path. For example, with
		// selected 3, entry 4 without a local path and entry 5 with one, it ends with i = 3.
		while (index == null || index.getLocal() == null) {
			if (selected + i < getCount()) {
				index = getCHMIndex(selected + i++);
			} else {
				index = null;
				break;
			}
		}
		if (index != null) {
			// i has already been advanced past the found entry, hence the -1; in the example this
			// selects 3 + 3 - 1 = 5.
			setSelected(selected + i - 1);
		}
		return index;
	}
	
	public CHMIndex previous() {
		if (selected <= 0) {
			return null;
		}
		int i = 1;
		CHMIndex index = getCHMIndex(selected - i++);
		// This mirrors next, stepping back toward 0 and stopping with null if no earlier entry has
		// a local path.
		while (index == null || index.getLocal() == null) {
			if (selected - i >= 0) {
				index = getCHMIndex(selected - i++);
			} else {
				index = null;
				break;
			}
		}
		if (index != null) {
			// i is one past the found offset, hence the +1.
			setSelected(selected - i + 1);
		}
		return index;
	}
	
	public int getSelected() {
		return selected;
	}
}
