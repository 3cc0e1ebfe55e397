// A plain stand-in for the ad plugin's host functions, which the app implements.
package com.taldatec.plugin.external;

import android.content.Context;
import android.widget.ImageView;

public interface IFunction {
    void asynLoadImage(ImageView imageView, String url);

    void onEvent(Context context, int adSource, int action, String resource, int columnId, int isChannelType, int contentId);

    void checkVersion();

    boolean getNightMode();

    void downLoadFile(String url, String fileName, PluginFunction.OnDownloadListerer listerer);
}
