// A plain stand-in for the DingTalk share SDK (not rebuilt): it finds whether the DingTalk app is
// installed, and offers no share API of its own.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Context;
import android.content.pm.PackageManager;

public class DDShareApiFactory {
    private static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";

    public static IDDShareApi createDDShareApi(final Context context, String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean isDDAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(DINGTALK_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isDDSupportAPI() {
                return false;
            }
        };
    }
}
