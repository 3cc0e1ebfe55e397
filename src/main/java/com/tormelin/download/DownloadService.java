package com.tormelin.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The interface DownloadManagerService hands out from onBind. The service runs in the app's own
 * process, so the binder is always the local Stub.
 */
public interface DownloadService extends IInterface {

	void addTask(IDownloadData data) throws RemoteException;

	void setClient(DownloadClient client) throws RemoteException;

	void pauseTask(int position, String id) throws RemoteException;

	void reStartTask(int position, String id, String type, String url) throws RemoteException;

	void notifyWaitTask(int position, String id) throws RemoteException;

	void removeTask(int position, String id) throws RemoteException;

	boolean isDirUsed(String dir) throws RemoteException;

	abstract class Stub extends Binder implements DownloadService {
		private static final String DESCRIPTOR = "com.tormelin.download.DownloadService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** Returns the service behind a binder from onServiceConnected, or null for any other binder. */
		public static DownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			return iin instanceof DownloadService ? (DownloadService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
