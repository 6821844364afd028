/*
 * Performs HTTP requests through OkHttp, passing every URL through HostOverride.apply first.
 * Instance methods use the client built in init with 10-second timeouts. get, postImages and their
 * wrappers block the caller and return the body, while postForm enqueues the call and reports
 * through the ResponseCallback stored by init, so init must run before any of them. The static
 * getAsync uses its own lazily built shared client with the pass-through interceptor and default
 * timeouts, and reports to a callback given per call. Failures go to AdErrorLogger, and
 * mustHaveValue shows a progress dialog while the request runs.
 */
package com.evveza.adreader.util;

import android.content.Context;

import app.reader.core.base.report.AdErrorLogger;

import com.evveza.adreader.activity.base.BaseActivity;
import com.evveza.adreader.view.dlg.ProgressDlg;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpHelper {
    /**
     * Every uploaded file part is labelled with this type, whatever the file's real format.
     */
    private final static MediaType imageMediaType = MediaType.parse("image/jpg");

    /**
     * Set only by init. Until then newCall throws, and the calling method catches and logs the
     * exception.
     */
    private OkHttpClient client;

    /**
     * Stored by init and read only by enqueue's callbacks.
     */
    private ResponseCallback callback;

    /**
     * Logs the request, the HTTP status (0 when no response arrived), the response message and the
     * exception text, then records the request URL with the result through logRequest.
     */
    private static void logError(Context context, Request request, int httpCode, String result, String exception) {
        AdErrorLogger.logFormat(context, "request: %s \nhttpCode: %d \nresult: %s\nException: %s", request.toString(), httpCode, result, exception);
        AdErrorLogger.logRequest(context, request.url(), 1, result);
    }

    private static void logException(Context context, String url, String exception) {
        AdErrorLogger.logFormat(context, "url: %s \nException: %s", url, exception);
    }

    /**
     * Added only to sharedClient, never to the client built in init.
     */
    private static PassThroughInterceptor interceptor = new PassThroughInterceptor();

    /**
     * Built on the first getAsync call and reused by every later one.
     */
    private static OkHttpClient sharedClient;

    /**
     * getAsync always passes null for context and tag. result is a String, a byte[] or null,
     * except that a getAsync body-read failure passes the exception message with success false.
     */
    public interface ResponseCallback {
        void onResult(Context context, boolean success, Object result, Object tag, boolean mustHaveValue);
    }

    /**
     * If building the client throws, the failure is printed and the callback assignment is skipped
     * as well.
     */
    public void init(ResponseCallback callback) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            client = builder.build();

            this.callback = callback;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param pairs 发送键值对
     * @param files 发送图片
     */
    public Object postImages(Context context, String url, Map<String, String> pairs, List<String> files,
                             boolean mustHaveValue) {
        // Adds one "img" part per path, then one part per string pair, and runs the form
        // synchronously through execute. It returns execute's result, or null after logging when
        // building the request throws.
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);//设置提交的数据类型
            //设置文件
            for (int i = 0; files != null && i < files.size(); i++) {
                File f = new File(files.get(i));
                // The full path becomes the part's filename, and OkHttp reads the file only when
                // execute writes the body.
                builder.addFormDataPart("img", files.get(i), RequestBody.create(imageMediaType, f));
            }

            if (pairs != null && pairs.size() > 0) {
                //设置其他字段
                for (Map.Entry<String, String> entry : pairs.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            } else {
                // This placeholder part means a form with neither files nor pairs still has one
                // part, since MultipartBody.Builder.build throws when no part was added.
                builder.addFormDataPart("tmp", "");
            }

            MultipartBody body = builder.build();

            Request.Builder buildRequest = new Request.Builder();
            // The rewritten URL is sent, but failures are logged with the URL as passed in.
            buildRequest.url(HostOverride.apply(url));
            buildRequest.post(body);

            return execute(context, buildRequest.build(), mustHaveValue);
        } catch (Exception e) {
            e.printStackTrace();
            logException(context, url, e.getMessage());
        }
        return null;
    }

    /**
     * Synchronous multipart form post (with image files, if any); returns the body as for get, or
     * null on any failure.
     */
    public Object postSync(Context context, String url, Map<String, String> pairs, List<String> files,
                           boolean mustHaveValue) {
        return postImages(context, url, pairs, files, mustHaveValue);
    }

    /**
     * Asynchronous form post; the result reaches the callback given to init, with tag.
     */
    public void post(Context context, String url, Map<String, String> pairs, Object tag, boolean mustHaveValue) {
        postForm(context, url, pairs, tag, mustHaveValue);
    }

    /**
     * The body of a GET as bytes whatever its content type, or null on any failure.
     */
    public byte[] loadBytes(Context context, String url, boolean mustHaveValue) {
        Object result = get(context, url, mustHaveValue);
        if (result instanceof String) {
            return ((String) result).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
        // A failed request returns null, and the cast passes that null through.
        return (byte[]) result;
    }

    /**
     * Blocking GET that returns execute's result. It returns null after logging when the request
     * cannot be built, for example when Request.Builder.url rejects a malformed URL.
     */
    public Object get(Context context, String url, boolean mustHaveValue) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(HostOverride.apply(url));

            return execute(context, builder.build(), mustHaveValue);
        } catch (Exception e) {
            logException(context, url, e.getMessage());
        }
        return null;
    }


    /**
     * Runs the call on the calling thread. A non-2xx response is logged and gives null. JSON and
     * plain-text bodies come back as a String; every other content type, or a missing header,
     * comes back as a byte[]. An IOException is logged and gives null, and the BaseActivity dialog
     * shown for mustHaveValue is hidden in finally on every path.
     */
    private Object execute(Context context, Request request, boolean mustHaveValue) {
        if (mustHaveValue && context instanceof BaseActivity) {
            ((BaseActivity) context).progressDlg().showMessage("正在请求数据，请稍后！");
        }

        // Every call goes through the one instance client, so connections are pooled across
        // requests.
        Call call = client.newCall(request);
        try {
            Response response = call.execute();

            if (!response.isSuccessful()) {
                logError(context, request, response.code(), response.message(), "");
                return null;
            }
            // Example: "application/json; charset=utf-8" matches the first test and returns a
            // String, while "image/png" reaches the last branch and returns bytes.
            String contenttype = response.header("Content-Type");
            if (contenttype != null && contenttype.contains("application/json")) {
                return response.body().string();
            } else if (contenttype != null && contenttype.contains("text/plain")) {
                return response.body().string();
            } else if (contenttype != null && contenttype.toLowerCase().contains("image/jpeg")) {
                return response.body().bytes();
            } else {
                return response.body().bytes();
            }
        } catch (IOException e) {
            logError(context, request, 0, "", e.getMessage());
        } finally {
            if (mustHaveValue && context instanceof BaseActivity) {
                ((BaseActivity) context).progressDlg().hide();
            }
        }
        return null;
    }

    /**
     * Builds a multipart form from the pairs, with the "tmp" placeholder when there are none, and
     * enqueues it. If building or enqueueing throws, the exception is logged and the callback is
     * never called.
     */
    public void postForm(Context context, String url, Map<String, String> pairs,
                         final Object tag, final boolean mustHaveValue) {
        try {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);//设置提交的数据类型

            if (pairs != null && pairs.size() > 0) {
                //设置其他字段
                for (Map.Entry<String, String> entry : pairs.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            } else {
                builder.addFormDataPart("tmp", "");
            }

            MultipartBody body = builder.build();

            Request.Builder buildRequest = new Request.Builder();
            buildRequest.url(HostOverride.apply(url));
            buildRequest.post(body);

            enqueue(context, buildRequest.build(), tag, mustHaveValue);
        } catch (Exception e) {
            AdErrorLogger.logException(context, e);
        }
    }

    /**
     * When mustHaveValue is set, a new ProgressDlg is shown before the call and dismissed first in
     * both callbacks. OkHttp runs those callbacks on its own worker thread, so callback.onResult
     * is called off the main thread.
     */
    private void enqueue(Context context, final Request request, final Object tag, final boolean mustHaveValue) {

        final ProgressDlg dlg = mustHaveValue ? new ProgressDlg(context) : null;
        if (mustHaveValue) {
            dlg.showMessage("正在请求数据，请稍后！");
        }

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mustHaveValue) {
                    dlg.dismiss();
                }

                // The callback learns of the failure before it is logged, with tag passed back
                // unchanged so the caller can match the request.
                callback.onResult(context, false, null, tag, mustHaveValue);
                logError(context, request, 0, e.getMessage(), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mustHaveValue) {
                    dlg.dismiss();
                }

                try {
                    String cmdstring = request.url().uri().toString();
                    if (!response.isSuccessful()) {
                        callback.onResult(context, false, null, tag, mustHaveValue);
                        logError(context, request, response.code(), response.message(), "");
                        return;
                    }

                    String contenttype = response.header("Content-Type");
                    // Only a header equal to "image/jpeg", in any case, yields bytes. "image/jpeg;
                    // charset=x" or any other type is read as a String, unlike execute, which
                    // returns bytes for every non-text type.
                    if (contenttype != null && contenttype.equalsIgnoreCase("image/jpeg")) {
                        callback.onResult(context, true, response.body().bytes(), tag, mustHaveValue);
                    } else {
                        String result = response.body().string();
                        callback.onResult(context, true, result, tag, mustHaveValue);
                    }
                } catch (Exception e) {
                    // Reading the body can throw. The callback then gets a failure with a null
                    // result, and the error is logged with the response's status.
                    callback.onResult(context, false, null, tag, mustHaveValue);
                    logError(context, request, response.code(), response.message(), e.getMessage());
                }
            }
        });
    }

    /**
     * Static asynchronous GET through sharedClient. The callback may be null; it receives null
     * context and tag. Unlike enqueue, a body-read failure passes the exception message as the
     * result.
     */
    public static void getAsync(final Context context, String url, final ResponseCallback callback, final boolean mustHaveValue) {
        final ProgressDlg dlg = mustHaveValue ? new ProgressDlg(context) : null;
        if (mustHaveValue) {
            dlg.showMessage("正在请求数据，请稍后！");
        }

        // The first call builds the client with OkHttp's default timeouts plus the interceptor,
        // and later calls reuse it.
        if (sharedClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(interceptor);
            sharedClient = builder.build();
        }

        Request.Builder builder = new Request.Builder();
        builder.url(HostOverride.apply(url));
        final Request request = builder.build();

        Call call = sharedClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mustHaveValue) {
                    dlg.dismiss();
                }

                if (callback != null) {
                    callback.onResult(null, false, null, null, mustHaveValue);
                }
                logError(context, request, 0, e.getMessage(), e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (mustHaveValue) {
                    dlg.dismiss();
                }

                try {
                    if (!response.isSuccessful()) {
                        if (callback != null) {
                            callback.onResult(null, false, null, null, mustHaveValue);
                        }
                        logError(context, request, response.code(), response.message(), "");
                        return;
                    }

                    String contenttype = response.header("Content-Type");
                    if (contenttype != null && contenttype.equalsIgnoreCase("image/jpeg")) {
                        if (callback != null) {
                            callback.onResult(null, true, response.body().bytes(), null, mustHaveValue);
                        }
                    } else {
                        String result = response.body().string();
                        if (callback != null) {
                            callback.onResult(null, true, result, null, mustHaveValue);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onResult(null, false, e.getMessage(), null, mustHaveValue);
                    }
                    logError(context, request, response.code(), response.message(), e.getMessage());
                }
            }
        });
    }


}
