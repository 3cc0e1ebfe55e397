/*
 * Host-side callbacks that the ad plugin calls through IFunction: loading images into views,
 * reporting ad events, checking for a newer plugin and downloading files. checkVersion sends a
 * PluginRequesor. On success it passes the first config entry to AdBranchUtil, first as base
 * config and then as the new plugin URL and version. Night mode is always reported off.
 */
package com.taldatec.changduvoice.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solrovia.analytics.MoboAnalyticsEvent;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.requestor.AbstractRequestor;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.SystemVal;
import com.taldatec.net.core.download.DownloadCallBackBinder;
import com.taldatec.net.core.download.DownloadManager;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DownloadListener;
import com.taldatec.plugin.external.IFunction;
import com.taldatec.plugin.external.PluginFunction;

import java.util.List;

public class CustomPluginFunction implements IFunction {
    /**
     * Context given at construction, used for image loading and the version request; onEvent uses
     * its own context argument instead.
     */
    Context mContext;

    public CustomPluginFunction(Context context){
        this.mContext=context;
    }

    @Override
    public void asynLoadImage(final ImageView imageView, String url) {
        GlideImageLoader.getInstance().loadImage(mContext,url, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // A null bitmap leaves the view's current image untouched.
                if (resource != null) {
                    imageView.setImageBitmap(resource);
                }
            }
        });
    }

    @Override
    public void onEvent(Context context, int adSource, int action, String resource, int columnId, int isChannelType, int contentId) {
        // adSource is reported as the event id string, e.g. 7 becomes "7". It also fills several
        // id slots of the ad event, with zeros in the other numeric slots.
        UmengEvent.onEvent(context,adSource+"");

        MoboAnalyticsEvent.onAdEvent(context, adSource, adSource+"", 0,
                adSource, String.valueOf(adSource), 0,
                SystemVal.cuid, null, action, resource, columnId, isChannelType, contentId);
    }

    @Override
    public void checkVersion() {
        PluginRequesor pluginRequesor = new PluginRequesor(mContext);
        pluginRequesor.request(new AbstractRequestor.OnRequestListener() {
            @Override
            public void onSuccess(AbstractRequestor requestor, String result) {
                // Only a PluginRequesor carries the parsed config, so other requestor types are
                // ignored.
                if (requestor instanceof PluginRequesor){
                    PluginConfigResponse pluginConfig = ((PluginRequesor) requestor).getPluginConfig();
                    if (pluginConfig != null){
                        List<PluginConfigResponse.PluginConfigBean> plugin = pluginConfig.getPluginConfig();
                        if (plugin != null && plugin.size()>0){
                            // Only the first config entry is applied; any further entries are
                            // ignored.
                            PluginConfigResponse.PluginConfigBean pluginConfigBean = plugin.get(0);
                            if (pluginConfigBean != null){

                                // Base config is set before the new plugin URL and version are
                                // handed over.
                                AdBranchUtil.setBaseConfig(pluginConfigBean.getGdtAppId(),pluginConfigBean.getPluginPackageName());
                                AdBranchUtil.setNewPluginConfig(pluginConfigBean.getPluginUrl(),pluginConfigBean.getPluginVersion());
                            }
                        }
                    }
                }
            }

            // On failure nothing is changed, so the current plugin configuration stays in effect.
            @Override
            public void onFailed(AbstractRequestor requestor, int key, String error) {

            }
        });
    }

    @Override
    public boolean getNightMode() {
        return false;
    }

    @Override
    public void downLoadFile(String url, String fileName, final PluginFunction.OnDownloadListerer listener) {
        // The download starts whether or not a listener can be attached.
        DownloadManager.getInstance().startDownload(url,fileName);
        // Without CommonLib.callBack no listener is registered, so the plugin's onSucess is never
        // called for this download.
        if(CommonLib.callBack != null){
            DownloadCallBackBinder.addDownloadListener(url,CustomPluginFunction.class.getName(),CommonLib.callBack.getMainActivityClass(),new DownloadListener() {
                @Override
                public void onError(ResponseThrowable e) {
                    Log.i("PLUGIN_LOG", "onError:"+Log.getStackTraceString(e));
                }

                @Override
                public void onProgressChange(double progress) {

                }

                @Override
                public void onSuccess(String filePath) {
                    // Only success is passed on to the plugin; errors are logged and progress
                    // updates are dropped.
                    listener.onSucess();
                }
            });
        }
    }
}
