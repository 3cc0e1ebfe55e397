/*
 * Holds one process-wide image loader. init creates it once from a Context and ignores later
 * calls, createDrawablePullover returns it or throws if init has not run yet, and destroyCache
 * clears its memory cache when it exists.
 */
package com.tormelin.common.data;

import android.content.Context;

public class DrawablePulloverFactory {
	/**设置图片管理类 */
	private static IDrawablePullover uilDrawable;
	
	public static IDrawablePullover createDrawablePullover(){
		if(uilDrawable==null){
			throw new RuntimeException("you need instance drawable lib in application");
		}
		return uilDrawable;
	}

	public static void init(Context context) {
		if(uilDrawable==null){
			uilDrawable = new UILDrawable(context);
		}
	}

	public static void destroyCache() {
		if(uilDrawable!=null){
			uilDrawable.clearMemoryCache();
		}
	}
}
