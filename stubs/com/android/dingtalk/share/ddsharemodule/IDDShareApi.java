// A plain stand-in for the DingTalk share SDK's API.
package com.android.dingtalk.share.ddsharemodule;

public interface IDDShareApi {
    boolean isDDAppInstalled();

    boolean isDDSupportAPI();
}
