/*
 * Two stateless static senders. Each builds a fresh form map from its arguments and posts it once
 * to its own endpoint with no callback, so nothing here sees the answer. Values are put as given,
 * with bookId turned into its decimal text (42 becomes "42").
 */
package com.umeng.umzid.pro;

import android.content.Context;

import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Shelf reports: what the shelf recommended and showed (reportRecommend), and what the user did
 * around the cloud shelf (reportCloudyShelf). Both are sent once without waiting for an answer.
 */
public class ShelfReporter {

    /**
     * Reports a recommended book: pos is the recommend slot ("100" top banner, "101" lines banner,
     * "103" added to the shelf, "105" new-user dialog), index its place in that slot.
     */
    public static void reportRecommend(Context context, String pos, String action, int bookId, String index) {
        final Map<String, String> params = new HashMap<>();
        params.put("pos", pos);
        params.put("action", action);
        params.put("bookId", bookId + "");
        params.put("index", index);
        ApiEngine.postFormASync(context, ActionUrl.URL_RECOMMEND_REPORT, params, null, null, false);
    }

    /**
     * Reports a cloud shelf event, e.g. ("home", "click") when the shelf opens the cloud shelf.
     * bookId is 0 and source empty when no book is concerned.
     */
    public static void reportCloudyShelf(Context context, String event, String action, int bookId, String source) {
        // Built the same way as reportRecommend, with event and source in place of pos and index,
        // and posted to the cloud-shelf endpoint instead.
        final Map<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("action", action);
        params.put("bookId", bookId + "");
        params.put("source", source);
        ApiEngine.postFormASync(context, ActionUrl.URL_CLOUDY_BOOKSHELF_REPORT, params, null, null, false);
    }
}
