/*
 * Rate-limits taps with one shared timestamp behind a class-wide lock.
 */
package com.evveza.adreader.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap that comes within MIN_CLICK_INTERVAL of the last accepted one counts
 * as a fast click. The last accepted tap is shared by every caller, so a tap on one button also
 * guards the others for that time.
 */
public class ClickGuard {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True when this tap follows the last accepted one too closely and should be ignored. An
     * accepted tap becomes the new last one.
     */
    public static synchronized boolean isFastClick() {
        final long now = SystemClock.elapsedRealtime();
        // lastClickTime 0 means no tap yet, so the first tap always passes; e.g. taps at 1000 and
        // 1300 ms: the second is fast (300 < 500) and does not move the mark.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
