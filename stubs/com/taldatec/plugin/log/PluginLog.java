// A plain stand-in for the ad plugin's log.
package com.taldatec.plugin.log;

import android.util.Log;

public class PluginLog {
    public static void log(String text) {
        Log.i("PLUGIN_LOG", text);
    }
}
