/*
 * Encrypted POST request that asks the server for a newer ad-plugin configuration. The body is a
 * JSON object holding the local version and the app version, encrypted by NativeCipher.safeA. The
 * reply's ResponseObject field is Base64-decoded, decrypted with safeB and parsed. A reply counts
 * as success only when its version is above the local one and its code is 0; after that,
 * getPluginConfig returns the parsed object.
 */
package com.taldatec.changduvoice.ad;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.Base64;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.nativecrypto.NativeCipher;
import com.solrovia.commonlib.requestor.BaseRequestor;
import com.solrovia.commonlib.requestor.CommonConfigURL;
import com.solrovia.commonlib.requestor.WebRequestTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class PluginRequesor extends BaseRequestor {
    private static final String APPVER = "1";
    private PluginConfigResponse pluginConfigBean;
    private String mVer;

    public PluginRequesor(Context context) {
        super(context, CommonConfigURL.getPluginUrl());
        setRequestType(WebRequestTask.RequestType.POST_ENCRYPT);
        commonParamFlag = true;
        mIsSign = true;
        newsApiFlag = true;
        // The local version is always "0", so any reply with Ver 1 or more passes the version
        // check.
        mVer="0";
    }

    @Override
    protected byte[] getRequestBody() {
        Map<String, Object> maps = new HashMap<>();
        // Both values are sent as strings: Ver "0" and AppVer "1", serialized to UTF-8 JSON before
        // encryption.
        maps.put("Ver",mVer);
        maps.put("AppVer",APPVER);

        byte nat[] = null;
        try {
            nat = JSON.toJSONString(maps).getBytes("UTF-8");
            nat = NativeCipher.safeA(nat, nat.length, CommonLib.mCtx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nat;
    }

    @Override
    protected List<NameValuePair> getRequestParams() {
        return null;
    }

    @Override
    protected synchronized boolean parseResult(String result) throws Exception {
        if (TextUtils.isEmpty(result))
            return false;

        JSONObject json = new JSONObject(result);
        String resValue = json.optString("ResponseObject");
        byte[] apk = Base64.decodeFast(resValue);
        byte[] _data = NativeCipher.safeB(apk, apk.length, CommonLib.mCtx);

        String txt = new String(_data, "UTF-8");

        json = new JSONObject(txt);
        int code = json.optInt("Code");
        int ver=json.optInt("Ver");

        int localVer=Integer.parseInt(mVer);
        // This check runs before the Code check, so a reply with Ver 0 or no Ver (optInt gives 0)
        // fails without setting an error code.
        if (ver<=localVer){
            return false;
        }


        // A non-zero code is recorded through setErrorCode, and the config is left unparsed.
        if (code != 0) {
            setErrorCode(code);
            return false;
        }
        parseData(json);
        return true;
    }

    @Override
    public void parseData(JSONObject json) throws Exception {
        pluginConfigBean= JSON.parseObject(json.toString(),PluginConfigResponse.class);
    }

    public PluginConfigResponse getPluginConfig() {
        return pluginConfigBean;
    }
}
