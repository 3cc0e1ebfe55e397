/*
 * Implements the Binder plumbing for the control interface a client uses to register its
 * ModeClient callback and to halt the periodic updates. Stub receives transactions and dispatches
 * them by code to subclass methods. Proxy writes the interface token first, waits for the reply
 * and rethrows any exception the service reported. A client wraps the bound IBinder with
 * asInterface and then calls setClient so the service can call it back.
 */
package com.tormelin.setting.settingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ModeService extends IInterface{

	public void setClient(ModeClient client) throws RemoteException;
	public void stopRun() throws RemoteException;
	
	abstract public static class Stub extends Binder implements ModeService {
		private static final String DESCRIPTOR = "com.tormelin.setting.settingservice.ModeService";
		static final int TRANSACTION_setClient = 1;
		static final int TRANSACTION_stopRun = 2;

		public Stub()
		{
			attachInterface(this,DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.tormelin.setting.settingservice.ModeService interface,
		 * generating a proxy if needed.
		 */
		public static ModeService asInterface(IBinder obj) 
		{
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ModeService))) {
				return ((ModeService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// The callback arrives as a strong binder and is rewrapped here. A null written by
			// Proxy comes back as null from asInterface, so setClient receives null.
			case TRANSACTION_setClient:
				data.enforceInterface(DESCRIPTOR);
				ModeClient client;
				client = ModeClient.Stub.asInterface(data.readStrongBinder());
				setClient(client);
				reply.writeNoException();
				return true;
			case TRANSACTION_stopRun:
				data.enforceInterface(DESCRIPTOR);
				stopRun();
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ModeService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void setClient(ModeClient client) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Only the binder crosses the process boundary; the receiving side builds a
					// ModeClient around it again.
					data.writeStrongBinder((((client != null)) ? (client.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_setClient, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stopRun() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make this a two-way call, so readException can surface an exception
					// thrown inside the service.
					mRemote.transact(Stub.TRANSACTION_stopRun, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
