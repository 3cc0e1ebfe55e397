/*
 * Shows and hides a set of bound views in step with the system status bar for one activity.
 * showBar adds FLAG_FORCE_NOT_FULLSCREEN and gets the bar height from StateBarDimensionMeadurer,
 * possibly after a delay. It then makes each bound view visible with the show animation and sets
 * its top margin to that height. hideBar sets the views to GONE, with optional animation, and
 * clears the flag either at once or through a delayed Handler message. Each public action first
 * passes check(), so calls off the main thread or on a finishing activity do nothing. Instances
 * come only from createStateBarController, and nothing is shown or hidden until bindView has been
 * given views.
 */
package com.tormelin.common;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dravonia.lib.R;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.Utils;

/**
 * 用于控制系统状态栏显示和隐藏的控制.
 * <p>
 * 该类可以控制多个View的显示和隐藏，利用bindView方法可控制多个view.
 * <p>
 * 该类支持对一个View添加一对显示和隐藏动画。
 * <p>
 * 注意：该类必须在主线程中实例化，其他方法也必须在主线程中调用.
 * 
 */
public class StateBarTrusteer {

	public interface OnStateBarListener {

		/**
		 * 当view显示时触发.
		 * 
		 * @param viewOrViews
		 */
		public abstract void onBarShow(View viewOrViews);

		/**
		 * 当view隐藏时触发.
		 * 
		 * @param viewOrViews
		 */
		public abstract void onBarHide(View viewOrViews);
	}

	private static final int DELAY_MILLIS = 100;
	private static final int MSG_HIDE_STATE_BAR = 1020;

	/**
	 * This is null until bindView is called; null entries inside the array are skipped.
	 */
	private View[] viewArrays;

	private Activity activity;
	private Animation showAnimation;
	private Animation hideAnimation;
	private OnStateBarListener stateBarListener;

	/**
	 * 绑定待显示和隐藏的View，该控件可以为EditText，ListView etc.
	 * 
	 * @param viewArrays
	 */
	public void bindView(View... viewArrays) {
		this.viewArrays = viewArrays;
	}

	/**
	 * 显示状态栏，但不隐藏本应用的程序标题栏.
	 * <p>
	 * 当控制类未绑定View是，showBar将不执行相关方法.
	 */
	public void showBar() {
		do {
			if (check()) {
				activity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

				// The callback may run at once or after the measurer's delay. onShowExecute
				// repeats check() because the activity can start finishing in between.
				StateBarDimensionMeadurer.measureStatusBarDimension(activity,
						new StateBarDimensionMeadurer.OnMeasureStateBarListener() {

							@Override
							public void onDimensionMeasured(int statusBarHeight) {
								onShowExecute(statusBarHeight);
							}
						});

			}
		} while (false);
	}

	/**
	 * 显示状态栏，但不隐藏本应用的程序标题栏.
	 * <p>
	 * 当控制类未绑定View是，showBar将不执行相关方法.
	 */
	public void showBar(boolean hasStateBar) {
		do {
			if (check()) {
				// With hasStateBar false, the views are shown with a zero top margin, and no
				// measurement or flag change happens.
				if (hasStateBar) {

					// When the manufacturer string contains "Meizu", the flag is left alone, and
					// the callback below gives the views a margin of 0 instead of the bar height.
					if (!Build.MANUFACTURER.contains("Meizu")) {
						activity.getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					}

					StateBarDimensionMeadurer
							.measureStatusBarDimension(
									activity,
									new StateBarDimensionMeadurer.OnMeasureStateBarListener() {

										@Override
										public void onDimensionMeasured(
												int statusBarHeight) {
											if (Build.MANUFACTURER
													.contains("Meizu")) {
												onShowExecute(0);
											} else {
												onShowExecute(statusBarHeight);
											}
										}
									});
				} else
					onShowExecute(0);
			}
		} while (false);
	}

	/**
	 * 隐藏状态栏.
	 * 
	 * @param clearFlags
	 *            true时延时清除强制非全屏的窗口标志.
	 */
	public void hideBar(boolean clearFlags) {
		do {
			if (check()) {
				onHideExecute();
				if (clearFlags) {
					// The views are hidden now, but the flag is cleared DELAY_MILLIS later by the
					// handler field.
					handler.sendEmptyMessageDelayed(MSG_HIDE_STATE_BAR,
							DELAY_MILLIS);
				}
			}
		} while (false);
	}
	
	/**
	 * 隐藏状态栏，隐藏时播放动画.
	 * 
	 * @param clearDelay
	 *            未使用.
	 * @param immediately
	 *            true时立即清除强制非全屏的窗口标志.
	 */
	public void hideBar(boolean clearDelay, boolean immediately) {
		hideBar(clearDelay, immediately, true);
	}

	/**
	 * 隐藏状态栏.
	 * 
	 * @param clearDelay
	 *            未使用.
	 * @param immediately
	 *            true时立即清除强制非全屏的窗口标志（魅族设备除外）.
	 * @param showAnim
	 *            false时阅读页隐藏编辑框无动画,用来解决屏幕闪动的现象
	 */
	public void hideBar(boolean clearDelay, boolean immediately,
			boolean showAnim) {
		do {
			if (check()) {
				onHideExecute(showAnim);
				// clearDelay is ignored. Only immediately decides whether the flag is cleared.
				if (immediately) {
					// This is the same Meizu exception as in showBar(boolean): on those devices
					// the flag is never cleared here.
					if (!Build.MANUFACTURER.contains("Meizu")) {
						activity.getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					}
				}
			}
		} while (false);
	}

	/**
	 * 设置状态栏监听.
	 * 
	 * @param onStateBarListener
	 */
	public void setOnStateBarListener(OnStateBarListener onStateBarListener) {
		this.stateBarListener = onStateBarListener;
	}

	/**
	 * This returns false for a null or finishing activity, or when called off the main thread;
	 * every caller then does nothing.
	 */
	private boolean check() {
		if (activity == null || activity.isFinishing()
				|| !Utils.isRunningInMainThread()) {
			return false;
		}
		return true;
	}

	/**
	 * 设置view的Layout属性.
	 */
	private void setLayoutParams(View viewOrViews, int topMargin) {
		if (viewOrViews == null)
			return;

		// The existing params object is changed in place. The cast requires the view's parent to
		// supply margin-aware params.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewOrViews
				.getLayoutParams();
		layoutParams.topMargin = topMargin;
	}

	/**
	 * This is reached only through createStateBarController, which rejects a null activity and any
	 * thread other than the main thread.
	 */
	private StateBarTrusteer(Activity activity) {
		this.activity = activity;
		this.init();
	}

	private void onShowExecute(int stateBarHeight) {
		do {
			if (!check())
				break;

			if (viewArrays == null) {
				break;
			}

			for (View viewOrViews : viewArrays) {
				if (viewOrViews != null) {
					// Only views not already visible get the show animation, so repeated showBar
					// calls do not replay it. The margin and the listener are still applied on
					// every call.
					if (viewOrViews.getVisibility() != View.VISIBLE) {
						viewOrViews.setVisibility(View.VISIBLE);
						viewOrViews.startAnimation(showAnimation);
					}

					// When SmartBarUtils reports translucent mode, the view's top margin is left
					// as it was.
					if (!SmartBarUtils.isTranslucentApply()) {
						setLayoutParams(viewOrViews, stateBarHeight);
					}

					if (stateBarListener != null)
						stateBarListener.onBarShow(viewOrViews);
				}
			}
		} while (false);
	}

	private void onHideExecute() {
		onHideExecute(true);
	}

	private void onHideExecute(boolean showAnim) {
		do {

			if (!check())
				break;

			if (viewArrays == null) {
				break;
			}

			for (View viewOrViews : viewArrays) {
				if (viewOrViews != null) {
					// The animation plays only on the change to GONE, and only if showAnim is
					// true, hideAnimation exists and the screen-control setting is off. onBarHide
					// still fires for views that were already hidden.
					if (viewOrViews.getVisibility() != View.GONE) {
						viewOrViews.setVisibility(View.GONE);

						if (showAnim && hideAnimation != null
								&& (!SettingContent.getInstance().isScreenControl())) {
							viewOrViews.startAnimation(hideAnimation);
						}

					}
					if (stateBarListener != null) {
						stateBarListener.onBarHide(viewOrViews);
					}
				}
			}

		} while (false);
	}

	/**
	 * The show animation starts 50 ms late, and both animations last 200 ms, replacing the timing
	 * in the anim resources.
	 */
	private void init() {
		showAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.changdu_show_jump_top_anim);
		showAnimation.setStartOffset(50);
		showAnimation.setDuration(200);
		hideAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.changdu_hide_jump_top_anim);
		hideAnimation.setDuration(200);
	}

	/**
	 * This is created during field initialisation on the constructing thread, which the factory
	 * forces to be the main thread. It handles only the delayed flag clear from hideBar(boolean).
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_HIDE_STATE_BAR) {
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		}

	};

	/**
	 * 创建StateBarTrusteer对象，并绑定activity，该方法必须在主线程中调用.
	 * 
	 * @param activity
	 * @return
	 * @throws NullPointerException
	 *             if activity is null
	 * @throws RuntimeException
	 *             if not running in main thread
	 */
	public static StateBarTrusteer createStateBarController(Activity activity)
			throws Throwable {

		if (activity == null) {
			throw new NullPointerException("activity is null");
		}

		if (!Utils.isRunningInMainThread()) {
			throw new RuntimeException(
					"StateBarTrusteer need to running in main thread!");
		}

		return new StateBarTrusteer(activity);
	}

	/**
	 * 释放StateBarTrusteer，目前不做任何操作.
	 */
	public void release() {
	}

}
