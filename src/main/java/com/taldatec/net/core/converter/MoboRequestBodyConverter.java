/*
 * Sends a PostBody's byte array unchanged as an application/octet-stream request body; the
 * converter factory returns the single shared instance for every PostBody parameter.
 */
package com.taldatec.net.core.converter;

import com.taldatec.net.core.data.PostBody;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public class MoboRequestBodyConverter implements Converter<PostBody, RequestBody> {
    static final MoboRequestBodyConverter INSTANCE = new MoboRequestBodyConverter();

    private static final MediaType MEDIA_TYPE = MediaType
            .parse("application/octet-stream");

    @Override
    public RequestBody convert(PostBody value) throws IOException {
        return RequestBody.create(MEDIA_TYPE, value.getBody());
    }
}
