/*
 * Declares the calls a download service makes on the screen that lists downloads, and a Stub base
 * class that turns any implementation into a Binder registered under one descriptor. asInterface
 * gives back the implementation only when the binder is that same local object, and returns null
 * instead of building a proxy.
 */
package com.tormelin.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks DownloadManagerService sends to the screen showing the downloads. Items are named by
 * type and id; progress runs from 0 to 1000.
 */
public interface DownloadClient extends IInterface {

	void waitItemView(int type, String key) throws RemoteException;

	void startItemView(int type, String key) throws RemoteException;

	void pauseItemView(int type, String key) throws RemoteException;

	void deleteItemView(int type, String key) throws RemoteException;

	void setProcessView(int type, String key, int process) throws RemoteException;

	void setDownloadSize(int type, String key, long downsize, long size) throws RemoteException;

	void setDownloadRateView(int type, String key, long rate) throws RemoteException;

	void notifyDataView() throws RemoteException;

	void onItemError(int type, String key) throws RemoteException;

	/** In-process binder side of a client. */
	abstract class Stub extends Binder implements DownloadClient {
		private static final String DESCRIPTOR = "com.tormelin.download.DownloadClient";

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
			// returns it and asInterface can find it.
			attachInterface(this, DESCRIPTOR);
		}

		public static DownloadClient asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A binder from another process, or a local binder of another interface, gives null
			// here.
			return iin instanceof DownloadClient ? (DownloadClient) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
