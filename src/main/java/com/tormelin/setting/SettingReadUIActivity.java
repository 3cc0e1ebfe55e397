/*
 * Shows a preview of the reading screen whose status bar, chapter name, read detail and right side
 * panels follow flags in the SettingContent singleton, each paired with a selectable checkbox.
 * initView reads each flag once to set the preview visibility and the checkbox selection. One
 * shared click listener then handles both a row and its checkbox: it flips the checkbox selection,
 * writes the new value back to SettingContent and reapplies the matching preview visibility. A
 * one-shot layout listener stretches three preview views to the container's inner width once it
 * has been measured.
 */
package com.tormelin.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.textpanel.StateBannerHelper;
import com.tormelin.bookread.text.textpanel.TextDraw;

public class SettingReadUIActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView runs, since every findViewById there looks views
		// up in it.
		setContentView(R.layout.changdu_layout_read_ui);
		initData();
		initView();
	}

	private void initData() {
		
	}

	private void initView() {
		final View container = findViewById(R.id.container);
		// The container's width is zero until the first layout pass, so the resize waits for it;
		// the listener removes itself at once, so the resize runs only once even though global
		// layout fires repeatedly.
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (container != null) {
					container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// Inner width excludes horizontal padding; for example, a 1080 px container
					// with 30 px padding on each side gives each preview bar 1020 px.
					int width = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
					setLayoutParams(container.findViewById(R.id.state_bar), width);
					setLayoutParams(container.findViewById(R.id.chapter_name), width);
					setLayoutParams(container.findViewById(R.id.read_detail), width);
				}
			}
		});
		// Screen control is inverted compared with the other flags: when it is on, the status bar
		// is GONE rather than VISIBLE.
		container.findViewById(R.id.state_bar).setVisibility(
				SettingContent.getInstance().isScreenControl() ? View.GONE : View.VISIBLE);
		container.findViewById(R.id.chapter_name).setVisibility(
				SettingContent.getInstance().isChapterNameControl() ? View.VISIBLE : View.GONE);
		container.findViewById(R.id.read_detail).setVisibility(
				SettingContent.getInstance().isReadDetailControl() ? View.VISIBLE : View.GONE);
		container.findViewById(R.id.right_side).setVisibility(
				SettingContent.getInstance().isReadRightSideControl() ? View.VISIBLE : View.GONE);

		this.findViewById(R.id.screen_control).setOnClickListener(onClickListener);
		this.findViewById(R.id.screen_checkbox).setOnClickListener(onClickListener);
		// Each checkbox keeps its state in the view's selected flag, seeded here from
		// SettingContent; the click listener later reads that flag back to compute the toggled
		// value.
		this.findViewById(R.id.screen_checkbox).setSelected(SettingContent.getInstance().isScreenControl());

		this.findViewById(R.id.chapter_name_control).setOnClickListener(onClickListener);
		this.findViewById(R.id.chapter_name_checkbox).setOnClickListener(onClickListener);
		this.findViewById(R.id.chapter_name_checkbox).setSelected(SettingContent.getInstance().isChapterNameControl());

		this.findViewById(R.id.read_detail_control).setOnClickListener(onClickListener);
		this.findViewById(R.id.read_detail_checkbox).setOnClickListener(onClickListener);
		this.findViewById(R.id.read_detail_checkbox).setSelected(SettingContent.getInstance().isReadDetailControl());
		
		this.findViewById(R.id.read_right_side_control).setOnClickListener(onClickListener);
		this.findViewById(R.id.right_side_checkbox).setOnClickListener(onClickListener);
		this.findViewById(R.id.right_side_checkbox).setSelected(SettingContent.getInstance().isReadRightSideControl());
		
		this.findViewById(R.id.read_gesture_control).setOnClickListener(onClickListener);
		this.findViewById(R.id.right_gesture_checkbox).setOnClickListener(onClickListener);
		this.findViewById(R.id.right_gesture_checkbox).setSelected(SettingContent.getInstance().isBrightTouchChg());
	}

	/**
	 * Only the width of existing layout params is overwritten; a missing view or a view without
	 * params is skipped silently.
	 */
	private void setLayoutParams(View view, int width) {
		if (view != null) {
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = width;
				view.setLayoutParams(layoutParams);
			}
		}
	}
	
	// 监听点击事件
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A row and its checkbox share one branch, so tapping either toggles the same setting.
			int vId = v.getId();
			View view = null;
			if (vId == R.id.screen_control || vId == R.id.screen_checkbox) {
				view = SettingReadUIActivity.this.findViewById(R.id.screen_checkbox);
				if (view != null) {
					// The new value is derived from the checkbox's current selection, not from
					// SettingContent, so the two must stay in step; initView keeps them in step at
					// start.
					boolean selected = !view.isSelected();
					view.setSelected(selected);
					SettingContent.getInstance().setScreenControl(selected);
					view = SettingReadUIActivity.this.findViewById(R.id.state_bar);
					if (view != null) {
						view.setVisibility(SettingContent.getInstance().isScreenControl() ? View.GONE : View.VISIBLE);
					}
				}
			} else if (vId == R.id.chapter_name_control || vId == R.id.chapter_name_checkbox) {
				view = SettingReadUIActivity.this.findViewById(R.id.chapter_name_checkbox);
				if (view != null) {
					boolean selected = !view.isSelected();
					view.setSelected(selected);
					SettingContent.getInstance().setChapterNameControl(selected);
					view = SettingReadUIActivity.this.findViewById(R.id.chapter_name);
					if (view != null) {
						view.setVisibility(SettingContent.getInstance().isChapterNameControl() ? View.VISIBLE : View.GONE);
					}
				}
			} else if (vId == R.id.read_detail_control || vId == R.id.read_detail_checkbox) {
				view = SettingReadUIActivity.this.findViewById(R.id.read_detail_checkbox);
				if (view != null) {
					boolean selected = !view.isSelected();
					view.setSelected(selected);
					SettingContent.getInstance().setReadDetailControl(selected);
					view = SettingReadUIActivity.this.findViewById(R.id.read_detail);
					if (view != null) {
						view.setVisibility(SettingContent.getInstance().isReadDetailControl() ? View.VISIBLE : View.GONE);
					}
				}
				// TextDraw.STATEBAR_HEIGHT is recomputed only for this setting and only after the
				// flag has been written; it runs even if the checkbox view was not found.
				TextDraw.STATEBAR_HEIGHT = StateBannerHelper.getStateBannerHeight();
			} else if (vId == R.id.read_right_side_control || vId == R.id.right_side_checkbox) {
				view = SettingReadUIActivity.this.findViewById(R.id.right_side_checkbox);
				if (view != null) {
					boolean selected = !view.isSelected();
					view.setSelected(selected);
					SettingContent.getInstance().setReadRightSideControl(selected);
					view = SettingReadUIActivity.this.findViewById(R.id.right_side);
					if (view != null) {
						view.setVisibility(SettingContent.getInstance().isReadRightSideControl() ? View.VISIBLE : View.GONE);
					}
				}
			} else if (vId == R.id.read_gesture_control || vId == R.id.right_gesture_checkbox) {
				view = SettingReadUIActivity.this.findViewById(R.id.right_gesture_checkbox);
				if (view != null) {
					boolean selected = !view.isSelected();
					view.setSelected(selected);
					// The gesture flag changes only the stored setting; no preview view depends on
					// it.
					SettingContent.getInstance().setBrightTouchChg(selected);
				}
			}
		}
	};

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

}
