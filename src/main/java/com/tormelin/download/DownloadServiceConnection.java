package com.tormelin.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to DownloadManagerService. Once bound, getService returns the service and
 * onConnectedListener runs; subclasses put their work there.
 */
public class DownloadServiceConnection implements ServiceConnection {

	private DownloadService service;

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = DownloadService.Stub.asInterface(binder);
		onConnectedListener();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	public void onConnectedListener() {
	}

	public DownloadService getService() {
		return service;
	}
}
