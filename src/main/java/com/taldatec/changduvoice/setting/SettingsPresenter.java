/*
 * Stores the no-Wi-Fi playback flag in preferences under a key suffixed with the user id, so each
 * user keeps a separate value, e.g. user 42 uses "KEY_NO_WIFI_CONTROL42"; an unset key reads
 * false.
 */
package com.taldatec.changduvoice.setting;

import android.content.Context;

import com.solrovia.commonlib.utils.PreferenceUtil;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;

public class SettingsPresenter {

    public static void setNoWifiControl(Context context, boolean value) {
        PreferenceUtil.putBoolean(context, "KEY_NO_WIFI_CONTROL" + getUserId(), value);
    }

    public static boolean getNoWifiControl(Context context) {
        return PreferenceUtil.getBoolean(context, "KEY_NO_WIFI_CONTROL" + getUserId(), false);
    }

    public static int getUserId() {
        UserData userData = DbBusiness.getInstance().getUserData();
        if (userData != null) {
            return userData.getUserId();
        }
        // Without stored user data the id is 0, so all such cases share one key.
        return 0;
    }
}
