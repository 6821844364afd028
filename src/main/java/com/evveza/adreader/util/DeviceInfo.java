/*
 * Reads app and device facts (version, channel, installation id, IMEI, operator, network type),
 * keeps a few values in the private "device_info" preferences, and offers small text, JSON and UI
 * helpers. Most readers catch every exception and fall back to "" or a default, so callers
 * building request parameters get a value instead of a throw. getDeviceId holds the one piece of
 * shared state: a volatile field filled once under the class lock and backed by the same
 * preferences file as getBoolean and its siblings.
 */
package com.evveza.adreader.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * 设备与应用信息、简单偏好存储、JSON 文本及界面小工具。
 *
 * JSON is read with CommonUtils.parseJson; toJson writes an object as JSON text.
 */
public class DeviceInfo {
    private static final String PREFS = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String DEFAULT_CHANNEL = "default";
    /**
     * Cached after the first getDeviceId; volatile so a thread that sees it non-null also sees the
     * finished string.
     */
    private static volatile String deviceId;

    // ---------------------------------------------------------------- app and device

    public static String getAppVersion(Context context) {
        // Any lookup failure, and a null versionName, gives "".
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /**
     * The channel from the manifest meta-data "CHANNEL" (or "UMENG_CHANNEL"), else "default".
     */
    public static String getChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // CHANNEL wins over UMENG_CHANNEL; a value that is present but empty is skipped,
                // and a number in meta-data comes back as its text, e.g. 1001 gives "1001".
                for (String key : new String[]{"CHANNEL", "UMENG_CHANNEL"}) {
                    Object value = info.metaData.get(key);
                    if (value != null && !TextUtils.isEmpty(value.toString())) {
                        return value.toString();
                    }
                }
            }
        } catch (Exception ignored) {
            // default below
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * A stable id for this installation: the Android id when usable, else a random id; kept in
     * preferences so it never changes afterwards.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Fast path without the lock once the id is cached.
        if (deviceId != null) {
            return deviceId;
        }
        synchronized (DeviceInfo.class) {
            // Checked again under the lock, so two threads racing here store and return one id.
            if (deviceId != null) {
                return deviceId;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // A stored id wins, so the id survives process restarts; the Android id is read only
            // while nothing is stored.
            String id = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                try {
                    id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    id = null;
                }
                // An empty Android id, or one equal to the listed value, is replaced by a random
                // UUID with its dashes removed, 32 hex characters.
                if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
                    id = UUID.randomUUID().toString().replace("-", "");
                }
                // apply writes in the background; deviceId is set right after, so this process
                // keeps returning the same id even before the write lands.
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
            deviceId = id;
            return id;
        }
    }

    /**
     * The device identifier sent to ad partners; the same as getDeviceId.
     */
    public static String getDevice(Context context) {
        return getDeviceId(context);
    }

    /**
     * IMEI where the platform still grants it, else "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager or IMEI gives "", and any exception, such as a
            // SecurityException when access is refused, is caught below with the same result.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Current Unix time in seconds.
     */
    public static String getTime() {
        // Integer division truncates: 12345 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * "wifi", "2G", "3G", "4G" or "unknown".
     */
    public static String getNetStatus() {
        try {
            // Any exception from ReaderUtils.getNetworkType is turned into "unknown".
            return ReaderUtils.getNetworkType();
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * The mobile operator's name, or "" without one.
     */
    public static String getNetIsp(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * versionName of the APK at path, or "" when it cannot be read.
     */
    public static String getArchiveVersion(Context context, String path) {
        try {
            // getPackageArchiveInfo returns null for a file that is not a readable APK, which also
            // gives "".
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            return info == null || info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A file name for a download URL: the MD5 of the URL.
     */
    public static String urlToFileName(String url) {
        // null is hashed like "", so it and an empty URL share one file name.
        return ReaderUtils.md5(url == null ? "" : url);
    }

    // ---------------------------------------------------------------- preferences

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // These keys share one file with the installation id, so the key "device_id" is already
        // taken.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply saves asynchronously; a read in this process right after already sees the value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }

    // ---------------------------------------------------------------- JSON

    public static String toJson(Object object) {
        return JsonUtil.toJson(object);
    }

    // ---------------------------------------------------------------- text

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Also treats the literal text "null" as empty.
     */
    public static boolean isNullOrEmpty(String text) {
        // Trims before checking, so "  " and " NULL " both count as empty, unlike isEmpty, where "
        // " does not.
        return text == null || text.trim().length() == 0 || "null".equalsIgnoreCase(text.trim());
    }

    // ---------------------------------------------------------------- UI helpers

    /**
     * dp to pixels cut down to a whole pixel (10 dp at density 2.75 gives 27 px), unlike
     * ReaderUtils.dp2px, which rounds (28 px).
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The cast truncates like dpToPx, and the user's font scale applies; e.g. 14 sp at scaled
     * density 3.0 gives 42 px.
     */
    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static int getNavigationBarHeight(Context context) {
        // Looks up the platform's navigation_bar_height dimen by name and gives 0 when it is not
        // found; it returns the size as defined, whether or not a bar is shown.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void sendMessageDelayed(Handler handler, int what, long delayMillis) {
        // A null handler makes this a no-op instead of a NullPointerException.
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public static void openUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // Any failure, such as no app for the URL, is printed and dropped.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts target with each entry of params as an extra of its own type.
     */
    public static void startActivity(Activity activity, Class<?> target, Map<String, Object> params) {
        // activity must be non-null; unlike CommonUtils.startActivityWithParams there is no guard,
        // and no FLAG_ACTIVITY_NEW_TASK, which an Activity does not need.
        Intent intent = new Intent(activity, target);
        if (params != null) {
            Bundle extras = new Bundle();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                putExtra(extras, entry.getKey(), entry.getValue());
            }
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    private static void putExtra(Bundle extras, String key, Object value) {
        // A null value is still stored, as a null String under its key.
        if (value == null) {
            extras.putString(key, null);
        } else if (value instanceof Integer) {
            extras.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            extras.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            extras.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            extras.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            extras.putDouble(key, (Double) value);
        } else if (value instanceof String) {
            extras.putString(key, (String) value);
        } else if (value instanceof Serializable) {
            extras.putSerializable(key, (Serializable) value);
        } else {
            extras.putString(key, value.toString());
        }
    }
}
