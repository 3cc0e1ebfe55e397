/*
 * Holds one process-wide Retrofit client and runs requests through the ApiService endpoints as
 * RxJava Flowables. getInstance builds the OkHttp client, the Retrofit instance and a two-thread
 * download pool on first use. The execute overloads pick GET or POST from the requestor, do
 * network work on the io scheduler and deliver results to a RequestSubscriber on the Android main
 * thread. download runs entirely on the download pool. getTrustAllSSLSocketFactory lazily builds a
 * shared TLS socket factory.
 */
package com.taldatec.net.core;

import com.taldatec.net.core.converter.MoboConverterFactory;
import com.taldatec.net.core.data.HttpMethod;
import com.taldatec.net.core.download.DownloadSubscriber;
import com.taldatec.net.core.requestor.AbsPostRequestor;
import com.taldatec.net.core.requestor.AbsRequestor;
import com.taldatec.net.core.subscribers.RequestSubscriber;
import com.taldatec.net.data.constants.Constants;
import com.taldatec.net.listener.HttpListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built client.
     */
    public static volatile RetrofitClient mInstance;
    public static volatile SSLSocketFactory trustAllSSlSocketFactory;
    Retrofit mRetrofit;

    ExecutorService downloadTheadPool = null;

    private final int DOWNLOAD_MAX = 2;

    /**
     * The handler set here replaces RxJava's global error handler for the whole process. Errors
     * that can no longer be delivered are printed instead of going to the thread's
     * uncaught-exception handler.
     */
    private RetrofitClient() {
        createRetrofit();
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static RetrofitClient getInstance() {
        if (mInstance == null) {
            synchronized (RetrofitClient.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获得一个使用系统默认证书校验的SSL认证 SSLSocketFactory
     *
     * @return sslSocketFactory
     */
    public static SSLSocketFactory getTrustAllSSLSocketFactory() {
        // Built at most once under the class lock. If creation throws, the field stays null, null
        // is returned, and the next call tries again.
        if (trustAllSSlSocketFactory == null) {
            synchronized (RetrofitClient.class) {
                if (trustAllSSlSocketFactory == null) {
                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // Passing nulls makes the context use the platform's default key managers,
                        // trust managers and random source.
                        sslContext.init(null, null, null);
                        trustAllSSlSocketFactory = sslContext.getSocketFactory();
                    } catch (Throwable ignore) {
                    }
                }
            }
        }
        return trustAllSSlSocketFactory;
    }

    private void createRetrofit() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The connect, write and read timeouts are each 20 seconds and apply to every call made
        // through this client.
        clientBuilder.connectTimeout(20, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(20, TimeUnit.SECONDS);
        clientBuilder.readTimeout(20, TimeUnit.SECONDS);

        // Responses go through MoboConverterFactory and calls are adapted to RxJava2 types, which
        // is why ApiService can return Flowable.
        Retrofit retrofit = new Retrofit.Builder().client(clientBuilder.build()).
                baseUrl(Constants.BASE_URL).
                addConverterFactory(
                        MoboConverterFactory.create()).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        mRetrofit = retrofit;

        //设置线程池数量限定为2
        downloadTheadPool = Executors.newFixedThreadPool(DOWNLOAD_MAX);
    }

    /**
     * For POST the requestor must be an AbsPostRequestor, or the cast throws ClassCastException.
     * Its field params are sent form-encoded.
     */
    public void execute(AbsRequestor requestor, HttpListener listener) {
        ApiService apiService = mRetrofit.create(ApiService.class);
        Flowable<String> flowable = null;
        if (requestor.getHttpMethod() == HttpMethod.POST) {
            AbsPostRequestor postRequestor = (AbsPostRequestor) requestor;
            flowable = apiService.post(requestor.getUrl(), requestor.getHeaderMap(), requestor.getRequestParams()
                    , postRequestor.getFieldParams());
        } else {
            flowable = apiService.get(requestor.getUrl(), requestor.getHeaderMap(), requestor.getRequestParams());
        }
        RequestSubscriber subscriber = new RequestSubscriber(listener);
        // Non-POST requests resubscribe once on error; POST is not retried.
        // Results are delivered on the main thread.
        flowable.retry(requestor.getHttpMethod() == HttpMethod.POST ? 0 : 1).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    //监听需要创建小线程池支撑
    public void download(String startPoint, String url, DownloadSubscriber subscriber) {
        // The subscription, unsubscription and observer callbacks all run on the two-thread pool,
        // so at most two downloads stream at once and the subscriber is never called on the main
        // thread.
        mRetrofit.create(ApiService.class).download(startPoint, url).subscribeOn(Schedulers.from(downloadTheadPool))
                .unsubscribeOn(Schedulers.from(downloadTheadPool))
                .observeOn(Schedulers.from(downloadTheadPool))
                .subscribe(subscriber);
    }

    /**
     * Same dispatch as the other execute, but a POST sends the requestor's body object instead of
     * form fields, and errors are passed to the subscriber without a retry.
     */
    public void execute(com.solrovia.commonlib.requestor.abs.AbsRequestor requestor, HttpListener listener) {
        ApiService apiService = mRetrofit.create(ApiService.class);
        Flowable<String> flowable = null;
        if (requestor.getHttpMethod() == HttpMethod.POST) {
            com.solrovia.commonlib.requestor.abs.AbsPostRequestor postRequestor = (com.solrovia.commonlib.requestor.abs.AbsPostRequestor) requestor;
            flowable = apiService.post(requestor.getUrl(), requestor.getHeaderMap(), requestor.getRequestParams()
                    , postRequestor.getBody());
        } else {
            flowable = apiService.get(requestor.getUrl(), requestor.getHeaderMap(), requestor.getRequestParams());
        }
        RequestSubscriber subscriber = new RequestSubscriber(listener);
        flowable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

}
