/*
 * Turns any Throwable from a request into a ResponseThrowable with a numeric code and a
 * user-facing message. HTTP errors keep their HTTP status code, and server errors keep both their
 * own code and message. Local failures are mapped to ErrorCode values with localized strings from
 * CommonLib.mCtx, so that context must be set before any non-server error is handled.
 */
package com.taldatec.net.core.exception;

import android.net.ParseException;

import com.solrovia.commonlib.CommonLib;
import com.solrovia.commonlib.R;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

public class ErrorHandle {

    public static ResponseThrowable handleException(Throwable e) {
        ResponseThrowable ex;
        if (e instanceof HttpException) {             //HTTP错误
            HttpException httpException = (HttpException) e;
            // The HTTP status, for example 404, becomes the code, but the message is the generic
            // network-error text.
            ex = new ResponseThrowable(e, httpException.code());
            ex.message = CommonLib.mCtx.getString(R.string.mobonet_net_error);
        } else if (e instanceof ServerException) {  //服务器返回的错误
            ServerException resultException = (ServerException) e;
            // The code and text come from the server exception itself, so this branch is the only
            // one that does not read string resources.
            ex = new ResponseThrowable(resultException, resultException.code);
            ex.message = resultException.message;
        } else if (e instanceof JSONException
                || e instanceof ParseException) {
            ex = new ResponseThrowable(e, ErrorCode.PARSE_ERROR);
            ex.message = CommonLib.mCtx.getString(R.string.mobonet_parse_error);
        } else if (e instanceof ConnectException) {
            ex = new ResponseThrowable(e, ErrorCode.NETWORD_ERROR);
            ex.message = CommonLib.mCtx.getString(R.string.mobonet_connect_error);
        } else if (e instanceof SocketTimeoutException) {//连接超时
            ex = new ResponseThrowable(e, ErrorCode.TIMEOUT_ERROR);
            ex.message = CommonLib.mCtx.getString(R.string.mobonet_timeout_error);
        } else if (e instanceof UnknownHostException
                || e instanceof SocketException) {
            // UnknownHostException shares code -1002 with ConnectException; only the message
            // string tells them apart.
            ex = new ResponseThrowable(e, ErrorCode.NETWORD_ERROR);
            ex.message = CommonLib.mCtx.getString(R.string.mobonet_net_error);
        } else {
            // Anything not matched above, including runtime exceptions, falls through to code -1.
            ex = new ResponseThrowable(e, ErrorCode.UNKNOWN);
            ex.message = CommonLib.mCtx.getString(R.string.mobonet_unknown_error);//"未知错误"
        }
        return ex;
    }


}
