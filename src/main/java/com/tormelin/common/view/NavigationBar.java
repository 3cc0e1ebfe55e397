/*
 * Builds a top navigation bar. Constructor chaining leads to init, which reads the title,
 * right-button, tab, padding and gravity attributes from XML. It then inflates a NavigationView,
 * adds it under a top padding supplied by SmartBarUtils, and applies those attributes. Nearly
 * every public method forwards straight to that inner view, so this class mostly holds the bar's
 * background and opacity while the NavigationView owns the title, tabs and left and right buttons.
 * init must run before any setter, since the setters dereference navigationView.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.os.CdViewCompat;
import com.tormelin.util.Utils;
import com.tormelin.zone.adapter.creator.widget.NavigationView;

public class NavigationBar extends FrameLayout {

	private String title;
	private String rightText;
	
	private ColorStateList rightColor;
	private String[] tabTexts;

	private Drawable rightViewBgDrawable;
	
	NavigationView navigationView;

	/**
	 * Last opacity passed to setBarOpaque, from 0 to 1; starts fully opaque.
	 */
	private float barOpaque = 1;

	public NavigationBar(Context context) {
		this(context, null);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.NavigationView, defStyle, 0);

		title = a.getString(R.styleable.NavigationView_title);
		rightText = a.getString(R.styleable.NavigationView_rightText);
		rightColor = a.getColorStateList(R.styleable.NavigationView_rightColor);
		String tabText = a.getString(R.styleable.NavigationView_tabTexts);
		// Tabs come from one comma-separated string, so "A,B" gives two tabs; without the
		// attribute tabTexts stays null and setTabs receives null.
		if(tabText != null)
		tabTexts = tabText.split(",");
		
		// Defaults to 1, which is TITLE_GRAVITY_CENTER.
		int gravity = a.getInt(R.styleable.NavigationView_titleGravity, 1);
		

		if (a.hasValue(R.styleable.NavigationView_rightBg)) {
			rightViewBgDrawable = a
					.getDrawable(R.styleable.NavigationView_rightBg);
			// The callback lets the drawable invalidate this view when it changes.
			rightViewBgDrawable.setCallback(this);
		}
		String padding = a.getString(R.styleable.NavigationView_changdu_tabPadding);
		int[] paddingArray = null;
		if(padding != null) {
			String[] paddings = padding.split(",");
			if(paddings != null && paddings.length > 0) {
				paddingArray = new int[4];
				for(int i = 0; i < paddingArray.length; i ++) {
					// A list of exactly four values fills the four padding slots in order; any
					// other length reuses the first value, so "4,8" gives 4 dp in all four slots.
					// Each entry must parse as an integer, or Integer.valueOf throws.
					paddingArray[i] = Utils.dp2px(getContext(), Integer.valueOf(paddings[paddings.length == 4? i:0]));
				}
			}
		}
		
		// Is 0 when the attribute is absent, which skips setTabTextSize below.
		float tabTextSize = a.getDimension(R.styleable.NavigationView_tabTextSize, 0);
		
		// Recycled only after every attribute has been read.
		a.recycle();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without a parent; the MATCH_PARENT/WRAP_CONTENT params are supplied when it is
		// added below.
		navigationView = (NavigationView) inflater.inflate(R.layout.changdu_layout_navigation_bar, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int statusBarPaddingTop = SmartBarUtils.getNavigationBarPaddingTop(getContext());
		// The top padding pushes the inner view below the space SmartBarUtils reports, while the
		// bar's own background still fills that space.
		setPadding(0, statusBarPaddingTop, 0, 0);
		addView(navigationView, params);
		
		CdViewCompat.setBackground(this, getResources().getDrawable(R.drawable.changdu_topbar_bg));
		// The right view starts with no icon or listener, only the XML text, background and color.
		setUpRightView(null, rightText, rightViewBgDrawable, rightColor, null);
		
		setTabs(tabTexts);
		
		setTitle(title);
		if (paddingArray != null)
		setTabPadding(paddingArray);
		if(tabTextSize > 0)
		setTabTextSize(tabTextSize);
		
		setTitleGravity(gravity);
	}

	public static final int TITLE_GRAVITY_LEFT = 0;
	public static final int TITLE_GRAVITY_CENTER = 1;
	public static final int TITLE_GRAVITY_RIGHT = 2;

	private void setTitleGravity(int titleGravity) {
		navigationView.setTitleGravity(titleGravity);
	}

	public void setTabTextSize(float size) {
		navigationView.setTabTextSize(size);
	}

	/**
	 * Resolves textColorResId to a ColorStateList, or null for 0, then delegates just like the
	 * ColorStateList overload.
	 */
	public void setUpRightView(Drawable drawable, String text, Drawable bg,
			int textColorResId, OnClickListener listener) {
		// 0 means no color resource
		ColorStateList textColor = textColorResId == 0 ? null
				: getContext().getResources().getColorStateList(textColorResId);
		navigationView.setUpRightView(drawable, text, bg, textColor, listener);
	}

	public void setUpRightView(Drawable drawable, String text, Drawable bg,
			ColorStateList textColor, OnClickListener listener) {
		navigationView.setUpRightView(drawable, text, bg, textColor, listener);
	}

	/**
	 * Same as the resource-id overload, with no text color.
	 */
	public void setUpRightView(Drawable drawable, String text, Drawable bg,
			OnClickListener listener) {
		setUpRightView(drawable, text, bg, 0, listener);
	}

	/**
	 * Padding is passed through unchanged; init hands it four pixel values.
	 */
	public void setTabPadding(int... padding) {
		navigationView.setTabPadding(padding);
	}

	/**
	 * 用于设置 navigation 的标题
	 */
	public void setTitle(String title) {
		this.title = title;
		navigationView.setTitle(title);
	}

	public void setTabs(String[] tabTexts) {
		this.tabTexts = tabTexts;
		navigationView.setTabs(this.tabTexts, null);
	}

	public void setTabChangeListener(NavigationView.OnTabChangeListener listener) {
		navigationView.setTabChangeListener(listener);
	}

	public Drawable getExampleDrawable() {
		return rightViewBgDrawable;
	}

	/**
	 * Only stores the drawable; the right view keeps the background it was given in init.
	 */
	public void setExampleDrawable(Drawable exampleDrawable) {
		this.rightViewBgDrawable = exampleDrawable;
	}

	public void setRightEnable(boolean enabled) {
		navigationView.setRightEnable(enabled);
	}

	public void setUpLeftListener(OnClickListener listener) {
		navigationView.setUpLeftListener(listener);
	}
	
	public void setUpRightListener(OnClickListener listener) {
		navigationView.setUpRightListener(listener);
	}

	public void setUpRightView2(int id, OnClickListener listener) {
		navigationView.setUpRightView2(id, listener);
	}

	public void setUpRightView2SelectState(boolean isSelected) {
		navigationView.setUpRightView2SelectState(isSelected);
	}

	public void setUpTitleListener(OnClickListener listener) {
		navigationView.setUpTitleListener(listener);
	}
	
	/**
	 * Passes the raw resource ids on to the inner view.
	 */
	public void setUpRightView(int imgDrawableId, int textId, int bgDrawableId, int textColorResId, OnClickListener listener) {
		navigationView.setUpRightView(imgDrawableId, textId, bgDrawableId, textColorResId, listener);
	}
	
	public void setUpRightView(int imgDrawableId, int textId, int bgDrawableId, OnClickListener listener) {
		setUpRightView(imgDrawableId, textId, bgDrawableId, 0, listener);
	}
	
	public void setRightVisible(boolean visible) {
		navigationView.setRightVisible(visible);
	}
	
	/**
	 * SetVisibility only View.GONE，View.INVISIBLE，View.VISIBLE to the right
	 * @param visibility only View.GONE，View.INVISIBLE，View.VISIBLE
	 */
	public void setRightVisibility(int visibility) {
		navigationView.setRightVisibility(visibility);
	}
	
	
	/**
	 * 
	 * @param opaque the value is positive and 0 to 1
	 */
	public void setBarOpaque(float opaque) {
		// An opacity of 0.5 gives a background alpha of (int)(255*0.5)=127; the inner view
		// receives the same float.
		this.barOpaque = opaque;
		Drawable bg = getBackground();
		if(bg != null)
		bg.setAlpha((int)(0xff * opaque));
		navigationView.setBarOpaque(opaque);
	}
	
	/**
	 * Returns the stored value, which is not read back from the background.
	 */
	public float getBarOpaque() {
		return barOpaque;
	}

	/**
	 * 设置右边按钮的选中状态
	 * @param isSelected
	 */
	public void setUpRightSelectState(boolean isSelected) {
		navigationView.setUpRightSelectState(isSelected);
	}

	public void mutateBackground()
	{
		// Reloads the background and mutates it, so alpha changes from setBarOpaque affect only
		// this bar's copy and not other drawables loaded from the same resource.
		CdViewCompat.setBackground(this, getResources().getDrawable(R.drawable.changdu_topbar_bg).mutate());
	}

	public void setTabSelected(int index) {
		navigationView.setTabSelected(index);
	}

	public void setRightPointVisible(boolean visible) {
		navigationView.setRightPointVisible(visible);
	}

	public void commonBackperformClick()
	{
		navigationView.commonBackperformClick();
	}

	public boolean isLeftView(View v) {
		return navigationView.isLeftView(v);
	}

	public boolean isRightView(View v) {
		return navigationView.isRightView(v);
	}

	public boolean isTitleView(View v) {
		return navigationView.isTitleView(v);
	}

	public String getTitle() {
		// Reads the title from the inner view rather than from the title field.
		return navigationView.getTitle();
	}

	public void setRightText(String text) {
		navigationView.setUpRightText(text);
	}

	public TextView[] getTabs() {
		return navigationView.getTabs();
	}

	public void setUpLeftBg(int imgDrawableId) {
		navigationView.setUpLeft(imgDrawableId);
	}

	public void setLeftVisible(boolean mNeedShowLeft) {
		navigationView.setLeftVisible(mNeedShowLeft);
	}
	
	public void setTopTitleTextColor(ColorStateList textColorList)
	{
		navigationView.setTopTitleTextColor(textColorList);
	}
}
