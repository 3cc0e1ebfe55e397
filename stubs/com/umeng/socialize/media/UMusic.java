// A plain stand-in for the Umeng share SDK's audio link.
package com.umeng.socialize.media;

public class UMusic extends BaseMediaObject {
    private String mTargetUrl;

    public UMusic(String url) {
        super(url);
    }

    public void setmTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }
}
