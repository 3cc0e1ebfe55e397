/*
 * Builds a drop-down text menu from parallel arrays of title resource ids, icon resource ids and
 * click listeners. The menu is inflated once and added hidden on top of the activity's content. A
 * spacer view at its top is sized from the navigation-bar and status-bar heights reported by
 * SmartBarUtils. The item setters address rows by index into the array filled in init, and they
 * return early while isEnable is false or menuView is null. showMenu and hideMenu toggle
 * visibility and run fade animations on the item container.
 */
package com.tormelin.common;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

public class TextTopMenu {

	private View menuView;//整个菜单布局
	private TextView[] itemView;//菜单每一个选项的view
	private boolean isEnable = false;
	/**
	 * This is set from titleIds.length, and init indexes iconIds and listeners with it. Both
	 * arrays therefore need at least that many entries.
	 */
	private int itemCount = 0;
	private TextView top_height;
	
	public TextTopMenu(Activity context,int[] titleIds,int[] iconIds,OnClickListener[] listeners) {
		if(context==null || titleIds.length!=iconIds.length || iconIds.length!=listeners.length){
			isEnable = false;
		}
		itemCount = titleIds.length;
		init(context, titleIds, iconIds, listeners);
	}
	
	private void init(Activity context,int[] titleIds,int[] iconIds,OnClickListener[] listeners) {
		menuView = View.inflate(context, R.layout.changdu_text_common_menu, null);
		top_height = (TextView) menuView.findViewById(R.id.top_height);
		// The cast to LinearLayout.LayoutParams requires top_height's parent in the inflated
		// layout to be a LinearLayout.
		LayoutParams layoutParams = (LayoutParams) top_height.getLayoutParams();  
	    if(layoutParams!=null){  
	    	// With screen control on and translucent mode applied, the spacer is the navigation
	    	// bar height minus the status bar height; for example, 96 - 48 = 48. In all other
	    	// cases it is the full navigation bar height.
	    	if(SettingContent.getInstance().isScreenControl){
	    		if(SmartBarUtils.isTranslucentApply()){
	    			layoutParams.height = SmartBarUtils.getNavigationBarHeight(context) - SmartBarUtils.getStatusBarHeight(context); 
 	    		}else{
 	    			layoutParams.height = SmartBarUtils.getNavigationBarHeight(context); 
 	    		}
	    	}else{
	    		layoutParams.height = SmartBarUtils.getNavigationBarHeight(context); 
	    	}
	        top_height.setLayoutParams(layoutParams);  
	    }  
		// The menu starts GONE and is placed over the activity's content with right/top gravity.
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.RIGHT | Gravity.TOP;
		menuView.setVisibility(View.GONE);
		context.addContentView(menuView, layout);
		
		itemView = new TextView[itemCount];
		LinearLayout contain = (LinearLayout) menuView.findViewById(R.id.common_menu_contain);
		LayoutParams itemLParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemLParams.weight = 1;
		LayoutParams lineLParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)Utils.getRawSize(TypedValue.COMPLEX_UNIT_PX, 1));
		lineLParams.leftMargin = (int) Utils.getRawSize(TypedValue.COMPLEX_UNIT_PX, 2);
		//设置菜单项
		for(int i = 0;i<itemCount;i++){
			TextView text = new TextView(context);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setOnClickListener(listeners[i]);
			text.setTextColor(context.getResources().getColorStateList(R.color.changdu_text_color_selector));
			text.setText(titleIds[i]);
			 // An invalid icon id is caught here, so the row still gets its text, padding and
			 // listener.
			 try { 
				 text.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
		        } catch (Exception e) { 
		            e.printStackTrace();
		        } 
			text.setCompoundDrawablePadding(Utils.dipDimensionInteger(10));
			text.setPadding(Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(7), Utils.dipDimensionInteger(5), Utils.dipDimensionInteger(7));
			contain.addView(text, itemLParams);
			itemView[i] = text;
		}
		// This is set only after every row has been created and added to the container.
		isEnable = true;
	}
	
	/**
	 * 菜单是否显示
	 * @return
	 */
	public boolean isMenuShow(){
		return menuView.getVisibility()==View.VISIBLE;
	}
	
	public void setTextHeight(int height) {
		if (menuView != null) {
			// The top padding moves the whole menu content down by height pixels.
			menuView.setPadding(0, height, 0, 0);
			menuView.invalidate();
		}
	}
	
	/**
	 * 设置item
	 * @param index
	 * @param iconId
	 * @param titleId
	 * @param l
	 */
	public void setItem(int index,int iconId,int titleId,OnClickListener l){
		if(!isEnable || menuView==null)
			return;
		// An index outside 0 to itemCount-1 throws ArrayIndexOutOfBoundsException here. Unlike
		// setItemBg, an icon error is not caught.
		itemView[index].setText(titleId);
		itemView[index].setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		itemView[index].setCompoundDrawablePadding(Utils.dipDimensionInteger(10));
		itemView[index].setOnClickListener(l);
	}
	
	public void setItemBg(int index,int iconId){
		if(!isEnable || menuView==null)
			return;
		 try { 
			 itemView[index].setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
	        } catch (Exception e) { 
	            e.printStackTrace();
	        } 
	}
	
	public void setItemSelected(int index,boolean isSelected) {
		if(!isEnable || menuView==null)
			return;
		 try { 
			 itemView[index].setSelected(isSelected);
	        } catch (Exception e) { 
	            e.printStackTrace();
	        } 
	}
	
	public void setItemTextColor(int index,int colorId){
		if(!isEnable || menuView==null)
			return;
		// setTextColor(int) takes a resolved color value, so colorId must be a color, not a
		// resource id.
		itemView[index].setTextColor(colorId);
	}
	
	public void setLayoutBg(int bgId){
		if(menuView==null)
			return;
		menuView.findViewById(R.id.common_menu_contain).setBackgroundResource(bgId);
	}
	
	/**
	 * 设置菜单项的padding
	 * @param index
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setItemPadding(int index,int left,int top,int right,int bottom){
		if(!isEnable || menuView==null)
			return;
		itemView[index].setPadding(left, top, right, bottom);
	}
	
	public void showMenu(Activity context){
		if(!isEnable || menuView==null)
			return;
		// A fresh animation is loaded on each call and started on the container before the menu
		// becomes visible.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.changdu_fade_in_text_top);
		menuView.findViewById(R.id.common_menu_contain).startAnimation(animation);
		menuView.setVisibility(View.VISIBLE);
	}
	
	public void hideMenu(Activity context){
		if(!isEnable || menuView==null)
			return;
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.changdu_fade_out_text_top);
		menuView.findViewById(R.id.common_menu_contain).startAnimation(animation);
		// The fade-out is started on the container, and the menu is set to GONE in the same call.
		menuView.setVisibility(View.GONE);
	}
	
	public int getItemCount(){
		return itemCount;
	}
	
	public void updateDayNight(boolean isNight){
		// Icons are matched by position, so row i takes ICONS[i] from DayNight for the current
		// mode; this supports at most four rows. Night mode then uses uniform_text_1 for text, and
		// day mode uses uniform_text_2.
		String[] ICONS = { "text_top_search_selector", "text_top_createcut_selector", "text_top_updatetip_selector", "text_top_present_selector",     };
		for (int i = 0; i < itemView.length; i++) {
			itemView[i].setCompoundDrawablesWithIntrinsicBounds(DayNight.getDrawable(ICONS[i], isNight),null,null,null);
		}
		if(isNight){
			for (int i = 0; i < itemView.length; i++) {
				itemView[i].setTextColor(menuView.getResources().getColor(R.color.uniform_text_1));
			}
		}else{
			for (int i = 0; i < itemView.length; i++) {
				itemView[i].setTextColor(menuView.getResources().getColor(R.color.uniform_text_2));
			}
		}
	}
	
}
