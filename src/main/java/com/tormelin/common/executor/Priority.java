package com.tormelin.common.executor;

/**
 * These are the ordering keys for queued tasks; destroy is called on a task removed from a queue.
 */
public interface Priority {
	public int getPriority();
	public int getSecondaryPriority();
	public void destroy();
}
