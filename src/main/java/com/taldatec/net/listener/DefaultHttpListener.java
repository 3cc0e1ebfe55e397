/*
 * Parses the JSON body into the listener's BaseResponse subtype, saves the session id it carries,
 * then routes by status code: 10000 goes to preResponse and then onResponse, any other code
 * becomes a ServerException passed to onError.
 */
package com.taldatec.net.listener;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.taldatec.net.core.exception.ServerException;
import com.taldatec.net.data.response.newsapi.BaseResponse;
import com.taldatec.net.utils.SidUtils;

public abstract class DefaultHttpListener<O extends BaseResponse> extends HttpListener<O> {

    @Override
    public void onNext(String result) {
        // An empty or null body reaches onResponse as null, with no error.
        if (TextUtils.isEmpty(result)) {
            onResponse(null);
            return;
        }
        // Falls back to BaseResponse when the constructor found no type argument, so the status
        // and sid fields are still read.
        if (mType == null) {
            mType = BaseResponse.class;
        }
        BaseResponse response = (BaseResponse) JSON.parseObject(result, mType);
        // Saved before the status check, so error responses also update the sid sent with later
        // requests.
        SidUtils.saveSid(response.getSt());

        int code = response.getStatusCode();
        String tips = response.getDescription();
        if (code != 10000) { // 服务器返回错误
            onError(new ServerException(code, tips));
        } else {
            preResponse((O) response);
            onResponse((O) response);
        }
    }

    public void showServerMessage(Context context, BaseResponse baseResponse) {
        if (null != context && null != baseResponse && !TextUtils.isEmpty(baseResponse.getDescription())) {
            Toast.makeText(context, baseResponse.getDescription(), Toast.LENGTH_SHORT).show();
        }
    }

}
