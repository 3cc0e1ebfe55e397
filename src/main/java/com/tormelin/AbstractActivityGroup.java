package com.tormelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Screens of the library that show their pages inside a group. This build has no group: a page
 * opens as a screen of its own.
 */
public class AbstractActivityGroup {
	public static class ActivityGroupHelper {
		/** opens the screen of the class with the extras and intent flags */
		public static void showContentView(Activity activity, Class<?> cls, Bundle extras, int flags) {
			Intent intent = new Intent(activity, cls);
			if (extras != null) {
				intent.putExtras(extras);
			}
			intent.addFlags(flags);
			activity.startActivity(intent);
		}
	}
}
