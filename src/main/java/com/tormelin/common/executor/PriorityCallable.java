/*
 * Callable carrying a PriorityTask priority pair; the shorter constructors default missing values
 * to PRIORITY_MIN, and PriorityThreadPoolExecutor.submit(Callable) accepts only this type.
 */
package com.tormelin.common.executor;

import java.util.concurrent.Callable;

public abstract class PriorityCallable<V> extends PriorityTask implements PriorityConst, Callable<V>{

	public PriorityCallable(){
		this(PRIORITY_MIN);
	}
	
	public PriorityCallable(int priority) {
		this(priority, PRIORITY_MIN);
	}
	
	public PriorityCallable(int priority, int secondary){
		super(priority, secondary);
	}
}
