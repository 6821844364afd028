/*
 * Holds process-wide device and app identifiers in static fields, set elsewhere, plus the
 * application Context. fillDeviceParams copies most of them into a request parameter map under
 * fixed keys. Only pid and mid pass through StrUtil.normalize first; the rest go in as stored, so
 * an unset field arrives as a null value.
 */
package com.evrovan.feedads.data;

import android.content.Context;

import com.evrovan.feedads.utils.StrUtil;

import java.util.Map;

public final class AdSdkInfo {
    public static String pid;
    public static String mid;
    public static String sdkVersion;
    public static String imei;
    public static String androidId;
    public static String mac;
    public static String androidSdkInt;
    public static String androidSdkRelease;
    public static String packageName;
    public static String versionName;
    public static String versionCode;
    public static String model;
    public static String manufacturer;
    public static String oaid;
    public static String userAgent;
    public static int screenWidth;
    public static int screenHeight;

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        // Keeps the application context rather than the one passed in, so the static field does
        // not hold on to a shorter-lived context. A null argument throws here.
        AdSdkInfo.appContext = appContext.getApplicationContext();
    }
    /**
     * The key "i" carries imei. userAgent and the screen sizes are never written into the map.
     */
    public static void fillDeviceParams(Map<String, String> map) {
        map.put("pid", StrUtil.normalize(pid));
        map.put("mid", StrUtil.normalize(mid));
        map.put("sdkVersion", sdkVersion);
        map.put("i", imei);
        map.put("androidId", androidId);
        map.put("androidSDKInt", androidSdkInt);
        map.put("androidSDKRelease", androidSdkRelease);
        map.put("mac", mac);
        map.put("packageName", packageName);
        map.put("versionName", versionName);
        map.put("versionCode", versionCode);
        map.put("manufacturer", manufacturer);
        map.put("model", model);
        map.put("oaid", oaid);
    }
}
