/*
 * Routes screen events to the reporters. reportEvent picks the recommend reporter or the cloud
 * shelf reporter from the form of the event name, and reportBookEvent passes its arguments
 * straight through.
 */
package app.report;

import android.content.Context;

import com.umeng.umzid.pro.ShelfReporter;

import lib.app.core.common.stats.StatsReporter;

/**
 * Screen events:
 * - reportEvent(context, event, action, bookId, extra): a recommend slot code ("100", "101", ...)
 *   reports a recommended book at place extra; any other event name is a button of the cloud
 *   shelf, with the book's source as extra;
 * - reportBookEvent: a button of the listening screens.
 */
public class EventReporter {

    public static void reportEvent(Context context, String event, String action, int bookId, String extra) {
        if (isRecommendSlot(event)) {
            ShelfReporter.reportRecommend(context, event, action, bookId, extra);
        } else {
            ShelfReporter.reportCloudyShelf(context, event, action, bookId, extra);
        }
    }

    public static void reportBookEvent(Context context, int bookId, int bookType, int button, String action,
                                       String value, String source) {
        StatsReporter.reportBookEvent(context, bookId, bookType, button, action, value, source);
    }

    /**
     * Recommend slots are numeric codes such as "100"; cloud shelf buttons are names.
     */
    private static boolean isRecommendSlot(String event) {
        // Only a non-empty name made entirely of digits counts. "100" goes to reportRecommend,
        // while null, "" or "100a" go to reportCloudyShelf.
        return event != null && !event.isEmpty() && event.chars().allMatch(Character::isDigit);
    }
}
