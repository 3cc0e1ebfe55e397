/*
 * Builds news API POST requests. Subclasses supply an action id, a body string and extra
 * parameters. This class turns the body into cipher-processed bytes and merges the parameters into
 * an ordered map.
 */
package com.solrovia.commonlib.requestor.abs;

import android.text.TextUtils;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.nativecrypto.NativeCipher;
import com.solrovia.commonlib.requestor.listener.NewsApiHttpListener;
import com.solrovia.commonlib.requestor.response.NewsApiResponseObject;
import com.solrovia.commonlib.requestor.util.CommonParamUtils;
import com.taldatec.net.core.data.PostBody;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Post新闻公用接口
 */
public abstract class AbsNewsApiPostRequestor<O extends NewsApiResponseObject, L extends NewsApiHttpListener<O>> extends AbsPostRequestor<L> {

    public AbsNewsApiPostRequestor(String url) {
        super(url);
    }

    /**
     * 接口号
     */
    public abstract int getActionId();

    /**
     * 请求内容
     */
    public abstract String getBodySource();

    /**
     * 额外参数
     */
    public abstract LinkedHashMap<String, String> getCustomRequestParams();

    @Override
    public PostBody getBody() {
        PostBody postBody = new PostBody();
        String bodySource = getBodySource();
        // A null or empty source gives a PostBody with no body set.
        if (TextUtils.isEmpty(bodySource)) {
            return postBody;
        }
        try {
            // The bytes are UTF-8; if encoding or the cipher call throws, the trace is printed and
            // the PostBody is returned without a body.
            byte[] src = bodySource.getBytes("UTF-8");
            // 请求内容加密
            byte[] target = NativeCipher.safeA(src, src.length, CommonLib.mCtx);
            postBody.setBody(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postBody;
    }

    @Override
    public LinkedHashMap<String, String> getRequestParams() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // actionid is inserted first; a custom entry with the same key replaces its value but
        // keeps its first position.
        map.put("actionid", String.valueOf(getActionId()));
        LinkedHashMap<String, String> customRequestParams = getCustomRequestParams();
        if (customRequestParams != null) {
            for (Map.Entry<String, String> entity : customRequestParams.entrySet()) {
                // Entries with null or empty keys are skipped, but null values still pass through.
                if (!TextUtils.isEmpty(entity.getKey())) {
                    map.put(entity.getKey(), entity.getValue());
                }
            }
        }
        // Runs after the subclass entries, so the common params are added to the map last.
        CommonParamUtils.addNewsApiCommonParam(map);
        return map;
    }
}
