/*
 * Fetches HTTP resources through the CNetHttpTransfer engine as a file on disk, a byte buffer, a
 * decoded string, an input stream or a parsed DOM Document, most in both a callback form and a
 * blocking form. Each callback form builds a MessageHandler whose listeners turn connect results,
 * HTTP status codes, redirects, progress, completion and errors into DownloadCallBack calls, then
 * sets timeouts on the shared transfer singleton and starts the request. The blocking forms wrap a
 * callback form around a ResultMessage that starts at -90 and call handlerThreadJoin. On a nonzero
 * result they retry once with the host swapped by NetWriter.replaceUrlHost. String, stream and
 * document results all come from the in-memory byte path.
 */
package com.tormelin.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.changdulib.util.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.Utils;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * The class is final and its constructor protected, so only code in com.tormelin.download can
 * create an instance.
 */
public final class HttpGetDownloadUtils extends DownloadFactory.DownloadUtils {

    /**
     * Android context handed to each OnGetHTTPStatusListener and to every CNetHttpTransfer
     * request; it is the same object given to the superclass constructor.
     */
    private Context context;

    protected HttpGetDownloadUtils(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ResultMessage download(String url, String target, int maxsize) {
        // The maxsize argument is not forwarded: this overload asks for a non-resumed download
        // with -1 as the limit.
        return download(url, target, false, -1);
    }

    @Override
    public ResultMessage download(String url, String target, boolean resume, int maxsize) {
        return download(url, target, resume, maxsize, null);
    }

    /**
     * Blocking file download that returns 0 on success, with the joined redirect URLs as the
     * result URL. Worked case: the first host answers 503, so the status listener calls onError
     * and the result becomes -9. The host is then swapped and the request repeated. The final
     * value is whatever the second attempt leaves: 0, -9, or -90 if no callback fired.
     */
    public ResultMessage download(String url, String target, boolean resume, int maxsize,
                                  final DownloadFactory.OnHttpConnectListener httpConnectListener) {
        // -90 is the pending value and is also passed to handlerThreadJoin; any result other than
        // 0 afterwards, including an untouched -90, counts as failure.
        final ResultMessage result = new ResultMessage(-90);
        // The internal time, later fed to setSleepTime, is zeroed here and again before returning.
        setInternalTime(0);
        download(url, target, resume, new DownloadFactory.DownloadCallBack<Integer>() {
            @Override
            public void onConnected(int channelId) {
                super.onConnected(channelId);
                if (httpConnectListener != null) {
                    httpConnectListener.onConnected(channelId);
                }
            }

            @Override
            public void onFinish(Integer obj, String real) {
                // obj comes from the process-complete listener, which always passes 0, so success
                // is recorded as 0.
                result.setResult(obj);
                result.setUrl(real);
            }

            @Override
            public void onError(int id, Exception e) {
                // Every failure, whatever its code, is flattened to -9.
                result.setResult(-9);
            }
        }, -1);
        // The result is read right after this call, so the callbacks above must have fired by the
        // time it returns for the outcome to be seen.
        handlerThreadJoin(result, -90);
        if (result.getResult() != 0) {
            // Resetting to the pending value makes the final result reflect only the second
            // attempt, not the first attempt's -9.
            result.setResult(-90);
            // The retry uses a fresh callback identical to the first, so the connect listener can
            // be told about two channels in one call.
            download(NetWriter.replaceUrlHost(url), target, resume, new DownloadFactory.DownloadCallBack<Integer>() {
                @Override
                public void onConnected(int channelId) {
                    super.onConnected(channelId);
                    if (httpConnectListener != null) {
                        httpConnectListener.onConnected(channelId);
                    }
                }

                @Override
                public void onFinish(Integer obj, String real) {
                    result.setResult(obj);
                    result.setUrl(real);
                }

                @Override
                public void onError(int id, Exception e) {
                    result.setResult(-9);
                }
            }, -1);
            handlerThreadJoin(result, -90);

            // Both hosts failed: the original host and the rewritten URL are reported to
            // Utils.onUrlChangeEvent. A malformed URL only prints a stack trace, and the failing
            // result is still returned.
            if(result.getResult() != 0) {
                try {
                    Utils.onUrlChangeEvent(new URL(url).getHost(), NetWriter.replaceUrlHost(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        setInternalTime(0);
        return result;

    }

    @Override
    public void download(final String url, final String target, DownloadFactory.DownloadCallBack<Integer> callBack, int maxsize) {
        // Passes resume false and -1, whatever maxsize was given.
        download(url, target, false, callBack, -1);
    }

    /**
     * Asynchronous file download that returns as soon as the request is handed to
     * CNetHttpTransfer; all outcomes arrive through callBack. An empty or null URL only logs and
     * returns, so callBack hears nothing in that case.
     */
    @Override
    public void download(final String url, final String target, boolean resume, final DownloadFactory.DownloadCallBack<Integer> callBack, int buffersize) {

        // Collects every redirect URL the engine reports and becomes the real URL passed to
        // onFinish. It is an empty string when no redirect happened.
        final StringBuilder urlBuilder = new StringBuilder();
        if (TextUtils.isEmpty(url)) {
            Log.e("HttpGetDownloadUtils download", "URL is null");
            return;
        }
        // The target name is filtered by Utils.fileNameFilter and resolved by StorageUtils with a
        // 20 * 1024 * 1024 = 20971520 byte figure. The returned path, not target, is where the
        // file is written.
        String localPath = StorageUtils.getAbsolutePath(Utils.fileNameFilter(target), 20 * 1024L * 1024L);
        File file = new File(localPath);
        // Missing parent directories are created; the mkdirs result is not checked.
        if (!file.exists()) {//判断文件路径是否存在。
            file.getParentFile().mkdirs();
        }
        UrlChecker.checkUrl(url);
        // Listeners are attached to a handler built on the looper from myLooper().
        MessageHandler messageHandler = new MessageHandler(myLooper());
        messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
            @Override
            public void onBuildConnect(int channelid, int errorcode) {
                // errorcode 0 means the channel connected. Any other code goes to onError with no
                // exception. The channel id here is what the blocking wrappers pass on to
                // OnHttpConnectListener.
                if (errorcode == 0) {
                    if (callBack != null) {
                        callBack.onConnected(channelid);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onError(errorcode, null);
                    }
                }
            }
        });

        messageHandler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, url) {
            @Override
            public void onGetHttpStatus(int channelId, int httpStatus) {
                // Example: 200 or 206 calls onPrepare, while 404 and 503 give onError(-9). 1xx and
                // 3xx codes such as 302 fall through with no callback, leaving redirects to the
                // redirect listener.
                if (httpStatus >= 200 && httpStatus < 300) {
                    if (callBack != null) {
                        callBack.onPrepare(httpStatus);
                    }
                } else if (httpStatus / 100 == 4 || httpStatus / 100 == 5) {
                    if (callBack != null) {
                        callBack.onError(-9, null);
                    }
                }
            }
        });

        messageHandler.setOnReDirectListener(new MessageHandler.OnReDirectListener() {
            @Override
            public void onReDirectListener(int channelId, String redirectUrl) {
                // Appended, not replaced: two redirects yield both URLs run together in one
                // string.
                urlBuilder.append(redirectUrl);
            }
        });

        messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
            @Override
            public void onProcessComplete(int channelId, int ret) {
                if (callBack != null) {
                    // ret 0 is success; any other value is passed through as the error id.
                    if (ret == 0)
                        callBack.onFinish(0, urlBuilder.toString());
                    else
                        callBack.onError(ret, null);
                }
                // The completion and error paths both restore the internal time and drop the
                // cached header fields for this channel.
                resetInternalTime();
                DownloadFactory.removeCacheHeaderFields(channelId);
            }
        });

        // Unlike downInCache and the byte fetch, this error path does not print the exception.
        messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
            @Override
            public void onProcessError(int channelid, int error, Exception e) {
                // An error code of 0 is not reported, but the cleanup below still runs.
                if (error != 0) {
                    if (callBack != null) {
                        callBack.onError(error, e);
                    }
                }
                resetInternalTime();
                DownloadFactory.removeCacheHeaderFields(channelid);
            }
        });

        // Progress values are forwarded unchanged; only the two file-download paths register this
        // listener.
        messageHandler.setOnProcessUpdateListener(new MessageHandler.OnProcessUpdateListener() {
            @Override
            public void onProcessUpdate(int channelId, int progress) {
                if (callBack != null) {
                    callBack.onProgress(progress);
                }
            }
        });

        // CNetHttpTransfer is a singleton, so these settings are written on the shared instance
        // just before each request, and every request path repeats them.
        CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
        CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
        CNetHttpTransfer.getInstance().setReadTimeout(getReadTimeOut());
        // resume is passed straight to the engine together with the per-URL properties from
        // getHttpProperties.
        CNetHttpTransfer.getInstance().netGetFile(url, localPath, resume, getHttpProperties(url), messageHandler,
                context);
    }

    /**
     * Same flow as the file download above, but target is used as the file path as it stands,
     * without fileNameFilter or StorageUtils. A reported error also prints its exception's stack
     * trace.
     */
    public void downInCache(final String url, final String target, boolean resume, final DownloadFactory.DownloadCallBack<Integer> callBack, int buffersize) {
        final StringBuilder urlBuilder = new StringBuilder();
        if (TextUtils.isEmpty(url)) {
            Log.e("HttpGetDownloadUtils download", "URL is null");
            return;
        } else {

            // Parent directories of the raw target path are created when the file is not there
            // yet.
            File file = new File(target);
            if (!file.exists()) {//判断文件路径是否存在。
                file.getParentFile().mkdirs();
            }
        }

        UrlChecker.checkUrl(url);
        MessageHandler messageHandler = new MessageHandler(myLooper());
        messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
            @Override
            public void onBuildConnect(int channelid, int errorcode) {
                if (errorcode == 0) {
                    if (callBack != null) {
                        callBack.onConnected(channelid);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onError(errorcode, null);
                    }
                }
            }
        });

        messageHandler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, url) {
            @Override
            public void onGetHttpStatus(int channelId, int httpStatus) {
                if (httpStatus >= 200 && httpStatus < 300) {
                    if (callBack != null) {
                        callBack.onPrepare(httpStatus);
                    }
                } else if (httpStatus / 100 == 4 || httpStatus / 100 == 5) {
                    if (callBack != null) {
                        callBack.onError(-9, null);
                    }
                }
            }
        });

        messageHandler.setOnReDirectListener(new MessageHandler.OnReDirectListener() {
            @Override
            public void onReDirectListener(int channelId, String redirectUrl) {
                urlBuilder.append(redirectUrl);
            }
        });

        messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
            @Override
            public void onProcessComplete(int channelId, int ret) {
                if (callBack != null) {
                    if (ret == 0)
                        callBack.onFinish(0, urlBuilder.toString());
                    else
                        callBack.onError(ret, null);
                }
                resetInternalTime();
                DownloadFactory.removeCacheHeaderFields(channelId);
            }
        });

        messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
            @Override
            public void onProcessError(int channelid, int error, Exception e) {
                if (error != 0) {
                    if (callBack != null) {
                        callBack.onError(error, e);
                    }
                    e.printStackTrace();
                }
                resetInternalTime();
                DownloadFactory.removeCacheHeaderFields(channelid);
            }
        });

        messageHandler.setOnProcessUpdateListener(new MessageHandler.OnProcessUpdateListener() {
            @Override
            public void onProcessUpdate(int channelId, int progress) {
                if (callBack != null) {
                    callBack.onProgress(progress);
                }
            }
        });

        CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
        CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
        CNetHttpTransfer.getInstance().setReadTimeout(getReadTimeOut());
        // The file is written straight to target.
        CNetHttpTransfer.getInstance().netGetFile(url, target, resume, getHttpProperties(url), messageHandler,
                context);
    }

    @Override
    public byte[] getByteArrays(final String url, int maxsize) {
        // Delegates to the blocking form with no connect listener.
        return getByteArrays(url, maxsize, null);
    }

    /**
     * Blocking byte fetch that returns the downloaded bytes. When neither attempt finishes, it
     * returns the buffer of a BufferData that onFinish never filled.
     */
    public byte[] getByteArrays(final String url, int maxsize, final DownloadFactory.OnHttpConnectListener httpConnectListener) {
        final BufferData byteData = new BufferData();
        final ResultMessage result = new ResultMessage(-90);
        getByteArrays(url, new DownloadFactory.DownloadCallBack<BufferData>() {
            @Override
            public void onConnected(int channelId) {
                super.onConnected(channelId);
                if (httpConnectListener != null) {
                    httpConnectListener.onConnected(channelId);
                }
            }

            @Override
            public void onFinish(BufferData obj, String real) {
                // Only the buffer is copied into the outer holder, since the callback's BufferData
                // belongs to the async call.
                byteData.setByteBuffer(obj.getByteBuffer());
                result.setResult(0);
            }

            @Override
            public void onError(int id, Exception e) {
                result.setResult(-9);
            }
        }, -1);
        handlerThreadJoin(result, -90);
        // Any nonzero value, -9 from onError or an unchanged -90, triggers one retry on the host
        // returned by NetWriter.replaceUrlHost.
        if (result.getResult() != 0) {
            result.setResult(-90);
            getByteArrays(NetWriter.replaceUrlHost(url), new DownloadFactory.DownloadCallBack<BufferData>() {
                @Override
                public void onConnected(int channelId) {
                    super.onConnected(channelId);
                    if (httpConnectListener != null) {
                        httpConnectListener.onConnected(channelId);
                    }
                }

                @Override
                public void onFinish(BufferData obj, String real) {
                    byteData.setByteBuffer(obj.getByteBuffer());
                    result.setResult(0);
                }

                @Override
                public void onError(int id, Exception e) {
                    result.setResult(-9);
                }
            }, -1);
            handlerThreadJoin(result, -90);
            // Same host-change report as in the blocking download when the retry also fails.
            if(result.getResult() != 0) {
                try {
                    Utils.onUrlChangeEvent(new URL(url).getHost(), NetWriter.replaceUrlHost(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return byteData.getByteBuffer();
    }

    /**
     * Asynchronous fetch into memory. Unlike the file download, an empty URL throws
     * NullPointerException instead of returning quietly. No progress listener is registered, so
     * onProgress is never called.
     */
    @Override
    public void getByteArrays(final String url, final DownloadFactory.DownloadCallBack<BufferData> callback, int maxsize) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }

        UrlChecker.checkUrl(url);

        // The engine fills this buffer, and the same object is handed to onFinish, so a caller
        // sees the data only once completion fires.
        final BufferData bufferData = new BufferData();
        final StringBuilder urlBuilder = new StringBuilder();
        MessageHandler messageHandler = new MessageHandler(myLooper());
        messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
            @Override
            public void onBuildConnect(int channelid, int errorcode) {
                if (errorcode == 0) {
                    if (callback != null) {
                        callback.onConnected(channelid);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(errorcode, (Exception) null);
                    }
                }
            }
        });

        messageHandler.setOnHTTPStatusListener(new OnGetHTTPStatusListener(context, url) {
            @Override
            public void onGetHttpStatus(int channelId, int httpStatus) {
                if (httpStatus >= 200 && httpStatus < 300) {
                    if (callback != null) {
                        callback.onPrepare(httpStatus);
                    }
                } else if (httpStatus / 100 == 4 || httpStatus / 100 == 5) {
                    if (callback != null) {
                        callback.onError(-9, null);
                    }
                }
            }
        });
        messageHandler.setOnReDirectListener(new MessageHandler.OnReDirectListener() {
            @Override
            public void onReDirectListener(int channelId, String redirectUrl) {
                urlBuilder.append(redirectUrl);
            }
        });

        messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
            @Override
            public void onProcessComplete(int channelId, int ret) {
                if (callback != null) {
                    if (ret == 0) {
                        // On success the buffer the engine wrote into is delivered together with
                        // the joined redirect URLs.
                        callback.onFinish(bufferData, urlBuilder.toString());
                    } else {
                        callback.onError(ret, null);
                    }
                }
                resetInternalTime();
                DownloadFactory.removeCacheHeaderFields(channelId);
            }
        });

        messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
            @Override
            public void onProcessError(int channelid, int error, Exception e) {
                if (error != 0) {
                    if (callback != null) {
                        callback.onError(error, e);
                    }
                    // The stack trace is printed only when error is nonzero.
                    e.printStackTrace();
                }
                resetInternalTime();
                DownloadFactory.removeCacheHeaderFields(channelid);
            }
        });

        CNetHttpTransfer.getInstance().setSleepTime(getInternalTime());
        CNetHttpTransfer.getInstance().setConnectTimeout(getConnectTimeOut());
        CNetHttpTransfer.getInstance().setReadTimeout(getReadTimeOut());
        // netGetData writes into bufferData instead of a file; there is no resume flag on this
        // path.
        CNetHttpTransfer.getInstance().netGetData(url, bufferData, getHttpProperties(url), messageHandler, context);
    }

    @Override
    public String getContent(String url, int maxsize) {
        // Decodes as UTF-8 and drops maxsize.
        return getContent(url, "UTF-8", -1);
    }

    @Override
    public String getContent(String url, String charsetName, int maxsize) {
        return getContent(url, charsetName, maxsize, null);
    }

    /**
     * Blocking text fetch built like the blocking byte fetch, with the decoded string appended to
     * stringBuilder. When both attempts fail, the returned string is empty.
     */
    public String getContent(String url, String charsetName, int maxsize, final DownloadFactory.OnHttpConnectListener
            httpConnectListener) {
        final StringBuilder stringBuilder = new StringBuilder();
        final ResultMessage result = new ResultMessage(-90);

        getContent(url, charsetName, new DownloadFactory.DownloadCallBack<String>() {
            @Override
            public void onConnected(int channelId) {
                super.onConnected(channelId);
                if (httpConnectListener != null) {
                    httpConnectListener.onConnected(channelId);
                }
            }

            @Override
            public void onFinish(String obj, String real) {
                // A final StringBuilder lets the anonymous callback hand text back. Setting the
                // result to 0 skips the retry.
                stringBuilder.append(obj);
                result.setResult(0);
            }

            @Override
            public void onError(int id, Exception e) {
                result.setResult(-9);
            }
        }, -1);

        handlerThreadJoin(result, -90);
        // Same single retry on the rewritten host as the other blocking methods.
        if (result.getResult() != 0) {
            result.setResult(-90);
            getContent(NetWriter.replaceUrlHost(url), charsetName, new DownloadFactory.DownloadCallBack<String>() {
                @Override
                public void onConnected(int channelId) {
                    super.onConnected(channelId);
                    if (httpConnectListener != null) {
                        httpConnectListener.onConnected(channelId);
                    }
                }

                @Override
                public void onFinish(String obj, String real) {
                    stringBuilder.append(obj);
                    result.setResult(0);
                }

                @Override
                public void onError(int id, Exception e) {
                    result.setResult(-9);
                }
            }, -1);

            handlerThreadJoin(result, -90);
            if(result.getResult() != 0) {
                try {
                    Utils.onUrlChangeEvent(new URL(url).getHost(), NetWriter.replaceUrlHost(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public void getContent(String url, DownloadFactory.DownloadCallBack<String> callback, int maxsize) {
        // Decodes as UTF-8 and passes -1 instead of maxsize.
        getContent(url, "UTF-8", callback, -1);
    }

    /**
     * Text comes from the asynchronous byte fetch and is decoded in its onFinish. Connection and
     * progress events are not forwarded to callback.
     */
    @Override
    public void getContent(final String url, final String charsetName, final DownloadFactory.DownloadCallBack<String> callback,
                           int buffersize) {
        getByteArrays(url, new DownloadFactory.DownloadCallBack<BufferData>() {
            @Override
            public void onFinish(BufferData obj, String real) {
                byte[] data = obj.getByteBuffer();
                String str = null;
                // Null data skips decoding and yields a null string.
                if (null != data) {
                    try {
                        // An empty or null charset falls back to UTF-8. Example: charsetName
                        // "ISO-8859-1" decodes with that charset, and "" decodes with UTF-8. An
                        // unknown charset name is caught and logged, leaving str null, which is
                        // still passed to onFinish.
                        str = new String(data, (TextUtils.isEmpty(charsetName)) ? "UTF-8" : charsetName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(null != callback) {
                    callback.onFinish(str, real);
                }
            }

            @Override
            public void onError(int id, Exception e) {
                if(null != callback) {
                    callback.onError(id, e);
                }
            }
        }, -1);
    }

    @Override
    public InputStream getInputStream(String url, int maxsize) {
        // Delegates to the blocking form with no connect listener.
        return getInputStream(url, maxsize, null);
    }

    /**
     * Blocking stream: the whole body is fetched into memory first, then wrapped. A null or
     * zero-length body gives null instead of an empty stream.
     */
    public InputStream getInputStream(String url, int maxsize, DownloadFactory.OnHttpConnectListener listener) {
        byte[] data = getByteArrays(url, -1, listener);
        return null == data || 0 >= data.length ? null : new BufferedInputStream(new ByteArrayInputStream(data));
    }

    @Override
    public void getInputStream(String url, DownloadFactory.DownloadCallBack<InputStream> callback, int maxsize) {
        getInputStream(url, callback, maxsize, null);
    }

    /**
     * Asynchronous stream delivery that forwards connect events to listener; buffersize is not
     * used.
     */
    public void getInputStream(final String url, final DownloadFactory.DownloadCallBack<InputStream> callback, int buffersize, final DownloadFactory.OnHttpConnectListener listener) {
        getByteArrays(url, new DownloadFactory.DownloadCallBack<BufferData>() {
            @Override
            public void onConnected(int id) {
                super.onConnected(id);
                if (listener != null) {
                    listener.onConnected(id);
                }
            }

            @Override
            public void onFinish(BufferData obj, String real) {
                if (null != callback &&obj != null) {
                    byte[] data = obj.getByteBuffer();
                    // A missing or empty body ends silently, and neither onFinish nor onError
                    // reaches callback in that case.
                    if (null != data && 0 < data.length) {
                        callback.onFinish(new BufferedInputStream(new ByteArrayInputStream(data)), real);
                    }
                }
            }

            @Override
            public void onError(int id, Exception e) {
                if (null != callback) {
                    callback.onError(id, e);
                }
            }
        }, -1);
    }

    @Override
    public Document getDocument(String url, int maxsize) {
        // Delegates to the blocking form with no connect listener.
        return getDocument(url, maxsize, null);
    }

    /**
     * Parses the stream from the blocking getInputStream with the inherited
     * getDocument(InputStream). That stream is null when the body is missing or empty.
     */
    public Document getDocument(String url, int maxsize, DownloadFactory.OnHttpConnectListener listener) {
        final InputStream inputStream = getInputStream(url, -1, listener);
        return getDocument(inputStream);
    }

    /**
     * Asynchronous DOM fetch; callback is used without a null check, so it must be non-null.
     */
    @Override
    public void getDocument(final String url, final DownloadFactory.DownloadCallBack<Document> callback, int maxsize) throws Exception {
        getByteArrays(url, new DownloadFactory.DownloadCallBack<BufferData>() {
            @Override
            public void onConnected(int id) {
                super.onConnected(id);
            }

            @Override
            public void onFinish(BufferData obj, String real) {
                byte[] data = obj.getByteBuffer();
                // A null body ends without any callback. A parse error is printed, and onFinish
                // still runs with a null document.
                if (null != data) {
                    InputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(data));
                    Document document = null;
                    try {
                        document = getDocument(inputStream);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    callback.onFinish(document, real);
                }
            }

            @Override
            public void onError(int id, Exception e) {
                callback.onError(id, e);
            }
        }, -1);
    }
}
