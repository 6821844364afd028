/*
 * Owns the single OkHttpClient that every request of the app goes through. Public methods build a
 * Request with build and hand it to enqueue for asynchronous calls or to execute for blocking
 * ones. Both turn every outcome into one shape: the body read by readBody on 2xx, or a status code
 * and message on failure. Sharing one client means a shared connection pool and dispatcher, which
 * cancelTag relies on to find tagged calls.
 */
package com.umeng.umzid.pro;

import android.content.Context;
import android.util.Log;

import com.evveza.adreader.util.HostOverride;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client (OkHttp). ApiEngine wraps it for the service/api classes; a few classes
 * use its client directly.
 *
 * Every answer with a 2xx status reaches Callback.onResponse with the body: a String for text
 * content (JSON, text, XML, HTML or no content type), a byte[] for binary content. Any other
 * status reaches onFailure with the HTTP code and message; a transport failure reaches onFailure
 * with code -1 and the exception text. The log object passed in comes back unchanged in both.
 * Callbacks run on OkHttp's worker threads; an exception thrown by onResponse is logged. A call
 * cancelled through cancelTag calls neither.
 */
public class HttpManager {
    /**
     * Negative so it cannot be mistaken for an HTTP status; used for an invalid URL, an I/O error,
     * or a body that could not be read.
     */
    public static final int CODE_TRANSPORT_FAILURE = -1;
    private static final String TAG = "HttpManager";
    /**
     * Content type of every postJson body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile HttpManager instance;

    private final OkHttpClient client;

    private HttpManager() {
        // Each phase times out after 10 seconds. HostOverride.INTERCEPTOR runs on every request,
        // on top of HostOverride.apply, which build uses on the URL.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(HostOverride.INTERCEPTOR)
                .build();
    }

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * The shared client, for callers that build their own requests.
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Exactly one of the two methods runs per call, unless the call was cancelled through
     * cancelTag.
     */
    public interface Callback {
        void onResponse(Object body, Object log);

        void onFailure(int code, String msg, Object log);
    }

    /**
     * Outcome of a synchronous call. A failure has no body; a success has code 200..299.
     */
    public static class Result {
        /**
         * Holds the value from readBody on success; stays null whenever failure is true.
         */
        private final Object body;
        private final int code;
        private final String msg;
        private final Object log;
        private final boolean failure;

        Result(Object body, int code, String msg, Object log, boolean failure) {
            this.body = body;
            this.code = code;
            this.msg = msg;
            this.log = log;
            this.failure = failure;
        }

        public Object getBody() {
            return body;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public Object getLog() {
            return log;
        }

        public boolean isFailure() {
            return failure;
        }
    }

    public void get(Context context, String url, Object log, Callback callback) {
        enqueue(build(url, null, null), log, callback);
    }

    /**
     * Blocks the calling thread until the response is read or a timeout ends it.
     */
    public Result getSync(Context context, String url, Object log) {
        return execute(build(url, null, null), log);
    }

    public void postForm(Context context, String url, Map<String, String> params, Object log, Callback callback) {
        enqueue(build(url, null, formBody(params)), log, callback);
    }

    /**
     * Same as postForm; the request carries tag, so cancelTag(tag) drops it.
     */
    public void postFormWithTag(String tag, String url, Map<String, String> params, Object log, Callback callback) {
        enqueue(build(url, tag, formBody(params)), log, callback);
    }

    public Result postFormSync(Context context, String url, Map<String, String> params, Object log) {
        return execute(build(url, null, formBody(params)), log);
    }

    public void postJson(Context context, String url, String json, Object log, Callback callback) {
        // A null json is sent as an empty JSON-typed body rather than rejected.
        RequestBody body = RequestBody.create(JSON, json == null ? "" : json);
        enqueue(build(url, null, body), log, callback);
    }

    /**
     * Multipart form: each param as a field, each existing file under fileKey with mediaType.
     */
    public void postMultipart(Context context, String url, Map<String, String> params, List<String> filePaths,
                              MediaType mediaType, String fileKey, Object log, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Stays true only when no field and no existing file was added, which triggers the
        // placeholder part below.
        boolean empty = true;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                empty = false;
            }
        }
        if (filePaths != null) {
            for (String path : filePaths) {
                File file = new File(path);
                // Paths of missing files are skipped silently, so a list with only missing files
                // behaves like an empty one.
                if (!file.exists()) {
                    continue;
                }
                builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(mediaType, file));
                empty = false;
            }
        }
        if (empty) {
            // A multipart body needs at least one part.
            builder.addFormDataPart("tmp", "");
        }
        enqueue(build(url, null, builder.build()), log, callback);
    }

    /**
     * Cancels queued and running calls made with this tag; their callbacks are not called.
     */
    public void cancelTag(String tag) {
        // Untagged requests have no tag, so tag.equals never matches them; only requests from
        // postFormWithTag can be cancelled here.
        if (tag == null) {
            return;
        }
        // A call sits either in the queue or among the running calls, so both lists are scanned.
        // OkHttp then reports the cancellation as a failure, and enqueue swallows it through
        // isCanceled.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * A GET when body is null, else a POST. Returns null for a missing or malformed URL, which
     * enqueue and execute turn into a failure.
     */
    private static Request build(String url, Object tag, RequestBody body) {
        // A null return is never thrown; enqueue and execute turn it into a failure with the
        // message "invalid url".
        if (url == null) {
            return null;
        }
        Request.Builder builder;
        try {
            // The URL is trimmed before HostOverride.apply. OkHttp throws IllegalArgumentException
            // for a URL it cannot parse or whose scheme is not http or https, and that becomes a
            // null request.
            builder = new Request.Builder().url(HostOverride.apply(url.trim()));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (tag != null) {
            builder.tag(tag);
        }
        // A Request.Builder with no post body defaults to GET.
        if (body != null) {
            builder.post(body);
        }
        return builder.build();
    }

    private static RequestBody formBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null keys are dropped and null values become empty, so {"a": null} is sent as
                // "a=".
                if (entry.getKey() == null) {
                    continue;
                }
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder.build();
    }

    private void enqueue(Request request, final Object log, final Callback callback) {
        // An invalid URL reports onFailure at once on the caller's thread, not on an OkHttp worker
        // as every other outcome does.
        if (request == null) {
            if (callback != null) {
                callback.onFailure(CODE_TRANSPORT_FAILURE, "invalid url", log);
            }
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Checked first so that a call cancelled through cancelTag reaches neither
                // callback method.
                if (call.isCanceled() || callback == null) {
                    return;
                }
                callback.onFailure(CODE_TRANSPORT_FAILURE, String.valueOf(e.getMessage()), log);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object body;
                try {
                    // The body of a non-2xx answer is never read; only the status and reason
                    // phrase are passed on.
                    if (!response.isSuccessful()) {
                        if (!call.isCanceled() && callback != null) {
                            callback.onFailure(response.code(), response.message(), log);
                        }
                        return;
                    }
                    // readBody reads the whole body into memory, so the value passed on stays
                    // usable after the response is closed.
                    body = readBody(response);
                } catch (IOException e) {
                    if (!call.isCanceled() && callback != null) {
                        callback.onFailure(CODE_TRANSPORT_FAILURE, String.valueOf(e.getMessage()), log);
                    }
                    return;
                } finally {
                    // Runs on every path, including the early returns, so no connection is leaked
                    // whether the call succeeded or failed.
                    response.close();
                }
                // Checked again because cancelTag may have run while the body was being read.
                if (!call.isCanceled() && callback != null) {
                    try {
                        callback.onResponse(body, log);
                    } catch (RuntimeException e) {
                        // A failing listener must not take OkHttp's worker thread down with it.
                        Log.e(TAG, "callback failed for " + call.request().url(), e);
                    }
                }
            }
        });
    }

    private Result execute(Request request, Object log) {
        if (request == null) {
            return new Result(null, CODE_TRANSPORT_FAILURE, "invalid url", log, true);
        }
        // try-with-resources closes the response on every return, including after readBody has
        // read it.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return new Result(null, response.code(), response.message(), log, true);
            }
            return new Result(readBody(response), response.code(), response.message(), log, false);
        } catch (IOException e) {
            // Timeouts and connection errors land here, as does an I/O error while readBody reads
            // the body.
            return new Result(null, CODE_TRANSPORT_FAILURE, String.valueOf(e.getMessage()), log, true);
        }
    }

    /**
     * Text content becomes a String, binary content a byte[].
     */
    static Object readBody(Response response) throws IOException {
        ResponseBody body = response.body();
        // A missing body counts as empty text, so a success never carries a null body.
        if (body == null) {
            return "";
        }
        MediaType type = body.contentType();
        // Without a content type the body is treated as text.
        if (isBinary(type)) {
            return body.bytes();
        }
        return body.string();
    }

    private static boolean isBinary(MediaType type) {
        if (type == null) {
            return false;
        }
        // Lower-cased so that "Image/PNG" matches like "image/png".
        String kind = type.type().toLowerCase();
        String sub = type.subtype().toLowerCase();
        if (kind.equals("image") || kind.equals("audio") || kind.equals("video")) {
            return true;
        }
        // For example "application/zip", "application/x-gzip" and
        // "application/vnd.android.package-archive" count as binary, while "application/json" and
        // "text/html" come back as Strings.
        return kind.equals("application")
                && (sub.equals("octet-stream") || sub.contains("zip") || sub.contains("gzip")
                || sub.equals("x-tar") || sub.equals("pdf") || sub.contains("android.package"));
    }
}
