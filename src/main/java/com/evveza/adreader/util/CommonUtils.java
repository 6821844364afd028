/*
 * Static helpers shared by the network layer and several screens: JSON conversion through JsonUtil
 * with null in place of exceptions, request fields read from DeviceInfo or SpeechPrefs, and small
 * starters for activities, the reader, links and settings pages. Starters return quietly on a null
 * context or activity, and where the context may not be an Activity they add
 * FLAG_ACTIVITY_NEW_TASK, which starting from a non-Activity context needs. Text helpers map null
 * to "" so callers can show the result directly.
 */
package com.evveza.adreader.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.app.NotificationManagerCompat;

import com.evveza.adreader.activity.ReadActivity;
import com.evveza.adreader.activity.WebViewActivity;

import com.evveza.adreader.service.api.base.ApiResponse;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import app.landevex.SpeechPrefs;

/**
 * 通用工具（网络层部分）：JSON 解析与请求所带的设备、应用信息。
 *
 * Every JSON method accepts the JSON text, or an object Gson produced, and returns null when the
 * input is null or cannot be converted, so a bad body never throws into the callers.
 */
public class CommonUtils {

    /**
     * Both overloads share convert, so a class and a generic Type behave the same on null, blank
     * or broken input.
     */
    public static <T> T parseJson(Object json, Class<T> clazz) {
        return convert(json, clazz);
    }

    public static <T> T parseJson(Object json, Type type) {
        return convert(json, type);
    }

    /**
     * The whole response as JSON text {"code":..,"msg":..,"data":..}.
     */
    public static String parseString(ApiResponse response) {
        // Serialises through JsonUtil, the same converter parseJson reads with.
        return JsonUtil.toJson(response);
    }

    private static <T> T convert(Object json, Type type) {
        if (json == null) {
            return null;
        }
        // A blank string is treated like null rather than passed to the parser, so "  " gives null
        // without a logged error.
        if (json instanceof String && ((String) json).trim().isEmpty()) {
            return null;
        }
        try {
            return JsonUtil.fromObject(json, type);
        } catch (Exception e) {
            StringFormatUtil.logError("CommonUtils", "json parse failed: " + e.getMessage());
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        return DeviceInfo.getAppVersion(context);
    }

    public static String getChannelId(Context context) {
        return DeviceInfo.getChannelId(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    /**
     * A time in milliseconds as the shelf's read timer keeps it, in seconds.
     */
    public static int toReadTimer(long millis) {
        // Integer division drops the remainder: 1999 ms gives 1 second, and negative times go
        // toward zero.
        return (int) (millis / 1000);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Current Unix time in seconds, as sent in the signed "time" parameter.
     */
    public static String getCurrentTime() {
        return DeviceInfo.getTime();
    }

    /**
     * "wifi", "2G", "3G", "4G" or "unknown".
     */
    public static String getNetworkType(Context context) {
        return DeviceInfo.getNetStatus();
    }

    public static String getImei(Context context) {
        return DeviceInfo.getImei(context);
    }

    public static String getOaid(Context context) {
        String oaid = SpeechPrefs.getOaid(context);
        // A missing OAID becomes "" so callers get text rather than null.
        return oaid == null ? "" : oaid;
    }

    // ---- vault and list helpers --------------------------------------------------------------

    public static void startActivity(Context context, Class<?> activityClass) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Colours the status bar with the colour resource colorRes.
     */
    public static void setStatusBarColor(int colorRes, Activity activity) {
        if (activity == null) {
            return;
        }
        // The one-argument getColor resolves the colour without applying the activity's theme.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /**
     * A book summary on one line: line breaks and full-width blanks dropped, other blank runs
     * turned into one space. null gives "".
     */
    public static String formatContent(String content) {
        if (content == null) {
            return "";
        }
        // Order matters: breaks and U+3000 are removed first, so "a\r\nb" joins to "ab"; only then
        // are remaining blank runs collapsed, so "a \t b" gives "a b", and trim drops the ends.
        return content.replaceAll("[\\r\\n\\u3000]+", "").replaceAll("\\s+", " ").trim();
    }

    /**
     * A server time "yyyy-MM-dd HH:mm:ss" as a date in the user's format; text in another form is
     * returned as it is, null as "".
     */
    public static String formatTime(Activity activity, String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            // Created per call, so no SimpleDateFormat instance, which is not thread-safe, is
            // shared between threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long millis = format.parse(time).getTime();
            return DateUtils.formatDateTime(activity, millis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * A count in units of ten thousand with one decimal, e.g. 123456 gives "12.3"; the caller adds
     * the unit ("万字").
     */
    public static String formatTenThousands(int count) {
        // Locale.US keeps the decimal mark a dot; %.1f rounds half up, so 5000 gives "0.5" and
        // 99999 gives 9.9999 → "10.0".
        return String.format(Locale.US, "%.1f", count / 10000.0);
    }

    /**
     * Opens a banner's link: a web address in the app's web page with title as its title, any
     * other address (an app link) with the app that handles it. from names the place that opens it.
     */
    public static void openLink(Activity activity, String url, String title, String from) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            WebViewActivity.show(activity, url, from, title == null ? "" : title);
            return;
        }
        try {
            // Any other scheme is handed to ACTION_VIEW so the system picks the app that handles
            // it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            StringFormatUtil.logError("CommonUtils", "no app opens " + url);
        }
    }

    // ---- reader -------------------------------------------------------------------------------

    /**
     * Opens the reader on a book the caller has just put on the shelf at chapterId; the reader
     * starts at the shelf's position of the book, which is chapterId unless the book was on the
     * shelf with a position of its own. trace is the path that led to the book.
     */
    public static void openReader(Context context, int bookId, int chapterId, String trace) {
        if (context == null) {
            return;
        }
        // keyIsTmpBook is false here, while startReadActivity sets no such extra.
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("keyBookId", bookId);
        intent.putExtra("keyIsTmpBook", false);
        intent.putExtra("keyIsTmpBookTrace", trace == null ? "" : trace);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- store helpers ------------------------------------------------------------------------

    /**
     * At most max characters of text, cut at the end; null gives "".
     */
    public static String truncate(String text, int max) {
        if (text == null) {
            return "";
        }
        // max must be at least 0, or substring throws; e.g. truncate("abcdef", 4) gives "abcd".
        return text.length() > max ? text.substring(0, max) : text;
    }

    /**
     * Starts activityClass with each value of params as an extra under its key (int, long,
     * boolean and text values; any other value as its text).
     */
    public static void startActivityWithParams(Context context, Class<?> activityClass, Map<String, Object> params) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, activityClass);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Each boxed value is unboxed so the extra is stored as its primitive type and
                // reads back with getIntExtra and the like; a null value is skipped, and a Double,
                // for instance, arrives as its text such as "1.5".
                if (value instanceof Integer) {
                    intent.putExtra(entry.getKey(), (int) (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(entry.getKey(), (long) (Long) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(entry.getKey(), (boolean) (Boolean) value);
                } else if (value != null) {
                    intent.putExtra(entry.getKey(), value.toString());
                }
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the reader straight from a book list, on a book that may not be on the shelf: the
     * reader, which holds the shelf, finds out whether it is. chapterId 0 starts where the reader
     * finds the book's progress.
     */
    public static void startReadActivity(Activity activity, int bookId, int chapterId, String trace) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ReadActivity.class);
        intent.putExtra("keyBookId", bookId);
        // Zero or a negative chapterId sets no extra, leaving the reader to pick the start.
        if (chapterId > 0) {
            intent.putExtra("keyChapterId", chapterId);
        }
        intent.putExtra("keyIsTmpBookTrace", trace == null ? "" : trace);
        activity.startActivity(intent);
    }

    /**
     * Colours the navigation bar with the colour resource colorRes.
     */
    public static void setNavigationBarColor(int colorRes, Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setNavigationBarColor(activity.getResources().getColor(colorRes));
    }

    // ---- personal tab and account screens ------------------------------------------------------

    /**
     * The app's name as the launcher shows it ("" before the application started).
     */
    public static String getAppName() {
        Context context = SpeechPrefs.appContext(null);
        if (context == null) {
            return "";
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * The app's version code, 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // Any failure, including a missing package, gives 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Whether the user lets the app show notifications (push messages).
     */
    public static boolean isPushEnabled(Context context) {
        // A null context counts as notifications off.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system page of the app's notification settings, or the app's details page where
     * that page is missing.
     */
    public static void openNotificationSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        // EXTRA_APP_PACKAGE names this app so the page opens on its own settings.
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The fallback opens the app details page addressed by a package: URI; if even that is
            // missing, only a log line remains.
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivity(details);
            } catch (ActivityNotFoundException ignored) {
                StringFormatUtil.logError("CommonUtils", "no settings page for notifications");
            }
        }
    }
}
