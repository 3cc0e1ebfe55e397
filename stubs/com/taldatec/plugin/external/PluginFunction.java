// A plain stand-in for the ad plugin's host-function types.
package com.taldatec.plugin.external;

public class PluginFunction {
    public interface OnDownloadListerer {
        void onSucess();
    }
}
