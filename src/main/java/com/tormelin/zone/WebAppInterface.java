/*
 * Reads, stores and removes strings in the "chatsetting" shared preferences under caller-supplied
 * keys. Every access goes through ApplicationInit.baseContext, not the context given to the
 * constructor. Null or empty keys are ignored, and exceptions are printed rather than thrown.
 */
package com.tormelin.zone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.ApplicationInit;

@SuppressLint("DefaultLocale") 
public class WebAppInterface {
	 
    Context mContext;
    WebView mWebView;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c) {
        mContext = c;
    }
    public WebAppInterface(Context c,WebView webView)
    {
    	mContext=c;
    	mWebView=webView;
    }
    /**
     * Returns true in every case, even when the key is empty or the write throws.
     */
    public boolean storedata(String key,String value,String String_id)
    {
    	//例：StoreData("MaxCommentId","889",MainID);   key="MaxCommentId" value="889"
    	try {
    		if (!TextUtils.isEmpty(key))
    		{
		     // Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
		     SharedPreferences preferences = ApplicationInit.baseContext.getSharedPreferences("chatsetting", 0);
		     // commit writes to storage synchronously on the calling thread before returning.
		     preferences.edit().putString(key, value).commit();
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	return true;
    }
    
    public boolean removedata(String key) {
    	//例：RemoveData("MaxCommentId")
    	try {
    		if (!TextUtils.isEmpty(key))
    		{
    		     SharedPreferences preferences = ApplicationInit.baseContext.getSharedPreferences("chatsetting", 0);
    		     preferences.edit().remove(key).commit();
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	return true;
    }
    
    /**
     * Returns "" when no MaxCommentId is stored; unlike the instance methods it is static and does
     * not catch exceptions.
     */
    public static String getMaxCommentId()
    {
    	SharedPreferences preferences = ApplicationInit.baseContext.getSharedPreferences("chatsetting", 0);
    	return preferences.getString("MaxCommentId", "");
    }
    
    public String getdata(String key)
    {
    	//例：String x=getdata("MaxCommentId")
    	String result="";
    	try {
    		if (!TextUtils.isEmpty(key))
    		{
		    	 SharedPreferences preferences = ApplicationInit.baseContext.getSharedPreferences("chatsetting", 0);
		    	 result=preferences.getString(key, "");
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	return result;
    }
    
    /**
     * 释放资源
     */
    public void release() {
    	// Clears both references; the storage methods keep working afterwards because they use the
    	// application context.
    	if (mContext != null)
    	{
    		mContext = null;
    	}
    	if (mWebView != null)
    	{
    		mWebView = null;
    	}
    }

}
