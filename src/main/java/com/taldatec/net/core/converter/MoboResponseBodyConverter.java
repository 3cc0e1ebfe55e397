/*
 * Maps any response to a new, empty MoboResponse without reading the body.
 */
package com.taldatec.net.core.converter;

import com.taldatec.net.core.data.MoboResponse;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class MoboResponseBodyConverter implements Converter<ResponseBody, MoboResponse> {
    static final MoboResponseBodyConverter INSTANCE = new MoboResponseBodyConverter();

    @Override
    public MoboResponse convert(ResponseBody value) throws IOException {
        // The body is closed unread so that its connection and buffers are released.
        value.close();
        return new MoboResponse();
    }
}
