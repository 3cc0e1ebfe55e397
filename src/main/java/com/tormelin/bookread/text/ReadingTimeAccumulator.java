/*
 * Measures foreground reading time in milliseconds and stores the running total in private
 * SharedPreferences. A host calls onResume and onPause around each session to add the session
 * length, and submit later sends the total in whole seconds. A successful upload subtracts the
 * sent amount, so time added during the upload is kept.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.tormelin.ApplicationInit;
import com.tormelin.common.data.DataPullover;
import com.tormelin.common.data.OnPullDataListener;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

public class ReadingTimeAccumulator {
	
	long resumeTime;
	
	public void onResume() {
		resumeTime = SystemClock.elapsedRealtime();
	}

	public void onPause() {
		// resumeTime starts at 0, so a pause with no earlier onResume adds nothing. It is never
		// reset, so every onPause measures from the last onResume.
		if (0 >= resumeTime)
			return;
		
		long total = SystemClock.elapsedRealtime() - resumeTime;
		// Sessions longer than 12 hours, or with no measured time, are dropped instead of added.
		if (0 < total && total <= MAX_READ_TIME) {
			SharedPreferences mSharedPreferences = getSharedPreferences(ApplicationInit.baseContext);
			long readTime = mSharedPreferences.getLong(KEY_READTIME, 0);
			mSharedPreferences.edit()
							  .putLong(KEY_READTIME, Math.max(readTime, 0) + total)
							  .commit();
		}
	}

    private static final String YYYY_MM_DD = "yyyy_MM_dd";
    private static final String KEY_DIVIDER = ",";
    public static final String KEY_READTIME = "KEY_READTIME";
    public static final String ReadingTimeShareReference = "ReadingTimeShareReference";
    /** 最长累加多少时间 */
    public static final long MAX_ACCUMULATETIME = 36 * 60 * 60;
    
    public static final int ACTION = 50043;
    /**
     * 12 hours in milliseconds, which is 43,200,000.
     */
    public static final long MAX_READ_TIME = 12 * 60 * 60 * 1000;
    /**
     * Static guard that allows only one upload at a time. It is cleared in both callbacks.
     */
    private static boolean uploading;

    /** 提交 */
    public static final void submit(DataPullover dataPullover) {
    	// Integer division drops sub-second time. For example, 90,500 ms sends 90, and the 500 ms
    	// is lost when a successful upload removes the sent time from storage.
    	final long sentTime = getReadTime();
    	long deltaTime = sentTime / 1000;
    	if (0 < deltaTime && deltaTime <= MAX_ACCUMULATETIME) {
        	if (uploading)
        		return;
        	
        	uploading = true;
        	OnPullDataListener<ProtocolData.BaseResponse> onPullDataListener = new OnPullDataListener<ProtocolData.BaseResponse>() {
				
				@Override
				public void onPulled(int p, ProtocolData.BaseResponse data, DataPullover.PullFlag flag) {
					// Only resultState 10000 removes the sent time from storage. Other results keep
					// it for the next submit.
					if (10000 == data.resultState) {
						SharedPreferences sp = getSharedPreferences(ApplicationInit.baseContext);
						// Subtracts only what was sent. For example, if the stored total grew from
						// 90,500 to 120,000 during the upload, 29,500 remains.
						long remaining = Math.max(sp.getLong(KEY_READTIME, 0), 0) - sentTime;
						sp.edit()
						  .putLong(KEY_READTIME, Math.max(remaining, 0))
						  .commit();
					}
					uploading = false;
				}
				
				@Override
				public void onError(int p, int errCode, DataPullover.PullFlag flag) {
					uploading = false;
				}						
			};
			NetWriter netWriter = new NetWriter();
			netWriter.append("Time", deltaTime);
			String url = netWriter.url(ACTION);
			// The URL is built with action 50043, while the pull is issued under protocol id 7001.
			dataPullover.pullNdData(DataPullover.Protocol.ACT, 7001, url,
									ProtocolData.BaseResponse.class, null, null, onPullDataListener,
									true);
		} else {
			// An over-limit total is discarded. For example, 200,000,000 ms gives 200,000 seconds,
			// which is above 129,600, so storage is cleared. A total under one second is left to
			// accumulate.
			if (0 != deltaTime)
				clearReadTime();
		}
    }
    
    public static long getReadTime() {
    	long total = 0;
		SharedPreferences mSharedPreferences = getSharedPreferences(ApplicationInit.baseContext);
		long readTime = mSharedPreferences.getLong(KEY_READTIME, 0);
		// A negative stored value counts as 0.
		total += Math.max(readTime, 0);

		return total;
    }
    
    public static void clearReadTime() {
    	// Clears the whole preferences file, not only KEY_READTIME.
    	getSharedPreferences(ApplicationInit.baseContext).edit()
														 .clear()
														 .commit();
    }
    
    private static SharedPreferences getSharedPreferences(Context context) {
    	return context.getSharedPreferences(ReadingTimeShareReference,
				   							Context.MODE_PRIVATE);    	
    }
}
