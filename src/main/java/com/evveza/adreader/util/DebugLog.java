/*
 * Writes debug-level logcat messages only when AppUtils.isAppDebug reports a debuggable build, so
 * release builds drop every message. logDebug and logDebugDefault share one fixed tag, and
 * logDebugWithTag takes a tag from the caller.
 */
package com.evveza.adreader.util;

import android.util.Log;

public class DebugLog {
    /**
     * @Description: 打印调试信息
     */
    public static void logDebug(String msg) {
        if (com.blankj.utilcode.util.AppUtils.isAppDebug()) {
            Log.d("yueyoutag", msg);
        }
    }

    /**
     * Behaves exactly like logDebug, logging under the same fixed tag.
     */
    public static void logDebugDefault(String msg) {
        if (com.blankj.utilcode.util.AppUtils.isAppDebug()) {
            Log.d("yueyoutag", msg);
        }
    }

    /**
     * @Description: 打印调试信息
     */
    public static void logDebugWithTag(String tag, String msg) {
        if (com.blankj.utilcode.util.AppUtils.isAppDebug()) {
            Log.d(tag, msg);
        }
    }
}
