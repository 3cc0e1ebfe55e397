/*
 * Turns a raw news API reply string into a typed result. It parses the JSON envelope, saves its
 * sid and checks the outer status code. It then Base64-decodes the payload, decrypts it natively
 * and parses it into the subclass's type before checking an inner code. Empty input or an empty
 * payload yields onResponse(null), a failing code yields onError with a ServerException, and on
 * success preResponse runs just before onResponse.
 */
package com.solrovia.commonlib.requestor.listener;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.Base64;
import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.nativecrypto.NativeCipher;
import com.solrovia.commonlib.requestor.response.NewsApiBaseResponse;
import com.solrovia.commonlib.requestor.response.NewsApiResponseObject;
import com.taldatec.net.core.exception.ServerException;
import com.taldatec.net.listener.HttpListener;
import com.taldatec.net.utils.SidUtils;

/**
 * @Description:请求回来的数据新闻项目的需要结构处理
 */
public abstract class NewsApiHttpListener<O extends NewsApiResponseObject> extends HttpListener<O> {


    @Override
    public void onNext(String result) {
        if (TextUtils.isEmpty(result)) {
            onResponse(null);
            return;
        }
        NewsApiBaseResponse base = JSON.parseObject(result, NewsApiBaseResponse.class);
        // The sid is saved before the status code is checked, so it is kept even when the server
        // reports an error.
        SidUtils.saveSid(base.getSid());//存储sid

        int code = base.getStatusCode();
        String message = base.getDescription();

        // Only 10000 counts as outer success, while the decrypted object carries its own code
        // where only 0 counts.
        if (code != 10000) {
            onError(new ServerException(code, message));
        } else {
            String data = base.getResponseObject();
            if (TextUtils.isEmpty(data)) {
                onResponse(null);
                return;
            }
            //response数据base64解码后解密
            byte[] datas = Base64.decodeFast(data);
            String dataString;
            try {
                dataString = new String(NativeCipher.safeB(datas, datas.length, CommonLib.mCtx), "UTF-8");
            } catch (Exception e) {
                // A decryption or charset failure surfaces as a thrown IllegalArgumentException
                // rather than through onError.
                throw new IllegalArgumentException("news api decry error");
            }
            //将解密后的data字符串转为对象
            NewsApiResponseObject responseObject = JSON.parseObject(dataString, mType);

            int realCode = responseObject.getCode();
            message = responseObject.getMessage();

            if (realCode != 0) {
                onError(new ServerException(realCode, message));
            } else {
                preResponse((O)responseObject);//可在这里回调对象到用户处理
                onResponse((O)responseObject);
            }
        }

    }

}
