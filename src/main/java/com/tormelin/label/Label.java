/*
 * Base class for a page shown inside a host Activity. The page's view comes from getView, which
 * returns null here, so show, hide and isShow do nothing until a subclass supplies a view.
 * LabelFactory sets activity before it calls onCreate. The other lifecycle, menu, key and result
 * hooks are empty, and those that return a boolean return false. The waiting-dialog helpers
 * forward only to a BaseActivity host.
 */
package com.tormelin.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dravonia.lib.R;
import com.tormelin.BaseActivity;
import com.tormelin.setting.SettingContent;

/**
 * 标签页面基类
 * 
 * 
 */
public class Label {
	/** 父Activity **/
	protected Activity activity;
	/**
	 * Read once, when the object is built. onSkinChanged receives a new mode but does not update
	 * this field.
	 */
	protected boolean isDayMode = SettingContent.getInstance().getDayMode();

	/** 标签视图 **/
	public View getView() {
		return null;
	}

	/** 通知 **/
	public void notifyLabel() {
	}

	/** 显示 **/
	public void show() {
		// 显示此标签视图
		View view = getView();
		if (view != null && view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏 **/
	public final void hide() {
		hide(false);
	}

	/** 隐藏 **/
	public void hide(boolean animated) {
		View view = getView();
		// A view that is already GONE makes this a no-op. An INVISIBLE view still goes through, so
		// it ends up GONE.
		if (view == null || view.getVisibility() == View.GONE)
			return;

		// With animation the view stays visible while the slide-out runs, and animationListener
		// sets it GONE at the end. The animation is loaded from activity.
		if (animated) {
			// 动画
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.changdu_push_right_out);
			animation.setAnimationListener(animationListener);
			view.startAnimation(animation);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/** 是否可见 **/
	public final boolean isShow() {
		// 判断标签是否可见
		View view = getView();
		// An INVISIBLE view counts as not shown here, even though hide would still act on it.
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	/** 创建 **/
	protected void onCreate(Bundle savedInstanceState) {
	}

	/** 资源回收 **/
	public void finish() {
	}

	/** 恢复 **/
	public void onResume() {
	}

	/** 停顿 **/
	public void onPause() {
	}

	/** 停止 **/
	public void onStop() {
	}

	/** 销毁 **/
	public void onDestroy() {
	}

	/** 用于对此标签页面添加参数 */
	public void putExtras(Bundle extras) {
	}

	/** 如果需要在菜单出现前进行必要的处理，可重载此方法 **/
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/** 菜单点击处理 **/
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/** Key按键响应事件 **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/** Activity返回结果处理 **/
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	/** 显示等待进度框 **/
	public final void showWaiting(boolean show, int tipResId) {
		// A null activity fails instanceof, so the null check changes nothing. A host that isn't a
		// BaseActivity makes these helpers no-ops, and isWaiting returns false.
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).showWaiting(show, tipResId);
		}
	}

	/** 隐藏等待进度框 **/
	public final void hideWaiting() {
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).hideWaiting();
		}
	}

	/** 是否正显示等待进度框 **/
	public final boolean isWaiting() {
		if (activity != null && activity instanceof BaseActivity) {
			return ((BaseActivity) activity).isWaiting();
		}
		return false;
	}

	/** 皮肤变化后需做的处理 **/
	public void onSkinChanged(boolean dayMode) {
	}

	/** 隐藏动画结束后隐藏标签视图 **/
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			// getView is called again instead of using a captured view, so whatever view is
			// current when the animation ends is the one hidden.
			View view = getView();
			if (view != null && view.getVisibility() != View.GONE)
				view.setVisibility(View.GONE);
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}
	};
}
