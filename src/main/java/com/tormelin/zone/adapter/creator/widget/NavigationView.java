/*
 * Drives a top navigation bar built from an inflated layout: a back button, a title, two
 * right-hand buttons, a red point, a loading animation and a segmented tab strip of two or three
 * labels. onFinishInflate looks up every child by id and wires them to this view, so the layout
 * must contain all those ids and no setter may run before inflation finishes. Each child click is
 * routed through onClick, which dispatches by view id to the listener stored by the matching
 * setter. The tab strip keeps its labels in tabString, and setBarOpaque cross-fades the title and
 * the layered button backgrounds together.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.os.CdViewCompat;
import com.tormelin.util.Utils;

public class NavigationView extends RelativeLayout implements View.OnClickListener {

    private TextView commonBack;
    private TextView topBarTitle;
    private View tabPanel;
    /**
     * Three fixed slots (left, middle, right); with two labels the middle slot is hidden and the
     * second label lives in the right slot.
     */
    private TextView[] tabs;
    private TextView right_view;
    private TextView right_view2;
    private View rightPoint;

    /**
     * Labels last passed to setTabs; onClick reads them to report the selected tab's text.
     */
    private String tabString[];
    private OnClickListener rightOnClickListener;
    private OnClickListener right2OnClickListener;
    private OnClickListener leftOnClickListener;
    private OnClickListener titleOnClickListener;

    ImageView zone_load;
    private OnTabChangeListener onTabChangeListener;

    public NavigationView(Context context) {
        super(context);
    }

    public NavigationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        commonBack = (TextView)findViewById(R.id.common_back);
        topBarTitle = (TextView) findViewById(R.id.topBarTitle);
        right_view = (TextView)findViewById(R.id.right_view);
        right_view2 = (TextView)findViewById(R.id.right_view2);
        zone_load = (ImageView)findViewById(R.id.zone_load);
        tabPanel = findViewById(R.id.tabPanel);
        tabs = new TextView[3];
        tabs[0] = (TextView) findViewById(R.id.tab_left);
        tabs[1] = (TextView) findViewById(R.id.tab_middle);
        tabs[2] = (TextView) findViewById(R.id.tab_right);
        rightPoint = findViewById(R.id.rightPoint);
        setUp();

    }

    /**
     * Every clickable child shares this view as its listener, so all behaviour is decided in
     * onClick.
     */
    private void setUp() {
        commonBack.setBackgroundResource(R.drawable.changdu_btn_topbar_back_selector_new);
        commonBack.setOnClickListener(this);
        right_view.setOnClickListener(this);
        right_view2.setOnClickListener(this);
        topBarTitle.setOnClickListener(this);
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        tabs[2].setOnClickListener(this);
    }

    public void setTitle(String title) {
        topBarTitle.setText(title);
        // A null or empty title hides the title view instead of leaving an empty gap.
        topBarTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * Resolves each string resource id in order, then hands the labels to the String overload, so
     * both overloads follow the same rules.
     */
    public void setTabs(int[] resId, OnTabChangeListener onTabChangeListener) {
        String[] arr = new String[resId.length];
        for (int i = 0, len = arr.length; i < len; i++) {
            arr[i] = getResources().getString(resId[i]);
        }
        setTabs(arr, onTabChangeListener);
    }

    public void setTabs(String[] tabs, OnTabChangeListener onTabChangeListener) {
        // The listener and labels are stored even when the strip ends up hidden.
        this.onTabChangeListener = onTabChangeListener;
        tabString = tabs;
        // Null or fewer than two labels hide the whole strip; more than three throw
        // IllegalArgumentException.
        if (tabs == null || tabs.length < 2) {
            tabPanel.setVisibility(GONE);
            return;
        } else if (tabs.length < 2 || tabs.length > 3) {
            throw new IllegalArgumentException("导航条分段标签只能支持2-3个分段");
        }
        tabPanel.setVisibility(VISIBLE);
        // Two labels use slots 0 and 2, e.g. {"A","B"} shows "A" on the left, hides the middle,
        // and "B" on the right.
        if (tabs.length == 2) {
            this.tabs[0].setText(tabs[0]);
            this.tabs[1].setVisibility(GONE);
            this.tabs[2].setText(tabs[1]);
        } else
        {
            this.tabs[0].setText(tabs[0]);
            this.tabs[1].setText(tabs[1]);
            this.tabs[1].setVisibility(VISIBLE);
            this.tabs[2].setText(tabs[2]);
        }
        // Clicking the first slot selects it and, through onClick, reports index 0 to the new
        // listener.
        this.tabs[0].performClick();
    }

    /**
     * 导航条左按钮
     * @param resid 背景资源
     */
    public void setUpLeft(int resid) {
        commonBack.setBackgroundResource(resid);
    }

    public void setDownLoadState(boolean bShow) {
        // The loading view's background must be an AnimationDrawable or this cast fails; the
        // animation is started before the view is shown and hidden before it is stopped.
        AnimationDrawable imgAnimationDrawable = (AnimationDrawable) zone_load.getBackground();
        if (bShow) {
            imgAnimationDrawable.start();
            zone_load.setVisibility(VISIBLE);
        } else {
            zone_load.setVisibility(INVISIBLE);
            imgAnimationDrawable.stop();
        }
    }

    public void setUpRightView(int iconResId, int textResId, int bgDrawableId,int mjResId, OnClickListener rightOnClickListener) {
        // A colour id of 0 chooses the default top-bar text selector; any other value is loaded as
        // a colour state list.
        setUpRightView(iconResId, textResId, bgDrawableId,mjResId == 0 ? getResources().getColorStateList(R.color.changdu_btn_topbar_text_selector) : getResources().getColorStateList(mjResId), rightOnClickListener);
    }

    public void setUpRightView(int iconResId, int textResId, int bgDrawableId, ColorStateList color, OnClickListener rightOnClickListener) {
        right_view.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        // A text id of zero or below clears the text.
        right_view.setText(textResId <= 0 ? "": getContext().getResources().getText(textResId));
        this.rightOnClickListener = rightOnClickListener;
        right_view.setTextColor(color);
        right_view.setBackgroundResource(bgDrawableId);
        right_view.setVisibility(VISIBLE);
    }

    public void setUpRightView(Drawable iconResId, String text, Drawable bgDrawable,ColorStateList color, OnClickListener rightOnClickListener) {
        // setCompoundDrawables draws the icon with the bounds already set on it, unlike the
        // resource-id overload, which uses intrinsic bounds.
        right_view.setCompoundDrawables(iconResId, null, null, null);
        right_view.setText(text);
        this.rightOnClickListener = rightOnClickListener;
        // A null colour keeps the current text colour.
        if (color != null) {
            right_view.setTextColor(color);
        }
        CdViewCompat.setBackground(right_view, bgDrawable);
        right_view.setVisibility(VISIBLE);
    }


    public void setUpRightSelectState(boolean selected) {
        right_view.setSelected(selected);
    }

    public void setUpRightViewVisible(boolean visible) {
        right_view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts at -1 so the first call always applies, since valid opacities run from 0 to 1.
     */
    private float lastOpaque = -1F;
    /**
     * 导航条透明度
     *
     * @param opaque
     *            全透明:0.0f-全灰:1.0
     */
    public void setBarOpaque(float opaque) {
        // Repeated calls with the same value do nothing.
        if (Float.compare(lastOpaque, opaque) == 0) {
            return;
        }

        // For opaque 0.5 the dark layers get alpha 127 and the light layers 127; for 1.0 they get
        // 255 and 0, and for 0.0 they get 0 and 255.
        int oldOpaque = (int) (opaque * 255F);
        int alpha = (int) ((1 - opaque) * 255F);
        int color = (oldOpaque << 24) & 0xFF000000;
        // Keeps the title's RGB and replaces only its alpha byte, e.g. 0.5 gives 0x7F000000 plus
        // the colour's low 24 bits.
        topBarTitle.setTextColor(color + (topBarTitle.getTextColors().getDefaultColor() & 0x00ffffff));

        // Only layered backgrounds fade; such a background must contain both the layer_dark and
        // the layer_light layer ids.
        if (right_view.getBackground() instanceof LayerDrawable) {
            LayerDrawable drawable = (LayerDrawable) right_view.getBackground();
            drawable.findDrawableByLayerId(R.id.layer_dark).setAlpha(oldOpaque);
            drawable.findDrawableByLayerId(R.id.layer_light).setAlpha(alpha);
        }

        if (right_view2.getBackground() instanceof LayerDrawable) {
            LayerDrawable drawable = (LayerDrawable) right_view2.getBackground();
            drawable.findDrawableByLayerId(R.id.layer_dark).setAlpha(oldOpaque);
            drawable.findDrawableByLayerId(R.id.layer_light).setAlpha(alpha);
        }

        if (commonBack.getBackground() instanceof LayerDrawable) {
            LayerDrawable drawable = (LayerDrawable) commonBack.getBackground();
            drawable.findDrawableByLayerId(R.id.layer_dark).setAlpha(oldOpaque);
            drawable.findDrawableByLayerId(R.id.layer_light).setAlpha(alpha);
        }

        // Recorded only after all views are updated, so the next equal value is skipped.
        lastOpaque = opaque;
    }

    public void setRightEnable(boolean enabled) {
        this.right_view.setEnabled(enabled);
    }


    public void setUpLeftListener(OnClickListener leftOnClickListener) {
        this.leftOnClickListener = leftOnClickListener;
    }

    public void setUpRightListener(OnClickListener rightOnClickListener) {
        this.rightOnClickListener = rightOnClickListener;
    }

    public void setUpRightView2(int bgDrawableId, OnClickListener right2OnClickListener) {
        right_view2.setBackgroundResource(bgDrawableId);
        right_view2.setVisibility(VISIBLE);
        this.right2OnClickListener = right2OnClickListener;
    }

    public void setUpTitleListener(OnClickListener titleOnClickListener){
        this.titleOnClickListener = titleOnClickListener;
    }

    public void setTabChangeListener(OnTabChangeListener onTabChangeListener){
        this.onTabChangeListener = onTabChangeListener;
    }

    public void setRightVisible(boolean visible) {
        this.right_view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightVisibility(int visibility) {
        this.right_view.setVisibility(visibility);
    }

    public void setLeftVisible(boolean visible) {
        commonBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs at least four values, used as left, top, right and bottom padding in pixels for all
     * three slots, hidden ones included.
     */
    public void setTabPadding(int... nums) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setPadding(nums[0], nums[1], nums[2], nums[3]);
        }
    }

    public void setTabTextSize(float tabTextSize) {
        for (int i = 0; i < tabs.length; i++) {
            // The size is taken as raw pixels.
            tabs[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        }
    }

    /**
     * The index is a slot number, so with two labels the second tab is slot 2; an index outside 0
     * to 2 leaves every tab unselected.
     */
    public void setTabSelected(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    @Override
	public void onClick(View v) {
        // Clicks rejected by Utils.isActionEnable for this view's hash code are dropped before any
        // listener or selection change runs.
        if (!Utils.isActionEnable(v.hashCode(), 1000))
            return;

		int id = v.getId();
		if (id == R.id.common_back) {
            // Without a left listener the back button finishes the hosting Activity when the
            // view's context is an Activity.
            if (leftOnClickListener == null) {
                if (v.getContext() instanceof Activity) {
                    Activity activity = (Activity) v.getContext();
                    activity.finish();
                }
            } else {
                leftOnClickListener.onClick(v);
            }
        } else if (id == R.id.right_view) {
            if (rightOnClickListener != null) {
                rightOnClickListener.onClick(v);
            }
        } else if (id == R.id.right_view2) {
            if (right2OnClickListener != null) {
                right2OnClickListener.onClick(v);
            }
        } else if (id == R.id.tab_left || id == R.id.tab_middle || id == R.id.tab_right) {
            // Selection moves to the clicked slot whether or not a tab listener is set.
            for (int i = 0; i < tabs.length; i++) {
                tabs[i].setSelected(v == tabs[i]);
            }
            if (onTabChangeListener == null) {
                return;
            }
            if (v == tabs[0]) {
                onTabChangeListener.onTabChanged(0, tabString[0]);
            }
            if (v == tabs[1]) {
                onTabChangeListener.onTabChanged(1, tabString[1]);
            }
            if (v == tabs[2]) {
                // The right slot reports the last label's index, which is 1 with two labels and 2
                // with three, so callers see contiguous indices.
                onTabChangeListener.onTabChanged(tabString.length - 1,
                        tabString[tabString.length - 1]);
            }
        } else if(id == R.id.topBarTitle) {
            if(titleOnClickListener!=null)
                titleOnClickListener.onClick(v);
        }
    }

    public void setTitleGravity(int mode) {
        int gravity;
        // 0 means left, 2 means bottom, and any other value centers the title.
        if (mode == 0) {
            gravity = Gravity.LEFT;
        } else if (mode == 2) {
            gravity = Gravity.BOTTOM;
        } else {
            gravity = Gravity.CENTER;
        }
        topBarTitle.setGravity(gravity);
    }

    public boolean isLeftView(View view) {
        return view == commonBack;
    }

    public boolean isRightView(View view) {
        return view == right_view;
    }

    public boolean isTitleView(View view) {
        return view == topBarTitle;
    }

    public String getTitle() {
        // Returns the text even when setTitle has hidden the view.
        return topBarTitle.getText().toString();
    }

    public interface OnTabChangeListener {
        public void onTabChanged(int index, String tabText);
    }

    public void setUpRightView2SelectState(boolean selected) {
        right_view2.setSelected(selected);
    }

    public void setRightPointVisible(boolean visible) {
        rightPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void commonBackperformClick() {
        // Goes through onClick, so the click gate and the finish-or-listener choice both apply.
        commonBack.performClick();
    }

    public void setUpRightText(String text) {
        // Uses the top-bar edge selector as the background and passes the value loaded from the
        // text selector as the colour.
        setUpRightText(text, getResources().getColor(R.color.changdu_btn_topbar_text_selector), R.drawable.changdu_btn_topbar_edge_selector);
    }

    public void setUpRightText(String text, int mjResid, int bgResid) {
        right_view.setText(text);
        // A non-zero value is applied directly as a text colour.
        if (mjResid != 0) {
            right_view.setTextColor(mjResid);
        }
        // The background is only replaced when a drawable is loaded.
        Drawable drawable = getResources().getDrawable(bgResid);
        if(drawable != null) {
            CdViewCompat.setBackground(right_view, drawable);
        }
        if (right_view.getVisibility() != VISIBLE) {
            right_view.setVisibility(View.VISIBLE);
        }
    }

    public TextView[] getTabs() {
        // Counts the tab views that are themselves visible, ignoring whether the panel is shown.
        int visibleNum = 0;
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].getVisibility() == View.VISIBLE) visibleNum++;
        }
        TextView temp[] = new TextView[visibleNum];

        // Two visible tabs map to the left and right slots, matching how setTabs lays out two
        // labels; any other count leaves the array's entries null.
        if(visibleNum == 2){
            temp[0] = tabs[0];
            temp[1] = tabs[2];
        } else if(visibleNum == 3){
            temp[0] = tabs[0];
            temp[1] = tabs[1];
            temp[2] = tabs[2];
        }
        return temp;
    }

    public void setTopTitleTextColor(ColorStateList colorStateList) {
        topBarTitle.setTextColor(colorStateList);
    }
}
