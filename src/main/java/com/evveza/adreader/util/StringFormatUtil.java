/*
 * Collects small helpers: locale-fixed formatting, debug and error logging, and thin delegates to
 * ReaderUtils for chapter extras and MD5. The rest convert a colour to hex, hide the soft keyboard
 * and check whether a package is installed.
 */
package com.evveza.adreader.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * 字符串格式化、日志与少量界面工具
 */
public class StringFormatUtil {

    /**
     * Formats with Locale.US, so numbers in URLs and signatures are always ASCII digits.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The signed extra for a reward-video chapter unlock, as ReaderUtils builds it.
     */
    public static String buildChapterExtra(Context context, int bookId, int chapterId) {
        return ReaderUtils.buildUnlockChapterExtra(context, bookId, chapterId);
    }

    public static String md5(String text) {
        return ReaderUtils.md5(text);
    }

    /**
     * ARGB colour as lowercase hex without "#", e.g. 0xFFF5F5F5 gives "fff5f5f5".
     */
    public static String colorToHex(int color, Context context) {
        // The context is not used. Leading zeros are dropped, so a colour with zero alpha gives
        // fewer than eight digits, e.g. 0x0000FF00 gives "ff00".
        return Integer.toHexString(color);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // Falls back to the decor view, so a window token exists even when nothing has focus.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // Any installed package resolves; a missing one throws NameNotFoundException and gives
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
