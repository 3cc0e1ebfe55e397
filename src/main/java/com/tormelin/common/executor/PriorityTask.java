/*
 * Holds a primary and secondary priority and orders tasks by them; destroy does nothing here and
 * is the hook subclasses can override, called when a task is removed from an executor queue.
 */
package com.tormelin.common.executor;

public class PriorityTask implements PriorityConst, Priority, Comparable<PriorityTask>{
	private int mPriority;
	private int mSecondaryPriority;
	
	public PriorityTask(){
		this(PRIORITY_MIN);
	}
	
	public PriorityTask(int priority) {
		this(priority, PRIORITY_MIN);
	}
	
	public PriorityTask(int priority, int secondary){
		mPriority = priority;
		mSecondaryPriority = secondary;
	}

	@Override
	public int getPriority() {
		return mPriority;
	}

	@Override
	public int getSecondaryPriority() {
		return mSecondaryPriority;
	}
	
	@Override
	public void destroy() {
		
	}

	// Higher priority sorts first; ties are broken by the secondary priority
	@Override
	public int compareTo(PriorityTask another) {
		// For example (5,0) against (3,9) gives -1, so (5,0) runs first; equal pairs give 0 and
		// leave their order to the queue.
		int result = 0;
		if (this == another) {
			return result;
		} else if (another == null) {
			result = -1;
		} else if (mPriority > another.mPriority) {
			result = -1;
		} else if (mPriority < another.mPriority) {
			result = 1;
		} else if (mSecondaryPriority > another.mSecondaryPriority) {
			result = -1;
		} else if (mSecondaryPriority < another.mSecondaryPriority) {
			result = 1;
		}

		return result;
	}

	
}
