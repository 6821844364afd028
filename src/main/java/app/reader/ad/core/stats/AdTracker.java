/*
 * Routes ad request, display and click events into AdStatsReporter.sendAd, mapping each to its
 * status code.
 */
package app.reader.ad.core.stats;

import android.content.Context;

import com.evveza.adreader.bean.ad.AdContent;

/**
 * Tracks what happens to an ad: trackLoad when it is requested from its source, track when it is
 * shown (clicked false) or clicked (clicked true). Sent as advertisement records.
 */
public class AdTracker {

    public static void track(Context context, AdContent ad, boolean clicked) {
        // A click sends STATUS_CLICK with clicked true; a display sends STATUS_SHOW with clicked
        // false.
        AdStatsReporter.sendAd(context, ad, clicked ? AdStatsReporter.STATUS_CLICK : AdStatsReporter.STATUS_SHOW,
                clicked, "");
    }

    public static void trackLoad(Context context, AdContent ad) {
        AdStatsReporter.sendAd(context, ad, AdStatsReporter.STATUS_LOAD, false, "");
    }
}
