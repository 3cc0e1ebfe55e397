/*
 * Declares the Retrofit calls that RetrofitClient uses. Each takes its target through @Url, which
 * Retrofit resolves against the client's base URL. Text calls emit the body as a String Flowable,
 * and downloads emit the raw ResponseBody.
 */
package com.taldatec.net.core;

import com.taldatec.net.core.data.PostBody;

import io.reactivex.Flowable;

import java.util.LinkedHashMap;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Form-encoded POST: params are sent as fields in the body, and queries are appended to the
     * URL as given, without being encoded again.
     */
    @FormUrlEncoded
    @POST
    Flowable<String> post(@Url String url, @HeaderMap LinkedHashMap<String, String> headerMap, @QueryMap(encoded = true) LinkedHashMap<String, String> queries,
                          @FieldMap LinkedHashMap<String, String> params);

    /**
     * POST whose body is a PostBody object, serialized by the client's converter factory.
     */
    @POST
    Flowable<String> post(@Url String url, @HeaderMap LinkedHashMap<String, String> headerMap, @QueryMap(encoded = true) LinkedHashMap<String, String> queries,
                          @Body PostBody body);

    @GET
    Flowable<String> get(@Url String url, @HeaderMap LinkedHashMap<String, String> headerMap, @QueryMap(encoded = true) LinkedHashMap<String, String> queries);


    /**
     * Streaming keeps Retrofit from buffering the whole body in memory. The Range value is passed
     * through unchanged so a download can start at an offset.
     */
    @Streaming
    @GET
    Flowable<ResponseBody> download(@Header("Range") String range, @Url String url);
}
