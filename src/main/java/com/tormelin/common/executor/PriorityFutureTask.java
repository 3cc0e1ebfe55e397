/*
 * Wraps a PriorityRunnable or PriorityCallable in a FutureTask so the executor's
 * PriorityBlockingQueue can order it; priority reads, destroy and comparison are passed to the
 * wrapped task.
 */
package com.tormelin.common.executor;

import java.util.concurrent.FutureTask;

public class PriorityFutureTask<V> extends FutureTask<V> implements Priority,
		PriorityConst, Comparable<PriorityFutureTask<V>> {
	private PriorityTask mPriorityTask;

	public PriorityFutureTask(PriorityCallable<V> pc) {
		super(pc);
		mPriorityTask = pc;
	}

	public PriorityFutureTask(PriorityRunnable pr, V result) {
		super(pr, result);
		mPriorityTask = pr;
	}

	@Override
	public int getPriority() {
		return mPriorityTask != null ? mPriorityTask.getPriority() : 0;
	}

	@Override
	public int getSecondaryPriority() {
		return mPriorityTask != null ? mPriorityTask.getSecondaryPriority() : 0;
	}
	
	@Override
	public void destroy() {
		if(mPriorityTask != null){
			mPriorityTask.destroy();
		}
	}

	@Override
	public int compareTo(PriorityFutureTask<V> another) {
		// When either wrapped task is gone the two compare as equal (0); a null argument sorts
		// after this task.
		int result = 0;
		if (this != another) {
			if (another == null) {
				result = -1;
			} else if (mPriorityTask != null && another.mPriorityTask != null) {
				result = mPriorityTask.compareTo(another.mPriorityTask);
			}
		}
		return result;
	}
	
	@Override
	protected void done() {
		super.done();
		// Releases the wrapped task once finished; the getters then return 0.
		mPriorityTask = null;
	}
}
