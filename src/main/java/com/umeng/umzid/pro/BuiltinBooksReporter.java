/*
 * Records one BiEventRecorder event, "20-2-1", labelled "success" or "fail" after the success
 * flag.
 */
package com.umeng.umzid.pro;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how fetching the built-in shelf books ended: reportFetched(context, success, why it failed).
 */
public class BuiltinBooksReporter {

    public static void reportFetched(Context context, boolean success, String message) {
        Map<String, String> params = new HashMap<>();
        // A null message is sent as an empty string, so "msg" is always present.
        params.put("msg", message == null ? "" : message);
        BiEventRecorder.getInstance().record("20-2-1", success ? "success" : "fail", params);
    }
}
