/*
 * Implements the Binder plumbing for a single-call callback, so a service can tell a client,
 * possibly in another process, to refresh its system light value. Stub is the receiving end: a
 * subclass supplies updateSystemLightValue, and onTransact unpacks incoming calls into it. Proxy
 * is the sending end: it writes the call into a Parcel and blocks in transact until the reply
 * comes back. asInterface chooses between the two.
 */
package com.tormelin.setting.settingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ModeClient extends IInterface{

	public void updateSystemLightValue() throws RemoteException;

	abstract public static class Stub extends Binder implements ModeClient {
		private static final String DESCRIPTOR = "com.tormelin.setting.settingservice.ModeClient";
		static final int TRANSACTION_updateSystemLightValue = 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ModeClient asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A caller in the same process gets the local Stub itself, so its calls skip
			// parceling; a caller in another process gets a Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ModeClient)
				return (ModeClient) iin;

			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_updateSystemLightValue:
				// Rejects a parcel whose leading token is not this descriptor, which pairs with
				// writeInterfaceToken in Proxy.
				data.enforceInterface(DESCRIPTOR);
				updateSystemLightValue();
				reply.writeNoException();
				return true;
			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ModeClient {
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
			public void updateSystemLightValue() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_updateSystemLightValue, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

	}
}
