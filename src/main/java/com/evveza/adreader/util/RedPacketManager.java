/*
 * Decides whether a book cover shows a red packet by holding the activity's book ids and time
 * window in one lazily built singleton. Creating the singleton starts an asynchronous fetch of the
 * basic info. The fetch's callback parses the ids and dates and replaces the state under the
 * instance lock, which hasRedPacket also takes, so readers never see a half-updated set. Before
 * any response the set is empty and the window is open at both ends.
 */
package com.evveza.adreader.util;

import android.text.TextUtils;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The book red-packet activity: books that pay coins for reading during the activity carry a red
 * packet mark on their covers. The activity comes with the app's basic info ("bookRedPacket"),
 * which is read once, in the background, on first use; until it has arrived no book has a red
 * packet.
 */
public class RedPacketManager {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile RedPacketManager instance;

    private final Set<Integer> bookIds = new HashSet<>();
    private long startTime;
    /**
     * These defaults leave the window open at both ends, so only the id set limits the answer
     * until dates arrive.
     */
    private long endTime = Long.MAX_VALUE;

    private RedPacketManager() {
    }

    public static RedPacketManager getInstance() {
        if (instance == null) {
            synchronized (RedPacketManager.class) {
                if (instance == null) {
                    instance = new RedPacketManager();
                    // Runs once per process because it sits inside both null checks; the fetch is
                    // asynchronous, so the new instance starts with no books.
                    instance.load();
                }
            }
        }
        return instance;
    }

    /**
     * True when the book takes part in the activity and the activity is running now.
     */
    public synchronized boolean hasRedPacket(int bookId) {
        final long now = System.currentTimeMillis();
        // Both ends are inclusive: a book is marked from the exact start time through the exact
        // end time.
        return now >= startTime && now <= endTime && bookIds.contains(bookId);
    }

    private void load() {
        final Map<String, String> params = new HashMap<>();
        final String url = ActionUrl.getUrl(EvveZaApplication.getContext(), ActionType.getAppInfo, params);
        ApiEngine.postFormASync(EvveZaApplication.getContext(), url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // A non-zero code or a failure keeps the previous state, and nothing is retried.
                if (response.getCode() != 0) return;
                final AppInfo info = CommonUtils.parseJson(response.getData(), AppInfo.class);
                if (info != null && info.bookRedPacket != null) {
                    apply(info.bookRedPacket);
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
            }
        }, null, false);
    }

    private synchronized void apply(BookRedPacket activity) {
        // Cleared first, so ids dropped from the activity lose their mark.
        bookIds.clear();
        if (!TextUtils.isEmpty(activity.bookIds)) {
            // bookIds is one string of ids separated by commas, e.g. "1000,3000".
            for (String id : activity.bookIds.split(",")) {
                try {
                    // Entries are trimmed, so "1000, 3000" works; blank and non-numeric entries
                    // are skipped, e.g. "1000,,x" gives only 1000.
                    bookIds.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    // not a book id
                }
            }
        }
        startTime = parseDate(activity.startDate, 0L);
        // A missing end date means the activity never ends.
        endTime = parseDate(activity.endDate, Long.MAX_VALUE);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; an empty or unreadable date leaves that end of
     * the activity open.
     */
    private static long parseDate(String date, long open) {
        if (TextUtils.isEmpty(date)) return open;
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                // Times are read in the device's default time zone. A date-only value stands for
                // midnight, so an end date without a time ends the activity at the start of that
                // day.
                final Date parsed = new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
                if (parsed != null) return parsed.getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return open;
    }

    /**
     * The part of the app's basic info this class reads.
     */
    private static class AppInfo {
        BookRedPacket bookRedPacket;
    }

    /**
     * Field names match the JSON keys that Gson fills by reflection.
     */
    private static class BookRedPacket {
        String bookIds;
        String startDate;
        String endDate;
    }
}
