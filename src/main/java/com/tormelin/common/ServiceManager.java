package com.tormelin.common;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

/**
 * Starts, binds, unbinds and stops the library's services (e.g. DownloadManagerService).
 */
public class ServiceManager {
	private static final ServiceManager instance = new ServiceManager();

	private ServiceManager() {
	}

	public static ServiceManager getInstance() {
		return instance;
	}

	/**
	 * @param extras given to the service with the intent, may be null
	 * @param start the service is also started, so that it keeps running after the unbinding
	 * @return whether the binding was made
	 */
	public boolean bindService(Context context, Class<?> service, Bundle extras, ServiceConnection connection,
			int flags, boolean start) {
		Intent intent = new Intent(context, service);
		if (extras != null) {
			intent.putExtras(extras);
		}
		try {
			if (start) {
				context.startService(intent);
			}
			return context.bindService(intent, connection, flags);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** @param stop the service is stopped as well (e.g. when it has nothing left to do) */
	public void unbindService(Context context, Class<?> service, ServiceConnection connection, boolean stop) {
		try {
			context.unbindService(connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (stop) {
			stopService(context, service);
		}
	}

	public void stopService(Context context, Class<?> service) {
		try {
			context.stopService(new Intent(context, service));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
