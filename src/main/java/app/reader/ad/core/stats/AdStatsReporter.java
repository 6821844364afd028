/*
 * Turns ad and book events into server reports. Ad events all pass through sendAd, which fills one
 * Advertisement record with the ad's ids, a status code, the user and device details, and posts it
 * as JSON. Shelf actions are posted as a form, and the other events are passed unchanged to
 * ShelfReporter and StatsReporter. AdTracker also uses the status codes and sendAd.
 */
package app.reader.ad.core.stats;

import android.content.Context;
import android.os.Build;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.bi.Advertisement;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.JsonUtil;
import com.umeng.umzid.pro.ShelfReporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.landevex.SpeechPrefs;
import lib.app.core.common.stats.StatsReporter;

/**
 * Ad and shelf statistics:
 * - report(context, ad, success, result): an ad was shown, or failed with result "code_message"
 *   (advertisement report);
 * - reportShelfAction: a book was added to or deleted from the shelf;
 * - reportEvent: a recommended book in a slot ("103" chapter end);
 * - report with a book type: a button of the listening screens (the floating listen ball).
 * Reports are sent once without waiting for the answer.
 */
public class AdStatsReporter {
    /** status of an ad report: shown */
    public static final int STATUS_SHOW = 1;
    /** status of an ad report: failed to load or show */
    public static final int STATUS_FAIL = 2;
    /** status of an ad report: clicked */
    public static final int STATUS_CLICK = 3;
    /** status of an ad report: requested from its source */
    public static final int STATUS_LOAD = 4;

    public static void report(Context context, AdContent ad, boolean success, String result) {
        // success maps to STATUS_SHOW and failure to STATUS_FAIL; clicked is always false here.
        sendAd(context, ad, success ? STATUS_SHOW : STATUS_FAIL, false, result);
    }

    public static void reportShelfAction(Context context, int bookId, int chapterIndex, String action, String source) {
        // Without a context, the action is dropped.
        if (context == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId + "");
        params.put("chapterId", chapterIndex + "");
        // Null action or source is sent as an empty string, and the ids are sent as decimal text.
        params.put("action", action == null ? "" : action);
        params.put("source", source == null ? "" : source);
        ApiEngine.postFormASync(context, ActionUrl.URL_RECOMMEND_ADD_DEL_BOOK_REPORT, params, null, null, false);
    }

    public static void reportEvent(Context context, String pos, String action, int bookId, String index) {
        ShelfReporter.reportRecommend(context, pos, action, bookId, index);
    }

    public static void report(Context context, int bookId, int bookType, int button, String action,
                              String value, String source) {
        StatsReporter.reportBookEvent(context, bookId, bookType, button, action, value, source);
    }

    /**
     * Sends one advertisement record (the endpoint takes a batch, here of one).
     */
    static void sendAd(Context context, AdContent ad, int status, boolean clicked, String result) {
        // A missing context or ad drops the record silently.
        if (context == null || ad == null) {
            return;
        }
        Advertisement record = new Advertisement();
        record.fill(context);
        record.setCp(ad.getCp());
        record.setSiteId(ad.getSiteId());
        record.setPlaceId(ad.getPlaceId());
        record.setStatus(status);
        record.setClicked(clicked);
        // A null result is sent as an empty string.
        record.setResult(result == null ? "" : result);
        record.setUserId(SpeechPrefs.getUserId(context));
        record.setModel(Build.MODEL);
        record.setOsVer(Build.VERSION.RELEASE);
        record.setNetwork(DeviceInfo.getNetStatus());
        // The endpoint takes a list, so the single record is wrapped in a one-element list.
        String json = JsonUtil.toJson(Collections.singletonList(record));
        ApiEngine.postJsonASync(context, ActionUrl.URL_ADVERTISEMENT, json, null, null, false);
    }
}
