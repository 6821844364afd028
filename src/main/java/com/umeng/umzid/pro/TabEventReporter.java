/*
 * Stateless static senders that each post a small form once: a search-open event to the BI
 * endpoint, and a caught exception's stack trace to the error-log endpoint.
 */
package com.umeng.umzid.pro;

import android.content.Context;
import android.util.Log;

import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Small reports sent from the tabs: where search was opened from (reportSearchOpened), and a
 * caught exception (reportException).
 */
public class TabEventReporter {
    private static final String TAG = "su";

    /**
     * Reports that search was opened; entry names the tab it was opened from ("0" the shelf).
     */
    public static void reportSearchOpened(Context context, String entry) {
        final Map<String, String> params = new HashMap<>();
        params.put("event", "search");
        params.put("entry", entry);
        // No callback is passed, so nothing here sees the answer.
        ApiEngine.postFormASync(context, ActionUrl.URL_UPDATE_BI_INFO_DATA, params, null, null, false);
    }

    /**
     * Logs a caught exception and reports its stack trace. A null context only logs.
     */
    public static void reportException(Context context, Exception e) {
        // Logged before the context check, so the exception still reaches the log when nothing is
        // sent.
        Log.e(TAG, "caught", e);
        if (context == null) return;
        // The full stack trace text, causes included, becomes the single error parameter.
        final StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        final Map<String, String> params = new HashMap<>();
        params.put("error", trace.toString());
        ApiEngine.postFormASync(context, ActionUrl.URL_INNER_ERROR_LOG, params, null, null, false);
    }
}
