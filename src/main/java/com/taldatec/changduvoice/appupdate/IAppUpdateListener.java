/*
 * Callback that receives an AppUpdateInfo and the Context to act on.
 */
package com.taldatec.changduvoice.appupdate;

import android.content.Context;

public interface IAppUpdateListener {
	void doResponse(Context context, AppUpdateInfo item);
}
