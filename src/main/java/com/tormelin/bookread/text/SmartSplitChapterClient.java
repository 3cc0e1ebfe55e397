/*
 * Binder channel through which the split service pushes progress and completion back to its
 * client. Stub is the receiving side: onTransact checks the interface token, reads the int
 * argument and calls the matching method. Proxy is the calling side: it writes the token and
 * argument, transacts, and rethrows any exception the other side reported. asInterface returns the
 * local object when the binder lives in the same process and a Proxy otherwise.
 */
package com.tormelin.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SmartSplitChapterClient extends IInterface {
	
	  public void setProgress(int progress) throws RemoteException;
	  
	  public void showFinishMessage(int requestCode) throws RemoteException;
	   
	  public static abstract class Stub extends Binder implements SmartSplitChapterClient
	  {
	    private static final String DESCRIPTOR = "com.tormelin.bookread.text.SmartSplitChapterClient";
	    /**
	     * Transaction codes must map to the same calls in Proxy and onTransact.
	     */
	    static final int TRANSACTION_setProgress = 1;
	    static final int TRANSACTION_showFinishMessage = 2;

	    public Stub()
	    {
	      attachInterface(this, "com.tormelin.bookread.text.SmartSplitChapterClient");
	    }

	    /**
	     * A null binder yields null, which the service's setClient stores as having no client.
	     */
	    public static SmartSplitChapterClient asInterface(IBinder obj)
	    {
	      if (obj == null)
	        return null;
	      IInterface iin = obj.queryLocalInterface("com.tormelin.bookread.text.SmartSplitChapterClient");
	      if ((iin != null) && (iin instanceof SmartSplitChapterClient))
	        return (SmartSplitChapterClient)iin;
	      return new SmartSplitChapterClient.Stub.Proxy(obj);
	    }

	    public IBinder asBinder()
	    {
	      return this;
	    }

	    /**
	     * Arguments are read in the order the Proxy wrote them; codes not handled here go to the
	     * Binder default.
	     */
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	      throws RemoteException
	    {
	      switch (code)
	      {
	      default:
	        return super.onTransact(code, data, reply, flags);
	      case IBinder.INTERFACE_TRANSACTION:
	        reply.writeString("com.tormelin.bookread.text.SmartSplitChapterClient");
	        return true;
	      case TRANSACTION_setProgress:
	        data.enforceInterface("com.tormelin.bookread.text.SmartSplitChapterClient");
	        int progress = data.readInt();
	        setProgress(progress);
	        reply.writeNoException();
	        return true;
	      case TRANSACTION_showFinishMessage:
	    	data.enforceInterface("com.tormelin.bookread.text.SmartSplitChapterClient");
	        int requestCode = data.readInt();
	        showFinishMessage(requestCode);
	        reply.writeNoException();
	        return true;
	      }
	    }

	    private static class Proxy
	      implements SmartSplitChapterClient
	    {
	      private IBinder mRemote;

	      Proxy(IBinder remote)
	      {
	        this.mRemote = remote;
	      }

	      public IBinder asBinder()
	      {
	        return this.mRemote;
	      }

	      public String getInterfaceDescriptor()
	      {
	        return "com.tormelin.bookread.text.SmartSplitChapterClient";
	      }

	      /**
	       * Flags 0 make the call synchronous, so the service thread waits until the client has
	       * handled it; both parcels are recycled even if transact throws.
	       */
	      public void setProgress(int progress) throws RemoteException
	      {
	        Parcel _data = Parcel.obtain();
	        Parcel _reply = Parcel.obtain();
	        try
	        {
	          _data.writeInterfaceToken("com.tormelin.bookread.text.SmartSplitChapterClient");
	          _data.writeInt(progress);
	          this.mRemote.transact(TRANSACTION_setProgress, _data, _reply, 0);
	          _reply.readException();
	        }
	        finally
	        {
	          _reply.recycle();
	          _data.recycle();
	        }
	      }
	      
	      public void showFinishMessage(int requestCode) throws RemoteException
	      {
	        Parcel _data = Parcel.obtain();
	        Parcel _reply = Parcel.obtain();
	        try
	        {
	          _data.writeInterfaceToken("com.tormelin.bookread.text.SmartSplitChapterClient");
	          _data.writeInt(requestCode);
	          this.mRemote.transact(TRANSACTION_showFinishMessage, _data, _reply, 0);
	          _reply.readException();
	        }
	        finally
	        {
	          _reply.recycle();
	          _data.recycle();
	        }
	      }
	    }
	  }

}
