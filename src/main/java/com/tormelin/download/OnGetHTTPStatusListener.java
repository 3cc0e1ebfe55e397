/*
 * Forwards HTTP status callbacks to subclasses, first syncing cookies for the stored URL whenever
 * the status is 2xx. The handler is final, so subclasses cannot skip that step.
 */
package com.tormelin.download;

import android.content.Context;

import com.nd.net.netengine.MessageHandler;

public abstract class OnGetHTTPStatusListener implements MessageHandler.OnHTTPStatusListener{

	private Context mContext;
	private String mUrl;
	
	public OnGetHTTPStatusListener(Context context,String url){
		mContext = context;
		mUrl = url;
	}
	
	@Override
	public final void onHTTPStatus(int cmd, int iStatus) {
		// 200 and 299 sync cookies; 302 and 404 go straight to the subclass.
		if(iStatus>=200 && iStatus<300){
			DownloadFactory.syncCookie(mContext, mUrl, cmd);
		}
		onGetHttpStatus(cmd, iStatus);
	}
	
	/**
	 * 获取到http状态码
	 * @param cmd
	 * @param iStatus
	 */
	public abstract void onGetHttpStatus(int cmd, int iStatus);

}
