package com.solrovia.commonlib.business;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.R;

public class Toolbox {

    /**
     * Opens this app's store page. If no app handles market: URIs, startActivity throws and a
     * short toast is shown instead.
     */
    public static void jumpToMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + CommonLib.mCtx.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CommonLib.mCtx.startActivity(intent);
        } catch (Exception e) {
            String str = CommonLib.mCtx.getString(R.string.third_app_nosoft);
            Toast.makeText(CommonLib.mCtx.getApplicationContext(), str, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
