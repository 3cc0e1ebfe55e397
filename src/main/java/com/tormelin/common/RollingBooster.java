/*
 * Adds an auto-scroll speed panel to a host FrameLayout or RelativeLayout and relays the user's
 * actions on it to an OnRollingListener. The panel is inflated and wired on the first startRolling
 * or adjustRolling call. Taps routed through adjustRolling show or hide it, and startRolling,
 * stopRolling and the exit controls also hide it. Its seek bar and its slow and rapid labels set a
 * speed from 0 to 99, which is stored in SettingContent on each step and stored again with a true
 * flag when the change ends. release detaches the panel, so the next start inflates a new one.
 */
package com.tormelin.common;

import android.app.Activity;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravonia.lib.R;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

public class RollingBooster {

	/**
	 * During a drag or a slow/rapid click the listener hears onStartRollingSpeedChange, then
	 * onRollingSpeedChanged for each new value, then onStopRollingSpeedChange if check passes.
	 */
	public interface OnRollingListener {
		void onStartRolled(View layoutRolling, boolean isNeedüAnim,
				boolean rotating);

		void onStopRolled(View layoutRolling, boolean isNeedüAnim);

		void onRollingSpeedChanged(int speedLevel);

		void onStartRollingSpeedChange();

		void onStopRollingSpeedChange();
	}

	/** 滚屏速度最大进度 */
	private static final int BRIGHT_MAX_PROGRESS = 99;

	/**
	 * Starts at -1 so the first skinViewChanged applies the skin, as long as getDayNightMode
	 * never returns -1 itself.
	 */
	private int mLastDayModeState = -1;
	private Activity activity;
	private ViewGroup layoutShell;
	private View layoutRolling;
	private View panelBoosterOpeat;

	private TextView txtPercent;
	private int panelBoosterOpeatHeight;
	private Animation hideAnim;
	private Animation showAnim;

	private SeekBar barRolling;
	// 监听
	private OnRollingListener rollingListener;

	private RollingBooster(Activity activity, ViewGroup layoutShell) {
		this.activity = activity;
		this.layoutShell = layoutShell;
	}

	/**
	 * Declared to throw Throwable, so callers must catch or declare it even though only the
	 * constructor runs.
	 */
	public static RollingBooster createRollingBooster(Activity activity,
			ViewGroup layoutShell) throws Throwable {
		return new RollingBooster(activity, layoutShell);
	}

	/**
	 * 
	 * desc:当皮肤改变时刷新页面的时刷新皮肤的方法.
	 */
	public void skinViewChanged() {
		// mode turns true only when the day/night setting differs from the one last applied, so
		// repeated calls with no change leave the views alone.
		boolean mode = false;
		// 改变夜间模式SEEKBAR状态
		if (mLastDayModeState != SettingContent.getInstance().getDayNightMode()) {
			mode = true;
			mLastDayModeState = SettingContent.getInstance().getDayNightMode();
		}

		if (mode) {
			final boolean isDay = SettingContent.getInstance().getDayMode();

			DayNight.skinTextSeekBar(barRolling, isDay);

			if (layoutShell != null) {
				if (panelBoosterOpeat != null) {
					panelBoosterOpeat.setBackgroundDrawable(DayNight
							.getDrawable("text_buttom_bg", isDay));

					// The padding is set after the background because a new background drawable
					// can replace the view's padding with its own.
					int space = Utils.dipDimensionInteger(10.0f);
					panelBoosterOpeat.setPadding(space, 0, space, 0);
				}

				if (txtPercent != null) {
					txtPercent.setBackgroundDrawable(DayNight.getDrawable(
							"tv_percent_bg", isDay));
				}
			}

			if (layoutRolling != null) {
				Button btn = (Button) layoutRolling
						.findViewById(R.id.btn_rolling_exit);
			}
		}
	}

	public void startRolling(boolean isNeedüAnim) {
		startRolling(true, isNeedüAnim);
	}

	public void startRolling(boolean isNeedüAnim, boolean rotating) {
		// Does nothing when the activity is missing or finishing, or when the call is off the main
		// thread. Otherwise it inflates the panel on first use, hides the speed controls and tells
		// the listener rolling began.
		if (check()) {
			// 初始化ui
			if (layoutRolling == null) {
				init();
			}

			hideBoosterPanel();

			if (rollingListener != null) {
				rollingListener.onStartRolled(layoutRolling, isNeedüAnim,
						rotating);
			}

		}
	}

	public void stopRolling(boolean isNeedüAnim) {
		// Before the panel is inflated, or after release, there is nothing to hide and the
		// listener is not told.
		if (layoutRolling == null) {
			return;
		}

		hideBoosterPanel();

		if (rollingListener != null) {
			rollingListener.onStopRolled(layoutRolling, isNeedüAnim);
		}
	}

	public void adjustRolling(PointF event) {
		adjustRolling(event, true);
	}

	public boolean isRollingPanelVisible() {
		return isShow(layoutRolling);
	}

	/**
	 * 
	 * desc:根据界面上的事件，调整自动滚屏.
	 * 
	 * @param event
	 *            : 页面事件坐标
	 */
	public void adjustRolling(final PointF event, boolean rotating) {
		// Unlike startRolling, this path inflates without running check.
		if (layoutRolling == null) {
			init();
		}

		skinViewChanged();

		if (isShow(layoutRolling)) {

			// When the panel is showing, a null event or a touch above the panel's on-screen top
			// hides it. Example: with the panel top at y 1500, a touch at y 800 hides it and one
			// at y 1600 leaves it open.
			int xy[] = new int[2];
			panelBoosterOpeat.getLocationOnScreen(xy);

			if (event == null || event.y < xy[1]) {
				// 点击区域如果是菜单之上的区域，关闭菜单
				hideBoosterPanel();
			}

		} else {
			// 显示菜单
			showBoosterPanel();
		}
	}

	public void setOnRollingListener(OnRollingListener rollingListener) {
		this.rollingListener = rollingListener;
	}

	/**
	 * If inflation failed, layoutRolling stays null, no views are wired and only the animations
	 * are loaded.
	 */
	private void init() {
		addViews2Shell();

		if (layoutRolling != null) {
			
			if (SettingContent.getInstance().getPageturningMode() == 1) {
				SettingContent.getInstance().setRollStyle(3);
			}

			// Looked up in the whole shell, which now contains the inflated panel.
			panelBoosterOpeat = layoutShell
					.findViewById(R.id.panel_booster_opeat);

			// SEEKBAR调节
			barRolling = (SeekBar) layoutRolling
					.findViewById(R.id.bar_rolling);
			// Progress runs from 0 to 99, which is 100 steps. setTextPercent shows 99 as 100%.
			barRolling.setMax(BRIGHT_MAX_PROGRESS);
			// Starts the bar at the stored speed so the bar and SettingContent agree.
			barRolling
					.setProgress(SettingContent.getInstance().getRollSpeed());
			barRolling.setOnSeekBarChangeListener(rollingChangeListener);

			ViewHelper.reviseSeekBarThumbPressed(barRolling,
					rollingChangeListener);

			txtPercent = (TextView) layoutRolling
					.findViewById(R.id.txt_percent);

			// 监听区域
			layoutRolling.findViewById(R.id.btn_rolling_exit).setOnClickListener(clickListener);
			// All three exit controls share clickListener, which hides the panel and reports
			// onStopRolled.
			layoutRolling.findViewById(R.id.ll_rolling_exit).setOnClickListener(clickListener);
			layoutRolling.findViewById(R.id.text_rolling_exit).setOnClickListener(clickListener);
			layoutRolling.findViewById(R.id.label_slow).setOnClickListener(speedClickListener);
			layoutRolling.findViewById(R.id.label_rapid).setOnClickListener(speedClickListener); 

		}

        hideAnim = AnimationUtils.loadAnimation(activity,
                R.anim.changdu_hide_anim);
        showAnim = AnimationUtils.loadAnimation(activity,
                R.anim.changdu_show_anim);
		// The 150 ms duration overrides whatever the animation resources set.
		hideAnim.setDuration(150);
		showAnim.setDuration(150);
	}

	private void showBoosterPanel() {
		if (!isShow(layoutRolling)) {
			layoutRolling.setVisibility(View.VISIBLE);
			layoutRolling.startAnimation(showAnim);
		}
		// setProgress called from code still fires onProgressChanged with fromUser false, so
		// syncing the bar notifies the listener and updates the text without storing the speed.
		int rollingSpeed = SettingContent.getInstance().getRollSpeed();
		if (barRolling != null) {
			barRolling.setProgress(rollingSpeed);
		}
		setTextPercent(rollingSpeed);
	}

	private void hideBoosterPanel() {
		if (isShow(layoutRolling)) {
			// Setting GONE here makes isShow false at once, so repeated calls do nothing.
			layoutRolling.startAnimation(hideAnim);
			layoutRolling.setVisibility(View.GONE);
		}
	}

	private void setTextPercent(int rate) {
		// Values outside 0 to 100 are ignored. Because the bar tops out at 99, 50 shows "50%" and
		// 99 shows "100%".
		if (txtPercent != null && rate >= 0 && rate <= 100) {
			txtPercent
					.setText((rate == BRIGHT_MAX_PROGRESS ? 100 : rate) + "%");
		}
	}

	/**
	 * Nulling layoutRolling makes the next start inflate a new panel, and resetting
	 * mLastDayModeState lets skinViewChanged skin it; init reloads the animations dropped here.
	 */
	public void release() {
		if (layoutShell != null && layoutRolling != null) {
			layoutShell.removeView(layoutRolling);
			layoutRolling = null;
			mLastDayModeState = -1;
		}

		if (showAnim != null) {
			showAnim = null;
		}

		if (hideAnim != null) {
			hideAnim = null;
		}
	}

	private boolean isShow(View v) {
		return v != null && (v.getVisibility() == View.VISIBLE);
	}

	private boolean check() {
		// True only while the activity exists, is not finishing, and the caller is on the main
		// thread.
		return activity != null && !activity.isFinishing()
				&& Utils.isRunningInMainThread();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.ll_rolling_exit || id == R.id.text_rolling_exit
					|| id == R.id.btn_rolling_exit) {
				hideBoosterPanel();
				if (rollingListener != null)
					rollingListener.onStopRolled(layoutRolling, true);
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener rollingChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Each user step was already stored in onProgressChanged; here the stored speed is
			// written again with the last argument true.
			if (check()) {
				// 保存设置
				SettingContent.getInstance().setRollSpeed(
						SettingContent.getInstance().getRollStyle(),
						SettingContent.getInstance().getRollSpeed(), true);
				if (rollingListener != null)
					rollingListener.onStopRollingSpeedChange();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (rollingListener != null) {
				rollingListener.onStartRollingSpeedChange();
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags store the speed here; values set from code, as in showBoosterPanel
			// or by the slow/rapid labels, are not stored by this method.
			if (fromUser) {
				SettingContent.getInstance().setRollSpeed(
						SettingContent.getInstance().getRollStyle(), progress,
						false);
			}

			if (rollingListener != null)
				rollingListener.onRollingSpeedChanged(progress);

			setTextPercent(progress);
		}
	};

	private View.OnClickListener speedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without a listener the labels do nothing, not even store the speed.
			if (rollingListener == null) {
				return;
			}

			int progress = barRolling.getProgress();

			if (rollingListener != null) {
				rollingListener.onStartRollingSpeedChange();
			}

			// Each click moves one step and stops at the ends: the slow label changes nothing at 0
			// and the rapid label nothing at 99, while 42 becomes 41 or 43.
			if (v.getId() == R.id.label_slow) {
				if (progress > 0) {
					progress--;
					SettingContent.getInstance().setRollSpeed(
							SettingContent.getInstance().getRollStyle(), progress,
							false);

					if (rollingListener != null) {
						barRolling.setProgress(progress);
						rollingListener.onRollingSpeedChanged(progress);
					}

					setTextPercent(progress);
				}

			} else if (v.getId() == R.id.label_rapid) {
				if (progress < BRIGHT_MAX_PROGRESS) {
					progress++;
					SettingContent.getInstance().setRollSpeed(
							SettingContent.getInstance().getRollStyle(), progress,
							false);

					if (rollingListener != null) {
						barRolling.setProgress(progress);
						rollingListener.onRollingSpeedChanged(progress);
					}

					setTextPercent(progress);
				}
			}

			// As at the end of a drag, the stored speed is written again with the true flag and
			// the change is closed, even when the step was stopped at an end.
			if (check()) {
				// 保存设置
				SettingContent.getInstance().setRollSpeed(
						SettingContent.getInstance().getRollStyle(),
						SettingContent.getInstance().getRollSpeed(), true);
				if (rollingListener != null)
					rollingListener.onStopRollingSpeedChange();
			}
		}
	};

	/**
	 * 
	 * desc:在初始化之后将自动滚屏的块添加到页面.
	 **/
	private void addViews2Shell() {

		// An inflation error is printed and leaves layoutRolling null, so init skips the view
		// wiring.
		try {
			layoutRolling = View.inflate(activity, R.layout.changdu_layout_rolling,
					null);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The panel spans the shell's width at its bottom; a shell that is neither a FrameLayout
		// nor a RelativeLayout gets no panel added, though layoutRolling is still set.
		if (layoutRolling != null) {
			if (layoutShell instanceof FrameLayout) {
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				param.gravity = Gravity.BOTTOM;
				layoutShell.addView(layoutRolling, param);
			} else if (layoutShell instanceof RelativeLayout) {
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutShell.addView(layoutRolling, param);
			}

		}
	}

}
