/*
 * report copies its six values into a form, turning null into an empty string, and adds the time
 * of reporting. It posts the form asynchronously through ApiEngine with no listener, so its
 * outcome is never seen. Nothing is sent while the application instance is null.
 */
package com.umeng.umzid.pro;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a failed API call to the inner error log: when it was sent, to which URL with which
 * parameters, and the HTTP code or the server code with its message. The report itself is sent
 * without error diagnosis, so a failing report is never reported again.
 */
public class ApiErrorReporter {
    private static volatile ApiErrorReporter instance;

    private ApiErrorReporter() {
    }

    /**
     * Double-checked locking on the volatile field creates the instance once.
     */
    public static ApiErrorReporter getInstance() {
        if (instance == null) {
            synchronized (ApiErrorReporter.class) {
                if (instance == null) {
                    instance = new ApiErrorReporter();
                }
            }
        }
        return instance;
    }

    /**
     * @param requestTime   send time, epoch milliseconds
     * @param httpCode      HTTP or transport code, "" when the server answered
     * @param serverCode    the response code, "" for a transport failure
     */
    public void report(String requestTime, String requestUrl, String requestParams, String httpCode,
                       String serverCode, String msg) {
        EvveZaApplication app = EvveZaApplication.getInstance();
        if (app == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("requestTime", value(requestTime));
        params.put("requestUrl", value(requestUrl));
        params.put("requestParams", value(requestParams));
        params.put("httpCode", value(httpCode));
        params.put("code", value(serverCode));
        params.put("msg", value(msg));
        // time is when the report is built, unlike requestTime, the moment the failed call was
        // sent.
        params.put("time", System.currentTimeMillis() + "");
        ApiEngine.postFormASync(app, ActionUrl.URL_INNER_ERROR_LOG, params, null, null, false);
    }

    /**
     * Keeps every key present in the form, with "" for a missing value.
     */
    private static String value(String text) {
        return text == null ? "" : text;
    }
}
