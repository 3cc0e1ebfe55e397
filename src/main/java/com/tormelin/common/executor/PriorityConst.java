/*
 * Shared priority values; PRIORITY_MIN is the default for any priority a task constructor is not
 * given.
 */
package com.tormelin.common.executor;

public interface PriorityConst {
	int PRIORITY_MIN = 0;
	int PRIORITY_MAX = Integer.MAX_VALUE;
	int PRIORITY_DATA_HTTP = 1;
	int PRIORITY_DATA_CACHE = 2;
	int PRIORITY_DRAWABLE_NORMAL = 1;
	int PRIORITY_DRAWABLE_MAIN = 2;
}
