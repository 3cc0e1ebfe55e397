package com.tormelin.common;

import android.content.Context;
import android.util.Log;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of the library's live activities: each BaseActivity pushes itself on resume (so the
 * last resumed is on top) and pops itself on destroy.
 */
public class ActivityManager {
	private static final String TAG = "ActivityManager";

	public interface ActivityFilter {
		boolean accept(BaseActivity activity);
	}

	private static final ActivityManager instance = new ActivityManager();

	/** bottom first, top last */
	private final List<BaseActivity> stack = new ArrayList<BaseActivity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return instance;
	}

	/** puts the activity on top; one already in the stack moves there */
	public synchronized void push(BaseActivity activity) {
		if (activity == null) {
			return;
		}
		stack.remove(activity);
		stack.add(activity);
	}

	public synchronized void pop(BaseActivity activity) {
		stack.remove(activity);
	}

	/** the top activity, null when there is none */
	public synchronized BaseActivity peek() {
		return peek(0);
	}

	/** the activity index places below the top (0 is the top), null when there is none */
	public synchronized BaseActivity peek(int index) {
		int i = stack.size() - 1 - index;
		return index >= 0 && i >= 0 ? stack.get(i) : null;
	}

	/** the topmost activity that the filter accepts, null when there is none */
	public synchronized BaseActivity peek(ActivityFilter filter) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			BaseActivity activity = stack.get(i);
			if (filter == null || filter.accept(activity)) {
				return activity;
			}
		}
		return null;
	}

	public synchronized boolean contains(ActivityFilter filter) {
		return peek(filter) != null;
	}

	public synchronized int getStackCount() {
		return stack.size();
	}

	/** logs the stack, top first */
	public synchronized void debug() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			BaseActivity activity = stack.get(i);
			Log.d(TAG, i + ": " + activity.getClass().getSimpleName() + " " + activity.getActivityType());
		}
	}

	/** whether the app's process is the one in the foreground */
	public static boolean isTopApplication() {
		Context context = ApplicationInit.baseContext;
		if (context == null) {
			return false;
		}
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == android.os.Process.myPid()) {
				return info.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
