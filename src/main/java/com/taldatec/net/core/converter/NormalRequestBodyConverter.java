/*
 * Encodes a scalar request value as UTF-8 plain text through String.valueOf, using one raw-typed
 * instance for every scalar type.
 */
package com.taldatec.net.core.converter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class NormalRequestBodyConverter<T> implements Converter<T, RequestBody> {
    static final NormalRequestBodyConverter<Object> INSTANCE = new NormalRequestBodyConverter<>();

    private static final MediaType MEDIA_TYPE = MediaType
            .parse("text/plain; charset=UTF-8");

    private NormalRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        // String.valueOf turns a null value into the four-character text null.
        return RequestBody.create(MEDIA_TYPE, String.valueOf(value));
    }

}
