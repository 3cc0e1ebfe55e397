/*
 * Builds one horizontal list row for an EPUB chapter: an expand indicator on the left and the
 * chapter title filling the rest. The indicator starts hidden and not clickable until the adapter
 * calls setHasChild and setClickListener. setIsChild and setExpanded change how the title wraps
 * and which tree icon is drawn.
 */
package com.tormelin.bookread.epub;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravonia.lib.R;

/**
 * epub 这本书本身就包含了章节结构
 */

public class NdEpubChapterView extends LinearLayout {

	private TextView chapterName=null;
	private TextView expandView=null;
	
	public NdEpubChapterView(Context context, int i) {
		super(context);

		this.setGravity(Gravity.CENTER_VERTICAL);

		expandView = new TextView(context);
		// The indicator takes the id passed in by the caller.
		expandView.setId(i);
		expandView.setBackgroundDrawable(null);
		expandView.setVisibility(View.GONE);
		expandView.setClickable(false);
		expandView.setPadding(0, 0, 0, 0);
		this.addView(expandView,new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		chapterName = new TextView(context);
		chapterName.setTextSize(17f);
		chapterName.setTextColor(Color.BLACK);
		chapterName.setClickable(false);
		chapterName.setMaxLines(2);
		chapterName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		chapterName.setGravity(Gravity.CENTER_VERTICAL);
		chapterName.setBackgroundDrawable(null);
		// Weight 1 lets the title take all width left over after the indicator.
		this.addView(chapterName,new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 1));

	}

	public void setChapterName(String name) {
		chapterName.setText(name);
	}

	public void setClickListener(OnClickListener listener) {
		// Only the indicator receives clicks; setting a listener makes it clickable on Android
		// even though the constructor turned that off.
		expandView.setOnClickListener(listener);
	}

	public void setHasChild(boolean hasChild) {
		if (hasChild) {
			expandView.setVisibility(View.VISIBLE);
		} else {
			expandView.setVisibility(View.GONE);
		}
	}

	public void setIsChild(boolean isChild) {
		if (isChild) {
			// Child chapters stay on one line, while top-level chapters may wrap to two;
			// setSingleLine(false) lifts the line limit, so the two-line cap is set again.
			chapterName.setSingleLine();
		} else {
			chapterName.setSingleLine(false);
			chapterName.setMaxLines(2);
		}
	}

	public void setExpanded(boolean isExpanded) {
		if (isExpanded) {
			// Swaps the indicator's background between the expanded and collapsed tree icons.
			expandView.setBackgroundResource(R.drawable.changdu_tree_expanded);
		} else {
			expandView.setBackgroundResource(R.drawable.changdu_tree_unexpanded);
		}

	}
	public void setColor(int color) {
		chapterName.setTextColor(color);
	}
	/**
	 * Overload for color state lists, so the title color can change with the row's pressed or
	 * selected state.
	 */
	public void setColor(ColorStateList color) {
		chapterName.setTextColor(color);
	}

}
