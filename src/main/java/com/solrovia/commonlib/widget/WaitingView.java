/*
 * Shows a small animated wait box as a window of its own through the context's WindowManager, and
 * removes it again. showWaitView inflates the box once and adds it as a 120 by 120 application
 * window, sized through ScreenUtil.dip2px, unless the Activity is finishing. It then sets
 * isLoading. cancelWaiting removes the window, drops the view so the next show inflates a new one,
 * and clears the flag. Both methods lock on the WindowManager, and isLoading stops a second show
 * from adding the same view twice.
 */
package com.solrovia.commonlib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solrovia.commonlib.R;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.ScreenUtil;

public class WaitingView {

    /**
     * True from a successful addView until cancelWaiting runs; isWaiting reports it.
     */
    private boolean isLoading;
    private Context mContext;
    private View waitView;
    private WindowManager windowManager;
    private ImageView ivLoading;
    String loadingUrl ="file:///android_asset/loading.gif";
    public WaitingView(Context context) {
        this.mContext = context;
        isLoading = false;
        windowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);

    }

    /**
     * 在Activity中调用
     */
    public void showWaitView() {


        try {
            if (windowManager == null) {
                return;
            }
            synchronized (windowManager) {
                // If the box is already shown, a repeat call does nothing rather than adding the
                // view again.
                if (isLoading) {
                    return;
                }
                if (null == mContext || null == windowManager)
                    return;

                LayoutInflater inflater = LayoutInflater.from(mContext);
                // The view is reused only if a previous removal failed or the window was never
                // added. Otherwise cancelWaiting has already cleared it.
                if (waitView == null) {
                    waitView = inflater.inflate(
                            R.layout.layout_loading_web, null);
                    ivLoading = (ImageView) waitView.findViewById(R.id.iv_loading);
                    waitView.findViewById(R.id.loading_layout).setBackgroundResource(R.drawable.newdetail_loading_shape);
                }
                GlideImageLoader.getInstance().loadImage(mContext,ivLoading,loadingUrl,true);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        ScreenUtil.dip2px(120.0F),
                        ScreenUtil.dip2px(120.0F),
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        PixelFormat.TRANSLUCENT);

                // The cast requires an Activity context. A failed cast or an addView error is
                // caught below and printed, which leaves isLoading false.
                if(!((Activity) mContext).isFinishing()) {
                    windowManager.addView(waitView, lp);
                    isLoading = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void cancelWaiting() {

        try {
            if (windowManager == null) {
                return;
            }
            synchronized (windowManager) {
                if (waitView != null) {
                    if (windowManager != null) {
                        try {
                            windowManager.removeView(waitView);
                        } catch (Exception e) {
                            e.printStackTrace();
                            isLoading = false;
                            return;
                        }

                        waitView = null;
                    }
                }
                // Also reached when nothing was shown; in that case the call just clears the flag.
                isLoading = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isWaiting() {
        return isLoading;
    }

}
