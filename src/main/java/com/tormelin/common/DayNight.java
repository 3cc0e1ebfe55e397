/*
 * Resolves day or night variants of skin resources by building a resource name from a mode prefix
 * plus a tag name and looking it up by identifier in the app's own package. The color,
 * color-state-list and drawable getters all go through getResource, and they fall back to a
 * caller-supplied resource id when no themed variant exists. The DN nested classes hold the
 * tag-name suffixes and the resource type strings passed to the lookup. Every lookup reads
 * ApplicationInit.baseContext, so that field must be set before any call. The two skin methods use
 * these lookups to restyle a SeekBar's progress drawable and thumb.
 */
package com.tormelin.common;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.common.view.ViewHelper;

public class DayNight {

	/**
	 * The day flag chooses one of these prefixes, and the tag name is appended to it to form the
	 * full resource entry name.
	 */
	private static final String TAG_DN_DAY = "changdu_dn_day_";
	private static final String TAG_DN_NIGHT = "changdu_dn_night_";

	// ///////////////////////////////////////////////////////////////////////
	// Method
	// ///////////////////////////////////////////////////////////////////////
	/**
	 * 获取颜色
	 * 
	 * @param tagName
	 * @param day
	 * @return
	 */
	public static int getColor(String tagName, boolean day) {
		return getColor(tagName, 0, day);
	}

	/**
	 * 获取颜色
	 * 
	 * @param tagName
	 * @param defaultResource
	 * @param day
	 * @return
	 */
	public static int getColor(String tagName, int defaultResource, boolean day) {
		// Returns 0 when tagName is empty even if defaultResource is set, and also when neither
		// the themed variant nor a default exists. Callers cannot tell that case from a color
		// whose value is 0.
		int res = 0;
		int result = 0;
		if (!TextUtils.isEmpty(tagName)) {
			// No default is passed here, so res is 0 exactly when the themed name is missing,
			// which lets the else branch apply defaultResource.
			res = getResource(DN.TAG_COLOR, tagName, day);

			if (res != 0) {
				result = ApplicationInit.baseContext.getResources()
						.getColor(res);
			} else if (defaultResource != 0) {
				result = ApplicationInit.baseContext.getResources()
						.getColor(defaultResource);
			}
		}
		return result;
	}

	/**
	 * 获取CollorState
	 * 
	 * @param tagName
	 * @param day
	 * @return
	 */
	public static ColorStateList getColorStateList(String tagName, boolean day) {
		return getColorStateList(tagName, 0, day);
	}

	/**
	 * 获取CollorState
	 * 
	 * @param tagName
	 * @param defaultResource
	 * @param day
	 * @return
	 */
	public static ColorStateList getColorStateList(String tagName,
			int defaultResource, boolean day) {
		// Uses the same lookup order as getColor, but a miss with no default yields null rather
		// than 0. Selectors are also looked up under the color type.
		ColorStateList csl = null;
		int res = 0;
		if (!TextUtils.isEmpty(tagName)) {
			res = getResource(DN.TAG_COLOR, tagName, day);

			if (res != 0) {
				csl = ApplicationInit.baseContext.getResources()
						.getColorStateList(res);
			} else if (defaultResource != 0) {
				csl = ApplicationInit.baseContext.getResources()
						.getColorStateList(defaultResource);
			}
		}

		return csl;
	}

	/**
	 * 获取图片
	 * 
	 * @param tagName
	 * @param day
	 * @return
	 */
	public static Drawable getDrawable(String tagName, boolean day) {
		return getDrawable(tagName, 0, day);
	}

	/**
	 * 获取图片
	 * 
	 * @param tagName
	 * @param defaultResource
	 * @param day
	 * @return
	 */
	public static Drawable getDrawable(String tagName, int defaultResource,
			boolean day) {
		int res = 0;
		Drawable result = null;
		// Drawables are looked up under the drawable type; an empty tag name, or a miss with no
		// default, returns null.
		if (!TextUtils.isEmpty(tagName)) {

			res = getResource(DN.TAG_DRAWABLE, tagName, day);
			if (res != 0) {
				result = ApplicationInit.baseContext.getResources()
						.getDrawable(res);
			} else if (defaultResource != 0) {
				result = ApplicationInit.baseContext.getResources()
						.getDrawable(defaultResource);
			}
		}

		return result;

	}

	/**
	 * 获取资源ID
	 * 
	 * @param tip
	 * @param tagName
	 * @param day
	 * @return
	 */
	public static int getResource(String tip, String tagName, boolean day) {
		return getResource(tip, tagName, 0, day);
	}

	public static int getResource(String tip, String tagName,
			int defaultResource, boolean day) {
		// For example, tip "drawable", tagName "menu_top_bg" and day false build
		// "changdu_dn_night_menu_top_bg", which is then looked up as a drawable in the app
		// package. tagName is not checked here: an empty one looks up the bare prefix, and a null
		// one is appended as "null".
		StringBuffer sb = new StringBuffer();

		if (day) {
			sb.append(TAG_DN_DAY);
		} else {
			sb.append(TAG_DN_NIGHT);
		}
		sb.append(tagName);
		int res = ApplicationInit.baseContext.getResources().getIdentifier(
				sb.toString(), tip,
				ApplicationInit.baseContext.getPackageName());
		// getIdentifier returns 0 for an unknown name, which triggers the fallback, and a
		// defaultResource of 0 keeps the result at 0.
		if (res==0) {
			res=defaultResource;
		}
		return res;
	}

	/**
	 * 修改SeekBar 样式
	 * @param seekBar
	 * @param day
	 */
	public static void skinSeekBar(SeekBar seekBar, boolean day) {
		// The progress drawable is passed as a Drawable, while the thumb is passed as a resource
		// id. Each falls back to the library's stock seek bar resource when no themed variant
		// exists. Because the suffixes already start with "changdu_", the names looked up are, for
		// example, "changdu_dn_day_changdu_seekbar_style".
		ViewHelper.setSeekBarResource(seekBar, getDrawable(
				DN.drawable.seekBarStyle,
				R.drawable.changdu_seekbar_style, day),
				getResource(
						DN.TAG_DRAWABLE,
						DN.drawable.seekBarThumb,
						R.drawable.changdu_seekbar_thumb, day));

	}

	/**
	 * SeekBar 文本样式
	 * @param seekBar
	 * @param day
	 */
	public static void skinTextSeekBar(SeekBar seekBar, boolean day) {
		// Works the same as skinSeekBar, using the text-style pair of resources and their library
		// fallbacks.
		ViewHelper
				.setSeekBarResource(
						seekBar,
						getDrawable(
								DN.drawable.seekBarStyleText,
								R.drawable.changdu_seekbar_style_text, day),
						getResource(
								DN.TAG_DRAWABLE,
								DN.drawable.seekBarThumbText,
								R.drawable.changdu_seekbar_thumb_text, day));

	}

	// ///////////////////////////////////////////////////////////////////////
	// Inner class
	// ///////////////////////////////////////////////////////////////////////
	public static final class DN {
		/**
		 * The TAG_ values are Android resource type names passed to getIdentifier as defType. The
		 * strings in the nested classes are the suffixes appended after the day or night prefix.
		 */
		public static final String TAG_STYLE = "style";
		public static final String TAG_COLOR = "color";
		public static final String TAG_DRAWABLE = "drawable";

		public static final class style {

			public static final String seekBar = "seek_style";

		}

		public static final class color {
			// 文本颜色 仿通用
			public static final String tvPercentText = "tv_percent_text";

			public static final String btnRollingExit = "btn_rolling_exit";
			/**
			 * Selector entries like this one sit under color as well, so getColorStateList
			 * resolves them through the same color type.
			 */
			public static final String listTextSelector = "changdu_list_text_selector";

			// 内容
			public static final String contentBackground = "content_background";
			// 推荐 label的滚动
			public static final String labelRoll = "label_roll";

			// 书架 进度
			public static final String playPercent = "play_percent";

			// 全部推荐标签
			public static final String labelRecommendTab = "label_recommend_tab";

			public static final String searchBtnText = "search_btn_text";
			public static final String searchText = "search_text";
			public static final String menuTopTitle = "menu_top_title";
			 
			public static final String uniformTabTitleSelector="uniform_tab_title_selector";
		}

		/**
		 * Field names and values do not always line up: rightView maps to "changdu_shelf_menu" and
		 * searchEditBg maps to "edit_bg". Search for the string value when locating the resource
		 * file.
		 */
		public static final class drawable {
			public static final String menuTopBg = "menu_top_bg";
			public static final String menuBottomBg = "menu_bottom_bg";
			public static final String blank = "changdu_blank";
			public static final String menuBottomBtnBgSelector = "menu_bottom_btn_bg_selector";
			public static final String menuTopBtnBgSelector = "menu_top_btn_bg_selector";

			public static final String btnAddSelector = "changdu_btn_add_selector";
			public static final String btnSubSelector = "changdu_btn_sub_selector";
			
			
			public static final String btnRadioSelector= "changdu_checkbox_2_selector";

			// 书签详细时间
			public static final String bottomTimeBg = "bottom_time_bg";

			// 底部分割线
			public static final String menuBottomDriverHorizontal = "menu_bottom_repeat_driver_horizontal";
			public static final String menuBottomDriverVertical = "menu_bottom_repeat_driver_vertical";

			// 滚动条
			public static final String seekBarStyle = "changdu_seekbar_style";
			public static final String seekBarStyleText = "changdu_seekbar_style_text";

			/**
			 * The skin methods use these as thumb names, paired with library R.drawable ids of the
			 * same base name as fallbacks.
			 */
			public static final String seekBarThumb = "changdu_seekbar_thumb";
			public static final String seekBarThumbText = "changdu_seekbar_thumb_text";
			// 底部书签区
			public static final String bookNoteDetail = "booknote_detail";
			
			public static final String readToppresent = "text_top_present_selector";
			
			public static final String textButtomBg = "text_buttom_bg";
			
			// 书签无记录
			public static final String bookNoteNone = "booknote_none";

			public static final String bookMarkDetail = "bookmark_detail";

			public static final String bookMarkNone = "bookmark_none";

			public static final String panelSettingBg = "panel_setting_selector";

			// text页
			public static final String readRight = "bg_tab_right_selector";

			public static final String readLeft = "bg_tab_left_selector";

			public static final String readMiddle = "bg_tab_middle_selector";

			public static final String readRightSel = "read_right_select";

			public static final String readRightNor = "read_right_nor";

			public static final String readLeftSel = "read_left_select";

			public static final String readLeftNor = "read_left_nor";

			public static final String readCenterSel = "read_center_select";

			public static final String readCenterNor = "read_center_nor";

			public static final String tabLeftSelector = "tab_left_selector";

			public static final String tabCenterSelector = "tab_center_selector";

			public static final String tabRightSelector = "tab_right_selector";

			public static final String readTopUpdatetip = "text_top_updatetip_selector";

			public static final String readTopNoUpdatetip = "text_top_updatetip_no_selector";

			public static final String readTopsearch = "text_top_search_selector";

			public static final String btnReadExit = "btn_read_exit";

			public static final String readTopCreatecut = "text_top_createcut_selector";

			public static final String slidImgSrcSelector = "slid_img_src_selector";

			public static final String slidImgBgWebSelector = "slid_img_bg_web";

			public static final String slidImgBgSelector = "slid_img_bg";
			public static final String tvPercentBg= "tv_percent_bg";

			public static final String contentNone = "content_none";

			public static final String btnStopWatch = "btn_stop_watch";

			public static final String btnPageSelector = "btn_page_selector";

			public static final String rightView = "changdu_shelf_menu";

			public static final String menuTopContentSelector = "menu_top_content_selector";

			public static final String menuTopBackSelector = "menu_top_back_selector";

			public static final String menuTopBookMarkSelector = "menu_top_bookmark_selector";

			public static final String menuTopBookDownloadSelector = "menu_top_download_selector";

			public static final String tabBarBg = "tab_bar_bg";

			public static final String textPageJump = "text_page_jump";

			public static final String searchBtnSelector = "btn_search_selector";

			public static final String searchEditBg = "edit_bg";

			public static final String readGirl = "read_girl";

			public static final String readBoy = "read_boy";

			public static final String readGuanDong = "read_guandong";

			public static final String readShiChuan = "read_shichuan";

			public static final String listSelector = "list_selector";

			public static final String listHeightSelector = "list_height_selector";
			
			/**
			 * In night mode these resolve to "changdu_dn_night_title_unsel" and
			 * "changdu_dn_night_title_selector".
			 */
			public static final String recommendPanelTabFillBg="title_unsel";
			public static final String recommendLabelBarBtn="title_selector";
		}
	}

}
