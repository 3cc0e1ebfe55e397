/*
 * Reports a response as empty when it, its response object, or that object's contents are missing:
 * null, null or size zero.
 */
package com.taldatec.net.utils;

import com.taldatec.net.data.response.newsapi.BaseResponse;

public class ResponseObjectUtil {
    public static boolean isEmpty(BaseResponse response) {
        return response == null
                || response.getResponseObject() == null
                || response.getResponseObject().size() == 0;
    }
}
