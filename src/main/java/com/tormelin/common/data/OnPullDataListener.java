/*
 * Receives a data pull's typed result or its error code, per action type.
 */
package com.tormelin.common.data;

public interface OnPullDataListener<T> {

	public void onPulled(int actionType, T data, DataPullover.PullFlag flag);

	public void onError(int actionType, int errorCode, DataPullover.PullFlag flag);
}
