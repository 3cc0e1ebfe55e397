/*
 * Runs a repeating timer that calls the registered client's updateSystemLightValue about once a
 * minute while isRun is set. Binding or rebinding starts the loop and returns the ModeService
 * stub. The client then registers its callback with setClient and can end the loop with stopRun.
 */
package com.tormelin.setting.settingservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Bound service that periodically asks its client to update the system light value.
 */
public class ModeSetService extends Service {

	public static final int DAYNIGHTMODE = 0;
	public static final int LOWBATTERYMODE = 1;
	
	private ModeClient client = null;
	private ActivityManager am = null;
	/**
	 * Volatile because stub methods run on Binder threads while TimerHandler reads the flag on the
	 * handler's thread.
	 */
	private volatile boolean isRun = false;
	private int batteryRemain = 0;
	

	ModeService.Stub stub = new ModeService.Stub() {

		@Override
		public void setClient(ModeClient client) throws RemoteException {
			ModeSetService.this.client = client;
		}

		@Override
		public void stopRun() throws RemoteException
		{
			isRun = false;
		}
	};
	
	private Handler timeHandler = new TimerHandler(this);

	@Override
	public void onDestroy() {
		Log.i("ModeSetService", "destroy");
		isRun = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("ModeSetService", "start");
		if(am == null)
			am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		
		if(!isRun)
		{
			isRun = true;
			// Clearing pending ticks first keeps a single chain of messages running; the first
			// tick fires after half a second.
			timeHandler.removeMessages(TimerHandler.CALLSYSTEMLIGHTCHANGE);
			timeHandler.sendEmptyMessageDelayed(TimerHandler.CALLSYSTEMLIGHTCHANGE, 500);
		}
		
		return stub;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i("rebind", "rebind");
		if(!isRun)
		{
			isRun = true;
			timeHandler.removeMessages(TimerHandler.CALLSYSTEMLIGHTCHANGE);
			timeHandler.sendEmptyMessageDelayed(TimerHandler.CALLSYSTEMLIGHTCHANGE, 500);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("onUnbind", "onUnbind");
		

		// Returning true makes later binds arrive through onRebind, which restarts the loop if it
		// stopped.
		return true;
	}

	private static class TimerHandler extends Handler
	{
		public static final int CALLSYSTEMLIGHTCHANGE = 0;
		/**
		 * Held weakly so a queued message does not keep the service alive; a tick that finds the
		 * service collected is dropped.
		 */
		private WeakReference<ModeSetService> ref = null;
		public TimerHandler(ModeSetService service) 
		{
			ref = new WeakReference<ModeSetService>(service);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ModeSetService service = ref.get();
			if(service != null)
			{
				try {
					Log.i("ModeService", "updateSL");
					// When isRun is false, no next tick is scheduled, which ends the loop. A
					// RemoteException also schedules nothing.
					if(service.isRun)
					{
						if(service.client == null)
						{
							Log.i("ModeService", "client is null");
							// The message code 0 equals CALLSYSTEMLIGHTCHANGE, so removeMessages
							// can still clear these retries. Until a client registers, the handler
							// polls every three seconds.
							sendEmptyMessageDelayed(0, 3 * 1000);
							return;
						}
						service.client.updateSystemLightValue();
						sendEmptyMessageDelayed(0, 60 * 1000);	
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

}
