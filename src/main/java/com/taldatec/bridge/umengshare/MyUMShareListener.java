/*
 * Receives the UMeng social SDK's share lifecycle callbacks, shows a spinner dialog while a share
 * runs and forwards the outcome to an optional UmengShareInterface. onStart creates the dialog;
 * onResult, onError and onCancel each notify the delegate first and then close the dialog through
 * dialogDismiss. Only onResult does more: it logs one analytics event for each of six recognised
 * platforms.
 */
package com.taldatec.bridge.umengshare;

import android.content.Context;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 名称: 分享实现回调类 <br>
 * 描述: 分享实现回调监听 <br>
 */
public class MyUMShareListener implements UMShareListener {
    /**
     * Optional delegate; every callback checks it for null, so a listener can be built without
     * one.
     */
    private UmengShareInterface umengShareInterface;
    /**
     * Stays null until the first onStart, which dialogDismiss tolerates.
     */
    private SelfProgressDialog cDialog;
    private Context mContext;

    public MyUMShareListener(Context mContext, UmengShareInterface umengShareInterface) {
        this.mContext = mContext;
        this.umengShareInterface = umengShareInterface;
    }

    @Override
    public void onStart(SHARE_MEDIA shareMedia) {
        // A new dialog is built on every start rather than reused, and the field then points at
        // the newest one.
        cDialog = new SelfProgressDialog(mContext);
        cDialog.setIndeterminate(true);
        cDialog.show();
    }

    @Override
    public void onResult(SHARE_MEDIA shareMedia) {
        if (umengShareInterface != null) {
            umengShareInterface.onSuccess();
        }
        dialogDismiss();

        // Only successes are tracked per platform; a medium not matched by any branch sends no
        // event.
        if (shareMedia == SHARE_MEDIA.WEIXIN) {
            UmengEvent.onEvent(mContext, ActionEvent.SHARE_WEIXIN_SUCCESS);
        } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {
            UmengEvent.onEvent(mContext, ActionEvent.SHARE_CIRCLE_SUCCESS);
        } else if (shareMedia == SHARE_MEDIA.SINA) {
            UmengEvent.onEvent(mContext, ActionEvent.SHARE_WEIBO_SUCCESS);
        } else if (shareMedia == SHARE_MEDIA.QQ) {
            UmengEvent.onEvent(mContext, ActionEvent.SHARE_QQ_SUCCESS);
        } else if (shareMedia == SHARE_MEDIA.QZONE) {
            UmengEvent.onEvent(mContext, ActionEvent.SHARE_QQ_ZONE_SUCCESS);
        } else if (shareMedia == SHARE_MEDIA.DINGTALK) {
            UmengEvent.onEvent(mContext, ActionEvent.SHARE_DINGDING_SUCCESS);
        }
    }

    @Override
    public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
        if (umengShareInterface != null) {
            umengShareInterface.onError();
        }
        dialogDismiss();
        if (shareMedia == SHARE_MEDIA.WEIXIN) {

        } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {

        } else if (shareMedia == SHARE_MEDIA.SINA) {

        } else if (shareMedia == SHARE_MEDIA.QQ) {

        } else if (shareMedia == SHARE_MEDIA.QZONE) {

        }
    }

    @Override
    public void onCancel(SHARE_MEDIA shareMedia) {
        if (umengShareInterface != null) {
            umengShareInterface.onCancel();
        }
        dialogDismiss();
        if (shareMedia == SHARE_MEDIA.WEIXIN) {

        } else if (shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE) {

        } else if (shareMedia == SHARE_MEDIA.SINA) {

        } else if (shareMedia == SHARE_MEDIA.QQ) {

        } else if (shareMedia == SHARE_MEDIA.QZONE) {

        }
    }

    /**
     * Public so callers can close the spinner themselves; it does nothing if onStart has not yet
     * created a dialog.
     */
    public void dialogDismiss() {
        if (cDialog != null) {
            cDialog.dismiss();
        }
    }
}
