/*
 * A chapter row in two parts: a percentage text pinned to the right edge, and the chapter name
 * filling the space to its left on at most two lines. Both start at 17sp, black and non-clickable,
 * and setColor changes both together.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 章节显示的View
 * 
 */

public class NdChapterView extends RelativeLayout {

	private TextView chapterName = null;

	private TextView percentView = null;

	public NdChapterView(Context context) {
		super(context);

		percentView = new TextView(context);
		percentView.setTextSize(17);
		percentView.setTextColor(0xff000000);
		// The name's LEFT_OF rule below refers to this id, so the two values must stay equal.
		percentView.setId( 9014 );
		percentView.setClickable(false);
		percentView.setGravity(Gravity.CENTER_VERTICAL);
		percentView.setBackgroundDrawable(null);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);		
		addView(percentView, lp);		
		
		chapterName = new TextView(context);
		chapterName.setTextSize(17);
		chapterName.setTextColor(0xff000000);
		chapterName.setClickable(false);
		chapterName.setMaxLines( 2 );
		chapterName.setGravity(Gravity.CENTER_VERTICAL);
		chapterName.setBackgroundDrawable(null);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
		// Stops the name before the percentage, so long names wrap instead of overlapping it.
		lp2.addRule( RelativeLayout.LEFT_OF , 9014 );
		addView(chapterName, lp2);	
	}

	public void setChapterName(String chapterNameStr) {
		chapterName.setText(chapterNameStr);
	}
	
	public void setPercentView(int percent)
	{
		// Shows the raw integer followed by "%", so 42 gives "42%"; the value is not
		// range-checked.
		percentView.setText( String.valueOf(percent)+"%" );
	}

	/**
	 * 设置文字的颜色
	 */
	public void setColor(int color) {
		chapterName.setTextColor(color);
		percentView.setTextColor(color);
	}
	
	/**
	 * Takes a colour state list so the text can follow the row's pressed or selected state.
	 */
	public void setColor( ColorStateList colors )
	{
		chapterName.setTextColor(colors);
		percentView.setTextColor(colors);
	}

}
