/*
 * Binder interface the client uses to drive the split service: register itself for progress, start
 * a split, stop it, or exit the service. Stub, which the service extends, unpacks each transaction
 * in onTransact and calls the matching method. Proxy, on the client side, packs the interface
 * token and any argument and sends the call. asInterface picks between the local stub and a Proxy,
 * so in-process callers skip marshalling. Progress sent while no client is set reaches no one,
 * apart from the last value that setClient replays.
 */
package com.tormelin.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SmartSplitChapterService extends IInterface {

	  public void setClient(SmartSplitChapterClient client) throws RemoteException;
	   
	  public void startIdentify() throws RemoteException;
	  
	  public void stopSplitChapter() throws RemoteException;
	    
	  public void exitSplitChapter() throws RemoteException;
	  
	  public static abstract class Stub extends Binder implements SmartSplitChapterService
	  {
	    /**
	     * Descriptor written by every Proxy call and checked by enforceInterface; the literal is
	     * repeated in each place, so a rename must change every copy.
	     */
	    private static final String DESCRIPTOR = "com.tormelin.bookread.text.SmartSplitChapterService";
	    /**
	     * Codes 1 to 4 identify the calls; Proxy and onTransact must keep the same mapping.
	     */
	    static final int TRANSACTION_setClient = 1;
	    static final int TRANSACTION_startIdentify = 2;
	    static final int TRANSACTION_stopSplitChapter = 3;
	    static final int TRANSACTION_exitSplitChapter = 4;

	    public Stub()
	    {
	      attachInterface(this, "com.tormelin.bookread.text.SmartSplitChapterService");
	    }

	    /**
	     * Returns the stub itself when called in the service's process, otherwise a Proxy that
	     * marshals each call.
	     */
	    public static SmartSplitChapterService asInterface(IBinder obj)
	    {
	      if (obj == null)
	        return null;
	      IInterface iin = obj.queryLocalInterface("com.tormelin.bookread.text.SmartSplitChapterService");
	      if ((iin != null) && (iin instanceof SmartSplitChapterService))
	        return (SmartSplitChapterService)iin;
	      return new SmartSplitChapterService.Stub.Proxy(obj);
	    }

	    public IBinder asBinder()
	    {
	      return this;
	    }

	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	      throws RemoteException
	    {
	      switch (code)
	      {
	      default:
	        return super.onTransact(code, data, reply, flags);
	      case IBinder.INTERFACE_TRANSACTION:
	        reply.writeString("com.tormelin.bookread.text.SmartSplitChapterService");
	        return true;
	      // The client arrives as a strong binder and is wrapped back into a
	      // SmartSplitChapterClient; a null binder gives a null client, which detaches the current
	      // one.
	      case TRANSACTION_setClient:
	        data.enforceInterface("com.tormelin.bookread.text.SmartSplitChapterService");
	        SmartSplitChapterClient client = SmartSplitChapterClient.Stub.asInterface(data.readStrongBinder());
	        setClient(client);
	        reply.writeNoException();
	        return true;
	      // The remaining calls carry no arguments, only the interface token.
	      case TRANSACTION_startIdentify:
	        data.enforceInterface("com.tormelin.bookread.text.SmartSplitChapterService");
	        startIdentify();
	        reply.writeNoException();
	        return true;
	      case TRANSACTION_stopSplitChapter:  
	    	data.enforceInterface("com.tormelin.bookread.text.SmartSplitChapterService");
		    stopSplitChapter();
		    reply.writeNoException();
		    return true;
	      case TRANSACTION_exitSplitChapter:  
	    	data.enforceInterface("com.tormelin.bookread.text.SmartSplitChapterService");
		    exitSplitChapter();
		    reply.writeNoException();
		    return true;  
	      }
	    }

	    private static class Proxy
	      implements SmartSplitChapterService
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
	        return "com.tormelin.bookread.text.SmartSplitChapterService";
	      }

	      public void setClient(SmartSplitChapterClient client) throws RemoteException
	      {
	        Parcel _data = Parcel.obtain();
	        Parcel _reply = Parcel.obtain();
	        try
	        {
	          _data.writeInterfaceToken("com.tormelin.bookread.text.SmartSplitChapterService");
	          // Sends the client's binder, or null to detach the client.
	          _data.writeStrongBinder(client != null ? client.asBinder() : null);
	          this.mRemote.transact(TRANSACTION_setClient, _data, _reply, 0);
	          _reply.readException();
	        }
	        finally
	        {
	          _reply.recycle();
	          _data.recycle();
	        }
	      }
	     
	      /**
	       * Every call uses flags 0, so the caller blocks until the service method returns;
	       * startIdentify returns once the worker thread has started, not when splitting ends.
	       */
	      public void startIdentify() throws RemoteException
	      {
	        Parcel _data = Parcel.obtain();
	        Parcel _reply = Parcel.obtain();
	        try
	        {
	          _data.writeInterfaceToken("com.tormelin.bookread.text.SmartSplitChapterService");
	          this.mRemote.transact(TRANSACTION_startIdentify, _data, _reply, 0);
	          _reply.readException();
	        }
	        finally
	        {
	          _reply.recycle();
	          _data.recycle();
	        }
	      }
	      
	      public void stopSplitChapter() throws RemoteException
	      {
	        Parcel _data = Parcel.obtain();
	        Parcel _reply = Parcel.obtain();
	        try
	        {
	          _data.writeInterfaceToken("com.tormelin.bookread.text.SmartSplitChapterService");
	          this.mRemote.transact(TRANSACTION_stopSplitChapter, _data, _reply, 0);
	          _reply.readException();
	        }
	        finally
	        {
	          _reply.recycle();
	          _data.recycle();
	        }
	      }
	        
	      public void exitSplitChapter() throws RemoteException
	      {
	        Parcel _data = Parcel.obtain();
	        Parcel _reply = Parcel.obtain();
	        try
	        {
	          _data.writeInterfaceToken("com.tormelin.bookread.text.SmartSplitChapterService");
	          this.mRemote.transact(TRANSACTION_exitSplitChapter, _data, _reply, 0);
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
