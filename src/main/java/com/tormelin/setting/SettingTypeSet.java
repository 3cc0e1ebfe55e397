/*
 * Settings screen for typesetting: indent, empty-line handling, paragraph spacing, four page
 * margins and page-turn mode, shown above a live text preview. initView must run before the init
 * methods that add the preview and two banners into panelState, and the reSet methods run last to
 * size the preview and show or hide the banners. The scale-bar and seek-bar listeners write each
 * change straight into the SettingContent singleton and invalidate the preview so it redraws. A
 * StateBannerManager, registered in onStart and unregistered in onStop, feeds time and battery
 * updates to the bottom banner. The pageTurnMode field is reloaded in onResume and written back in
 * onPause.
 */
package com.tormelin.setting;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.TextDrawBackgroundManager;
import com.tormelin.bookread.text.textpanel.StateBannerManager;
import com.tormelin.bookread.text.textpanel.StateBannerView;
import com.tormelin.bookread.text.textpanel.StateBarHelper;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.common.BitmapHelper;
import com.tormelin.common.view.Pad;
import com.tormelin.common.view.ScaleBar;
import com.tormelin.util.Utils;

public class SettingTypeSet extends BaseActivity {
	/**
	 * 翻页方式
	 */
	private int pageTurnMode;
	
	/**
	 * Container for the preview and both banners. Its height is set by reSetTextDemoPanel, and it
	 * must be found in initView before any init method calls addView on it.
	 */
	private RelativeLayout panelState;
	
	private StateBannerManager mStateBannerManager;
	/**
	 * Forwards time ticks and battery levels from the StateBannerManager to the bottom
	 * reading-state banner. Each callback checks for null so it is ignored if the banner has not
	 * been built.
	 */
	private StateBannerManager.OnStateChangedListener mOnStateChangedListener = new StateBannerManager.OnStateChangedListener() {
		@Override
		public void OnTimeChanged() {
			if(mReaderStateBanner != null)
				mReaderStateBanner.setToNow();
		}
		@Override
		public void OnBatteryChanged(float level) {
			if(mReaderStateBanner != null)
				mReaderStateBanner.setBattery(level);
		}
	};
	
	private TextDemoPanel textDemoPanel;
	private StatePanelView mChapterNameBanner;
	private StateBannerView mReaderStateBanner;
	
	/**
	 * Gear bars whose gear values are the exact settings stored by scaleListener; getIndentIndex,
	 * getEmptyLineIndex and getParagraphDistanceIndex map stored settings back to gear positions.
	 */
	private ScaleBar mScaleIndent;
	private ScaleBar mScaleEmpty;
	private ScaleBar mScaleParagraphDistance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changdu_typeset_layout);
		initData();
		initView();
		initBackGround();
		initTextDemoPanel();
		initChapterNameBanner();
		initReaderStateBanner();
		
		reSetTextDemoPanel();
		reSetChapterNameBanner();
		reSetReaderStateBanner();
	}

	private void initData() {
		pageTurnMode = SettingContent.getInstance().getPageturningMode();
		mStateBannerManager = new StateBannerManager(this);
		mStateBannerManager.setOnStateChangedListener(mOnStateChangedListener);
	}
	
	/**
	 * 初始化试读panel
	 */
	private void initTextDemoPanel(){
		// The text size passed here is the stored setting plus 12. reSetTextDemoPanel uses the
		// same offset for its line step, so the two must change together.
		textDemoPanel = new TextDemoPanel(this);
		textDemoPanel.setPadding(5, 20, 5, 0);
		textDemoPanel.setDrawMode(1);
		textDemoPanel.setDrawBackground(false);
		textDemoPanel.init();
		textDemoPanel.loadToScheme();
		// Padding is drawn only in mode 1, which the left-right page-turn button selects;
		// pageTurnOnClickListener updates this flag later.
		textDemoPanel.setDrawPaddingEnable(SettingContent.getInstance().getPageturningMode() == 1);
		textDemoPanel.setTextsize(SettingContent.getInstance().getTextSize() + 12);
		textDemoPanel.setParagraphData(getResources().getString(R.string.demo_paragraph_1), getResources().getString(R.string.demo_paragraph_2));
		textDemoPanel.invalidate();
		
		// These full-size params are only provisional; reSetTextDemoPanel replaces them with a
		// computed height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		panelState.addView(textDemoPanel, lp);
	}
	
	/**
	 * 章节名称栏
	 */
	private void initChapterNameBanner(){
		// Top banner with padding from StateBarHelper; it shows the app name string, and
		// reSetChapterNameBanner decides its visibility.
		Pad padChapterName = StateBarHelper.createStatePanelPad();
		mChapterNameBanner = new StatePanelView(this);
		mChapterNameBanner.setPadding(padChapterName.left, padChapterName.top, padChapterName.right, padChapterName.bottom);
		mChapterNameBanner.setColor(SettingContent.getInstance().getTextColor());
		mChapterNameBanner.setTextSize(getResources().getDimension(R.dimen.state_text_size));
		mChapterNameBanner.setChapterName(getResources().getString(R.string.changdu_app_name));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		panelState.addView(mChapterNameBanner, lp);
	}
	
	/**
	 * 阅读状态栏
	 */
	private void initReaderStateBanner(){
		// Bottom banner aligned to the parent bottom; its time and battery are refreshed through
		// mOnStateChangedListener.
		Pad padText = StateBarHelper.createStateBannerPad();
		mReaderStateBanner = new StateBannerView(this);
		mReaderStateBanner.setPadding(padText.left, padText.top, padText.right, padText.bottom);
		mReaderStateBanner.setColor(SettingContent.getInstance().getTextColor());
		mReaderStateBanner.setTextSize(getResources().getDimension(R.dimen.state_text_size));
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		panelState.addView(mReaderStateBanner, lp);
	}
	
	/**
	 * 标题
	 */
	private boolean showOrHideChapterName(){
		// The chapter name is shown only when both conditions hold: mode 1 page turning and the
		// chapter-name control setting switched on.
		return (SettingContent.getInstance().getPageturningMode() == 1  && SettingContent.getInstance().isChapterNameControl());
	}
	
	private boolean showOrHideReadDetail(){
		return SettingContent.getInstance().isReadDetailControl();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Receivers are registered here and released in onStop, so banner updates happen only
		// while the screen is started.
		if(mStateBannerManager != null)
			mStateBannerManager.registerReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mStateBannerManager != null)
			mStateBannerManager.unregisterReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the cached mode, which onPause writes back to SettingContent; the click handler
		// keeps this field in step with SettingContent.
		pageTurnMode = SettingContent.getInstance().getPageturningMode();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SettingContent.getInstance().setPageturningMode(pageTurnMode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the panel background, then releases the drawable that
		// SettingContent.getBackground returns.
		if (panelState != null) {
			panelState.setBackgroundDrawable(null);
			BitmapHelper.release(SettingContent.getInstance().getBackground(this));
		}
	}
	
	/**
	 * 初始化设置界面布局
	 */
	private void initView() {
		panelState = (RelativeLayout) findViewById(R.id.panel_textdemo);

        mScaleIndent = (ScaleBar) findViewById(R.id.scale_indent);
        // Gear values 0, 1 and 2 equal the indices returned by getIndentIndex, so the stored mode
        // selects its gear directly.
        mScaleIndent.setGears(
                new ScaleBar.Gear<>(R.string.empty_line_process_disable,
                        Integer.valueOf(0)),
                new ScaleBar.Gear<>(R.string.indent_one_char,
                        Integer.valueOf(1)),
                new ScaleBar.Gear<>(R.string.indent_two_char,
                        Integer.valueOf(2)));
        mScaleIndent.setSelected(getIndentIndex());
        mScaleIndent.setOnScaleGearChangeListener(scaleListener);

        mScaleEmpty = (ScaleBar) findViewById(R.id.scale_empty);
        mScaleEmpty.setGears(
                new ScaleBar.Gear<>(R.string.empty_line_process_disable,
                        Integer.valueOf(0)),
                new ScaleBar.Gear<>(R.string.empty_line_process_one_line,
                        Integer.valueOf(1)),
                new ScaleBar.Gear<>(R.string.empty_line_process_no_line,
                        Integer.valueOf(2)));
        mScaleEmpty.setSelected(getEmptyLineIndex());
        mScaleEmpty.setOnScaleGearChangeListener(scaleListener);
        
        mScaleParagraphDistance = (ScaleBar) findViewById(R.id.scale_paragrah_distance);
        // Five spacing gears from 1.0 to 3.0 in steps of 0.5; getParagraphDistanceIndex maps the
        // stored float back to 0 to 4.
        mScaleParagraphDistance.setGears(
        		new ScaleBar.Gear<>(R.string.paragraph_distance1,
                        Float.valueOf(1.0F)),
                new ScaleBar.Gear<>(R.string.paragraph_distance2,
                        Float.valueOf(1.5F)),
                new ScaleBar.Gear<>(R.string.paragraph_distance3,
                        Float.valueOf(2.0F)),
                new ScaleBar.Gear<>(R.string.paragraph_distance4,
                        Float.valueOf(2.5F)),
                new ScaleBar.Gear<>(R.string.paragraph_distance5,
                        Float.valueOf(3.0F)));
        mScaleParagraphDistance.setSelected(getParagraphDistanceIndex());
        mScaleParagraphDistance.setOnScaleGearChangeListener(scaleListener);
        
		// All eight plus and minus buttons share one listener, which picks the seek bar by button
		// id.
		findViewById(R.id.btn_padding_top_sub).setOnClickListener(marginBtnOnClickListener);
		findViewById(R.id.btn_padding_top_add).setOnClickListener(marginBtnOnClickListener);
		findViewById(R.id.btn_padding_bottom_sub).setOnClickListener(marginBtnOnClickListener);
		findViewById(R.id.btn_padding_bottom_add).setOnClickListener(marginBtnOnClickListener);
		findViewById(R.id.btn_padding_left_sub).setOnClickListener(marginBtnOnClickListener);
		findViewById(R.id.btn_padding_left_add).setOnClickListener(marginBtnOnClickListener);
		findViewById(R.id.btn_padding_right_sub).setOnClickListener(marginBtnOnClickListener);
		findViewById(R.id.btn_padding_right_add).setOnClickListener(marginBtnOnClickListener);

		((SeekBar) findViewById(R.id.seekbar_padding_top)).setProgress(SettingContent.getInstance().getMarginTop());
		((SeekBar) findViewById(R.id.seekbar_padding_bottom)).setProgress(SettingContent.getInstance().getMarginBottom());
		((SeekBar) findViewById(R.id.seekbar_padding_left)).setProgress(SettingContent.getInstance().getMarginLeft());
		((SeekBar) findViewById(R.id.seekbar_padding_right)).setProgress(SettingContent.getInstance().getMarginRight());
		((SeekBar) findViewById(R.id.seekbar_padding_top)).setOnSeekBarChangeListener(onSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekbar_padding_bottom)).setOnSeekBarChangeListener(onSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekbar_padding_left)).setOnSeekBarChangeListener(onSeekBarChangeListener);
		((SeekBar) findViewById(R.id.seekbar_padding_right)).setOnSeekBarChangeListener(onSeekBarChangeListener);
		
		// The seek-bar listeners are attached only after the initial setProgress calls, so those
		// calls update no label; the labels are filled in here from the stored margins instead.
		updateMarginTextView(R.id.label_padding_top, SettingContent.getInstance().getMarginTop());
		updateMarginTextView(R.id.label_padding_bottom, SettingContent.getInstance().getMarginBottom());
		updateMarginTextView(R.id.label_padding_left, SettingContent.getInstance().getMarginLeft());
		updateMarginTextView(R.id.label_padding_right, SettingContent.getInstance().getMarginRight());
		
		((Button) findViewById(R.id.btn_turn_page_lr)).setOnClickListener(pageTurnOnClickListener);
		((Button) findViewById(R.id.btn_turn_page_ud)).setOnClickListener(pageTurnOnClickListener);
		resetPageTurnBtn();
	}
	
	protected void resetPageTurnBtn() {
	    // Mode 1 selects the left-right button; any other mode selects the up-down button.
	    if (SettingContent.getInstance().getPageturningMode() == 1) {
            ((Button) findViewById(R.id.btn_turn_page_lr)).setSelected(true);
            ((Button) findViewById(R.id.btn_turn_page_ud)).setSelected(false);
        } else {
            ((Button) findViewById(R.id.btn_turn_page_lr)).setSelected(false);
            ((Button) findViewById(R.id.btn_turn_page_ud)).setSelected(true);
        }
    }

    /**
     * Any stored value other than 1 or 2, including unknown ones, falls through to index 0.
     */
    private int getIndentIndex() {
        switch (SettingContent.getInstance().getSettingIndentMode()) {
            case 0:
            default:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
    }

    private int getParagraphDistanceIndex() {
    	// Scales by 10 and truncates so the float can be switched on: 1.5 gives 15, which is index
    	// 1. A value that lies on no gear, such as 1.2 giving 12, returns index 0.
    	int oneLineHeightRatio = (int) (SettingContent.getInstance().getParagraphDistanceSet() * 10.0F);
    	switch (oneLineHeightRatio) {
		case 10:
			return 0;
		case 15:
			return 1;
		case 20:
			return 2;
		case 25:
			return 3;
		case 30:
			return 4;
		}
        return 0;
    }
    
	/**
	 * Same mapping as getIndentIndex: 1 and 2 map to themselves and everything else to 0.
	 */
	private int getEmptyLineIndex() {
        switch (SettingContent.getInstance().getSettingSpaceType()) {
            case 0:
            default:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
    }

    /**
     * 边距设置控件点击事件
     */
	protected View.OnClickListener marginBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A button id outside the four pairs leaves seekBar null, and the click does nothing.
			SeekBar seekBar = null;
			int id = v.getId();
			if (id == R.id.btn_padding_top_sub || id == R.id.btn_padding_top_add) {
				seekBar = (SeekBar)findViewById(R.id.seekbar_padding_top);
			} else if (id == R.id.btn_padding_bottom_sub || id == R.id.btn_padding_bottom_add) {
				seekBar = (SeekBar)findViewById(R.id.seekbar_padding_bottom);
			} else if (id == R.id.btn_padding_left_sub || id == R.id.btn_padding_left_add) {
				seekBar = (SeekBar)findViewById(R.id.seekbar_padding_left);
			} else if (id == R.id.btn_padding_right_sub || id == R.id.btn_padding_right_add) {
				seekBar = (SeekBar)findViewById(R.id.seekbar_padding_right);
			}
			if(seekBar != null){
				int progress = seekBar.getProgress();
				// Each minus button lowers the value by one; every other matched button raises it
				// by one.
				if(v.getId() == R.id.btn_padding_top_sub || v.getId() == R.id.btn_padding_bottom_sub || v.getId() == R.id.btn_padding_left_sub || v.getId() == R.id.btn_padding_right_sub)
					progress--;
				else
					progress++;
				// Clamped to 0 to 40, so 0 minus one stays 0. When the value changes, setProgress
				// fires onSeekBarChangeListener, which stores the margin and updates the label.
				seekBar.setProgress(checkValue(progress, 0, 40));
			}
		}
	};
	
	/**
	 * Only onScaleChanged acts; the start and stop tracking callbacks are left empty.
	 */
	private ScaleBar.OnScaleGearChangeListener scaleListener = new ScaleBar.OnScaleGearChangeListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onStopTrackingTouch(ScaleBar bar, int id, ScaleBar.Gear gear) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onStartTrackingTouch(ScaleBar bar, int id, ScaleBar.Gear gear) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onScaleChanged(ScaleBar bar, int id, ScaleBar.Gear gear) {
			// The casts follow the gear types set in initView: Integer for indent and empty lines,
			// Float for paragraph distance.
			int barId = bar.getId();
			if (barId == R.id.scale_indent) {
            	SettingContent.getInstance().setIndentMode((Integer) gear.v);
			} else if (barId == R.id.scale_empty) {
            	SettingContent.getInstance().setSettingSpaceType((Integer) gear.v);
			} else if (barId == R.id.scale_paragrah_distance) {
            	SettingContent.getInstance().setParagraphDistance((Float) gear.v);
			}
			
			// Invalidating makes the preview redraw with the setting just stored.
			if(textDemoPanel != null)
				textDemoPanel.invalidate();
		}
	};
	
	/**
	 * 边距拖动条改变监听事件
	 */
	protected SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar view) {
		}

		public void onStartTrackingTouch(SeekBar view) {
		}

		// Runs for both user drags and programmatic setProgress calls, since fromUser is not
		// checked. Each branch saves one margin and refreshes its label.
		public void onProgressChanged(SeekBar view, int progress, boolean fromUser) {
			int viewId = view.getId();
			if (viewId == R.id.seekbar_padding_top) {
				SettingContent.getInstance().setMarginTop(progress);
				updateMarginTextView(R.id.label_padding_top, progress);
			} else if (viewId == R.id.seekbar_padding_bottom) {
				int bottom = TextDraw.PADDING_BOTTOM;
				SettingContent.getInstance().setMarginBottom(progress);
				updateMarginTextView(R.id.label_padding_bottom, progress);
				
				if(SettingContent.getInstance().getPageturningMode() == 0 && textDemoPanel != null){
					//改变textPanel的高度
					ViewGroup.LayoutParams layoutParams = textDemoPanel.getLayoutParams();
					int extraHeight = layoutParams.height + bottom;
					extraHeight = extraHeight - TextDraw.PADDING_BOTTOM;
					layoutParams.height = extraHeight;
					textDemoPanel.setLayoutParams(layoutParams);
				}
			} else if (viewId == R.id.seekbar_padding_left) {
				SettingContent.getInstance().setMarginLeft(progress);
				updateMarginTextView(R.id.label_padding_left, progress);
			} else if (viewId == R.id.seekbar_padding_right) {
				SettingContent.getInstance().setMarginRight(progress);
				updateMarginTextView(R.id.label_padding_right, progress);
			}
			// Redraws the preview after any margin change, including one from a bar this listener
			// does not recognize.
			if(textDemoPanel != null)
				textDemoPanel.invalidate();
		}
	};
	
	/**
	 * 翻页方式和边距更新
	 */
	protected View.OnClickListener pageTurnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The left-right button sets mode 1 and changes animation mode 2 to 0. The up-down
			// button sets mode 0 and animation mode 2. The four seek bars are then reloaded from
			// SettingContent, and any bar whose value changes fires onSeekBarChangeListener.
			boolean pageTurnLR = (v.getId() == R.id.btn_turn_page_lr);
			if (pageTurnLR) {
				SettingContent.getInstance().setPageturningMode(1);
				// SettingAll sets the mode again from the animation on resume: 2 (up-down) gives 0.
				if (SettingContent.getInstance().getPageturningAnimationMode() == 2)
					SettingContent.getInstance().setPageTurningAnimationMode(0);
			} else {
				SettingContent.getInstance().setPageturningMode(0);
				SettingContent.getInstance().setPageTurningAnimationMode(2);
			}
			// Keeps the cached field equal to the stored mode so that onPause writes back the mode
			// just chosen.
			pageTurnMode = SettingContent.getInstance().getPageturningMode();
			resetPageTurnBtn();
			
			// Banner visibility and preview height both depend on the mode, so both are recomputed
			// after every switch.
			reSetChapterNameBanner();
			reSetReaderStateBanner();
			if(textDemoPanel != null){
				reSetTextDemoPanel();
				// Matches the rule in initTextDemoPanel: padding is drawn only for left-right page
				// turning.
				textDemoPanel.setDrawPaddingEnable(pageTurnLR);
				textDemoPanel.invalidate();
			}
			
			((SeekBar) findViewById(R.id.seekbar_padding_top)).setProgress(SettingContent.getInstance().getMarginTop());
			((SeekBar) findViewById(R.id.seekbar_padding_bottom)).setProgress(SettingContent.getInstance().getMarginBottom());
			((SeekBar) findViewById(R.id.seekbar_padding_left)).setProgress(SettingContent.getInstance().getMarginLeft());
			((SeekBar) findViewById(R.id.seekbar_padding_right)).setProgress(SettingContent.getInstance().getMarginRight());
		}
	};
	
	/**
	 * The label is the localized prefix for the given id followed by the number, so a value of 12
	 * shows the prefix and then "12". An unrecognized id shows only the number.
	 */
	protected void updateMarginTextView(int labelId, int value) {
		String labelText = "";
		if (labelId == R.id.label_padding_top) {
			labelText = getString(R.string.margin_setting_top);
		} else if (labelId == R.id.label_padding_bottom) {
			labelText = getString(R.string.margin_setting_bottom);
		} else if (labelId == R.id.label_padding_left) {
			labelText = getString(R.string.margin_setting_left);
		} else if (labelId == R.id.label_padding_right) {
			labelText = getString(R.string.margin_setting_right);
		}
		labelText += value;
		((TextView) this.findViewById(labelId)).setText(labelText);
	}

	/**
	 * 重新设置文字预览界面高度
	 */
	private void reSetTextDemoPanel(){
		if(panelState != null && textDemoPanel != null){
			// Space taken outside the text lines: top padding, plus the reading-detail bar height
			// rounded to whole pixels, plus bottom padding.
			int reduceHeight = TextDraw.PADDING_TOP + (int)(ApplicationInit.baseContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f) + TextDraw.PADDING_BOTTOM;
			// In mode 0, the up-down mode, the text area ends above the detail bar; in mode 1 it
			// spans the whole panel.
			boolean displaySecondLine = SettingContent.getInstance().getPageturningMode() == 0;
			// A fixed 160dp converted to pixels and rounded; it bounds how many preview lines are
			// counted.
			int lineSpace = (int)(Utils.getRawSize(TypedValue.COMPLEX_UNIT_DIP, 160.0F) + 0.5);
			int vSpace = SettingContent.getInstance().getVSpacing();
			// One line's pitch: the text size (setting plus 12, in sp) converted to pixels and
			// rounded, plus the vertical spacing.
			int lineStep = (int)(Utils.getRawSize(TypedValue.COMPLEX_UNIT_SP, SettingContent.getInstance().getTextSize() + 12) + 0.5F) + vSpace;
			int height = getResources().getDisplayMetrics().heightPixels - reduceHeight;
			// In mode 1 only, spacing above 2 adds its excess to the height; a spacing of 5 adds 3
			// pixels.
			if(!displaySecondLine && vSpace > 2)
				height = height + (vSpace - 2);
			
			// Whole lines that fit in the 160dp budget after the reserved space, plus one. With
			// lineSpace 320, reduceHeight 80 and lineStep 40, this gives 240 / 40 + 1 = 7.
			int lineCount = (lineSpace - reduceHeight) / lineStep + 1;
			
			// Continuing the example with height 1810, the height remainder is 1810 % 40 = 10, so
			// realHeight = 7 * 40 + 10 + 80 = 370 pixels.
			int realHeight = lineCount * lineStep + (height % lineStep) + reduceHeight;
			//设置panel高度
			ViewGroup.LayoutParams layoutParams = panelState.getLayoutParams();
			layoutParams.height = realHeight;
			panelState.setLayoutParams(layoutParams);
			//设置textdemo高度
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					displaySecondLine ? realHeight - ((int)(ApplicationInit.baseContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f)) - TextDraw.PADDING_BOTTOM : realHeight);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textDemoPanel.setLayoutParams(lp);
		}
	}
	
	private void reSetChapterNameBanner(){
		// Shows or hides the top banner according to showOrHideChapterName; GONE frees its space
		// entirely.
		if(mChapterNameBanner != null)
			mChapterNameBanner.setVisibility(showOrHideChapterName() ? View.VISIBLE : View.GONE);
	}
	
	private void reSetReaderStateBanner(){
		// Visibility of the bottom banner follows only the read-detail setting, not the page-turn
		// mode.
		if(mReaderStateBanner != null)
			mReaderStateBanner.setVisibility(showOrHideReadDetail()? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 设置背景
	 */
	public void initBackGround() {
		// Any Throwable from loading the background is printed and leaves bg null, which falls
		// back to the plain background color.
		Drawable bg = null;
		try {
			bg = SettingContent.getInstance().getBackground(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		if (bg != null) {
			// A shadow background is used as it is; otherwise bitmap drawables are tiled in both
			// directions with dithering.
			if(TextDrawBackgroundManager.getInstance().hasShadowBackground()){
				findViewById(R.id.panel_content).setBackgroundDrawable(bg);
			}else{
				if (bg instanceof BitmapDrawable) {
					BitmapDrawable bd = (BitmapDrawable) bg;
					bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					bd.setDither(true);
					findViewById(R.id.panel_content).setBackgroundDrawable(bd);
				} else {
					findViewById(R.id.panel_content).setBackgroundDrawable(bg);
				}
			}
		} else {
			findViewById(R.id.panel_content).setBackgroundColor(SettingContent.getInstance().getBackgroundColor());
		}
	}

	/**
	 * Inclusive clamp: 41 with bounds 0 and 40 returns 40, -1 returns 0, and 17 is returned
	 * unchanged.
	 */
	protected final int checkValue(int value, int min, int max) {
		if (value <= min)
			return min;
		else if (value >= max)
			return max;
		else
			return value;
	}
	
	@Override
	public boolean isNeedExecuteFlingExit() {
		return false;
	}
	
}
