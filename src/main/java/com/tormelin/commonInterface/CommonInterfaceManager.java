/*
 * Routes transactions between modules: each module registers one observer under its model id, and
 * CommonInterfaceID hands that observer the transaction id and data and returns its status.
 */
package com.tormelin.commonInterface;

import android.util.SparseArray;

/**
 * 公共消息接口管理：各模块按ModelID注册观察者，其它模块通过ModelID和事务号调用
 */
public enum CommonInterfaceManager {
	INSTANCE;

	private final SparseArray<ICommonInterObserver> observers = new SparseArray<ICommonInterObserver>();

	/** 注册模块的消息观察者，同一ModelID后注册的替换先注册的 */
	public synchronized void registerStateObserver(int modelId, ICommonInterObserver observer) {
		observers.put(modelId, observer);
	}


	/**
	 * 向ModelID对应的模块发送事务
	 * @return 处理状态，见CommonConst；模块未注册时为COM_RET_NO_MODEL_REGISTER
	 */
	public int CommonInterfaceID(int modelId, int transId, BaseCommonStruct data) {
		ICommonInterObserver observer;
		synchronized (this) {
			observer = observers.get(modelId);
		}
		if (observer == null) {
			return CommonConst.COM_RET_NO_MODEL_REGISTER;
		}
		// The observer runs outside the lock, so a long transaction does not hold up registration
		// or other lookups.
		return observer.onCommonInterModelProc(transId, data);
	}
}
