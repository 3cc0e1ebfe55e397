/*
 * Runnable carrying a PriorityTask priority pair; PriorityThreadPoolExecutor's Runnable submit
 * methods accept only this type.
 */
package com.tormelin.common.executor;

public abstract class PriorityRunnable extends PriorityTask implements Runnable{
	
	public PriorityRunnable(){
		this(PRIORITY_MIN);
	}
	
	public PriorityRunnable(int priority) {
		this(priority, PRIORITY_MIN);
	}
	
	public PriorityRunnable(int priority, int secondary){
		super(priority, secondary);
	}
}
