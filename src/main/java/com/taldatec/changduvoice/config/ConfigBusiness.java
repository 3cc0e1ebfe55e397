/*
 * Fetches the pay configuration version from the server, then asks the pay bridge for a dynamic
 * key with that version and parses the returned configuration XML. getConfig sends a
 * ConfigRequest, and each branch of its callback ends in refreshConfig: a successful response, an
 * empty response, a blank version or an error. PayConst.VER changes only when the server sent a
 * non-empty version; otherwise the version already held there is reused. refreshConfig registers
 * the shared static listener on the login response handler before it issues the key request. The
 * reply then reaches mOnGetDynamicKeyListener, which parses the XML or shows a toast.
 */
package com.taldatec.changduvoice.config;

import android.content.Context;
import android.text.TextUtils;

import com.solrovia.commonlib.CommonLib;
import com.taldatec.bridge.changdupay.protocol.LoginRequestManager;
import com.taldatec.bridge.changdupay.protocol.LoginResponseManager;
import com.taldatec.bridge.changdupay.protocol.base.PayConst;
import com.taldatec.bridge.changdupay.protocol.base.ResponseHandler;
import com.taldatec.bridge.changdupay.util.ContextUtil;
import com.taldatec.bridge.changdupay.util.MResource;
import com.taldatec.bridge.changdupay.util.PayConfigReader;
import com.tormelin.common.ToastHelper;
import com.taldatec.bridge.changdupay.util.Utils;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

public class ConfigBusiness {

    public static void getConfig(){
        new ConfigRequest().request(new DefaultHttpListener<ResponseObjects.ConfigResponseObject>() {

            @Override
            public void onResponse(ResponseObjects.ConfigResponseObject response) {
                if (!ResponseObjectUtil.isEmpty(response)){
                    // Only the first bean of the response list is read.
                    ConfigBean bean = response.getResponseObject().get(0);
                    if (bean != null && !TextUtils.isEmpty(bean.getPayConfigVersion())){
                        // Overwrites the global version, so later refreshConfig calls that pass
                        // PayConst.VER use the server value too.
                        PayConst.VER = bean.getPayConfigVersion();
                        refreshConfig(PayConst.VER);
                    }else {
                        // Falls back to whatever version PayConst.VER already holds.
                        refreshConfig(PayConst.VER);
                    }
                }else {
                    refreshConfig(PayConst.VER);
                }
            }

            @Override
            public void onError(ResponseThrowable error) {
                refreshConfig(PayConst.VER);
            }
        });

    }

    public static void refreshConfig(String version){
        // The listener is set before the request so the dynamic-key reply has a receiver. It is
        // one static object, so repeated calls re-register the same instance.
        LoginResponseManager.getInstance().getResponseHandler().setOnGetDynamicKeyListener(mOnGetDynamicKeyListener);
        LoginRequestManager.getInstance().requestGetDynamicKey(CommonLib.mCtx, PayConst.MERCHANTID,version);
    }

    /**
     * Receives the dynamic-key reply. A non-null value must be the configuration XML as a String.
     */
    public static ResponseHandler.OnGetDynamicKeyListener mOnGetDynamicKeyListener = new ResponseHandler.OnGetDynamicKeyListener() {
        @Override
        public void onGetDynamicKey(Object value) {
            // Sets the bridge context from CommonLib.mCtx and reads it back, giving the toasts
            // below a context to resolve their string resources.
            ContextUtil.setContext(CommonLib.mCtx);
            Context context = ContextUtil.getContext();
            // With no reply and no configuration file on disk there is nothing to parse, so a
            // connection-failure toast is shown and parsing is skipped.
            if (!Utils.isConfigFileExist() && value == null) {
                ToastHelper.shortToastText(context.getString(MResource.getIdByName(context, "string", "ipay_connect_to_server_failed")));
                return;
            }

            // A reply of any type other than String counts as a connection failure.
            if (value != null && !(value instanceof String)) {
                ToastHelper.shortToastText(context.getString(MResource.getIdByName(context, "string", "ipay_connect_to_server_failed")));
                return;
            }
            // Reached with a null value only when a configuration file exists; an empty string is
            // then passed to the parser.
            String xml = "";
            if (value != null && value instanceof String) {
                xml = (String) value;
            }
            try {
                boolean success = PayConfigReader.getInstance().parseConfigXml(xml);
                // A false result shows the init-failed toast. An exception thrown while parsing
                // shows the connection-failure toast instead.
                if (!success) {
                    ToastHelper.shortToastText(context.getString(MResource.getIdByName(context, "string", "ipay_app_init_failed")));
                }
            } catch (Exception e) {
                ToastHelper.shortToastText(context.getString(MResource.getIdByName(context, "string", "ipay_connect_to_server_failed")));
            }
        }
    };
}
