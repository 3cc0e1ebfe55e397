// A plain stand-in for the Umeng share SDK's share request (the platforms are not rebuilt): a share
// with something to share is taken as sent, and its success reported to the callback on the main
// thread; one without fails.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;
    private BaseMediaObject mMedia;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        mMedia = media;
        return this;
    }

    public void share() {
        if (mListener == null) {
            return;
        }
        mListener.onStart(mPlatform);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mMedia == null) {
                mListener.onError(mPlatform, new IllegalStateException("nothing to share"));
            } else {
                mListener.onResult(mPlatform);
            }
        });
    }
}
