/*
 * Singleton handing out ever-increasing data and drawable priority numbers starting at 1, so with
 * PriorityTask's ordering later requests run before earlier ones; destroy restarts both counters.
 */
package com.tormelin.common.executor;

public class PriorityManager implements PriorityConst {
	private int mDataPriority;
	private int mDrawablePriority;

	private static volatile PriorityManager sInstance;

	public static PriorityManager getInstance() {
		if (sInstance == null) {
			synchronized (PriorityManager.class) {
				if (sInstance == null) {
					sInstance = new PriorityManager();
				}
			}
		}
		return sInstance;
	}

	private PriorityManager() {
		init();
	}

	private void init() {
		mDataPriority = PRIORITY_MIN + 1;
		mDrawablePriority = PRIORITY_MIN + 1;
	}

	/**
	 * Post-increment under the lock gives 1, then 2, then 3, never handing the same value to two
	 * threads.
	 */
	public synchronized int getDataPriority() {
		return mDataPriority++;
	}

	public synchronized int getDrawablePriority() {
		return mDrawablePriority++;
	}

	public synchronized void destroy(){
		mDataPriority = PRIORITY_MIN + 1;
		mDrawablePriority = PRIORITY_MIN + 1;
	}
}
