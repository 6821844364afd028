/*
 * Fetches one URL synchronously through HttpManager.getSync and reduces the answer to its data and
 * status code. The call blocks until OkHttp finishes, so it must run off the main thread. A
 * successful body passes through unchanged, as a String or byte[] chosen by HttpManager.readBody.
 */
package com.umeng.umzid.pro;

import android.content.Context;

/**
 * Fetches a file the server hands out by URL (a chapter's text, a chapter archive), blocking the
 * calling thread. The data is a String for text and a byte[] for binary files, or null when the
 * fetch failed.
 */
public class ContentLoader {

    private static volatile ContentLoader instance;

    public static ContentLoader getInstance() {
        if (instance == null) {
            synchronized (ContentLoader.class) {
                if (instance == null) {
                    instance = new ContentLoader();
                }
            }
        }
        return instance;
    }

    /**
     * data is null exactly when the fetch failed or no URL was given; a successful response with
     * no body still yields "".
     */
    public static class Result {
        private final Object data;
        private final int code;

        Result(Object data, int code) {
            this.data = data;
            this.code = code;
        }

        public Object getData() {
            return data;
        }

        /**
         * The HTTP status, or HttpManager.CODE_TRANSPORT_FAILURE.
         */
        public int getCode() {
            return code;
        }
    }

    public Result load(Context context, String url, Object log) {
        // A null or empty URL returns at once with CODE_TRANSPORT_FAILURE, without sending a
        // request.
        if (url == null || url.isEmpty()) {
            return new Result(null, HttpManager.CODE_TRANSPORT_FAILURE);
        }
        HttpManager.Result result = HttpManager.getInstance().getSync(context, url, log);
        // A failure keeps its status but drops the body: a 404 gives (null, 404), a dropped
        // connection (null, -1).
        return new Result(result.isFailure() ? null : result.getBody(), result.getCode());
    }
}
