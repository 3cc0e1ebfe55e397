/*
 * Builds a horizontal list row holding an icon followed by a text of up to two lines, both taken
 * from an IconifiedText at construction. The adapter later rebinds the same row through setText,
 * setIcon, setTextSize and setColor instead of building a new one.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.util.Utils;

public class IconifiedTextView_list extends LinearLayout 
{
	 //文字组件
	 private TextView  mText;
	 //图片组件
	 private ImageView mIcon;
	 
     public IconifiedTextView_list(Context context, IconifiedText aIconifiedText) 
     {
           super(context);
           
           //设置控件布局的方式为横向布局
           this.setOrientation(HORIZONTAL);
           this.setGravity(Gravity.CENTER_VERTICAL);
           //初始化图片ImageView
           mIcon = new ImageView(context);
           //在mIcon 中设置图片为aIconifiedText.getIcon()
           mIcon.setImageDrawable(aIconifiedText.getIcon());
           //添加组件
           addView(mIcon,new LinearLayout.LayoutParams(
                       LayoutParams.WRAP_CONTENT,
                       LayoutParams.WRAP_CONTENT));

           // The text height comes from Utils.dipDimensionInteger(60.0f), and the text fills the
           // width after the icon.
           int height= Utils.dipDimensionInteger(60.0f);
           //初始化mText对象
           mText = new TextView(context);
           mText.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,(height)));
                         
           String itemText = aIconifiedText.getText();

           mText.setText((new String(itemText)));
           // 17 sp is only the default; the adapter calls setTextSize with its own size right
           // after construction.
           mText.setTextSize(17);
           mText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
           mText.setGravity(Gravity.CENTER_VERTICAL);
           mText.setMaxLines(2);
           addView(mText);
     }

     public void setText(String words) 
     {
           mText.setText(words);
     }

     public void setTextSize(int textsize)
     {
    	 mText.setTextSize(textsize);
     }
     
     /**
      * Two overloads: a plain int color, used for the highlighted row, and a ColorStateList, used
      * for other rows so the color can follow the row's pressed or selected state.
      */
     public void setColor(int color)
     {
    	 mText.setTextColor(color);
     }
     
     public void setColor(ColorStateList color){
    	 mText.setTextColor(color);
     }
     
     public void setIcon(Drawable bullet)
     {
           mIcon.setImageDrawable(bullet);
     }
     
     public void startScroll()
     {
     }
     
     public void stopScroll()
     {
     }
}
