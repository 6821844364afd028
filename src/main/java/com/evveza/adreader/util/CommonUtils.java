package com.evveza.adreader.util;

import android.content.Context;

import com.evveza.adreader.service.api.base.ApiResponse;

import java.lang.reflect.Type;

import app.landevex.SpeechPrefs;

/**
 * 通用工具（网络层部分）：JSON 解析与请求所带的设备、应用信息。
 *
 * Every JSON method accepts the JSON text, or an object Gson produced, and returns null when the
 * input is null or cannot be converted, so a bad body never throws into the callers.
 */
public class CommonUtils {

    public static <T> T parseJson(Object json, Class<T> clazz) {
        return convert(json, clazz);
    }

    public static <T> T parseJson(Object json, Type type) {
        return convert(json, type);
    }

    public static <T> T fromJson(Object json, Class<T> clazz) {
        return convert(json, clazz);
    }

    public static <T> T fromJson(Object json, Type type) {
        return convert(json, type);
    }

    public static <T> T fromJsonByType(Object json, Type type) {
        return convert(json, type);
    }

    public static <T> T jsonToObject(Object json, Class<T> clazz) {
        return convert(json, clazz);
    }

    public static <T> T jsonToObject(Object json, Type type) {
        return convert(json, type);
    }

    public static <T> T jsonToObjectByType(Object json, Type type) {
        return convert(json, type);
    }

    public static <T> T convertToBean(Object data, Class<T> clazz) {
        return convert(data, clazz);
    }

    public static <T> T parseObject(Object data, Class<T> clazz) {
        return convert(data, clazz);
    }

    public static <T> T parseObjectWithType(Object data, Type type) {
        return convert(data, type);
    }

    public static <T> T parseJsonString(String json, Class<T> clazz) {
        return convert(json, clazz);
    }

    /**
     * The whole response as JSON text {"code":..,"msg":..,"data":..}.
     */
    public static String parseString(ApiResponse response) {
        return JsonUtil.toJson(response);
    }

    private static <T> T convert(Object json, Type type) {
        if (json == null) {
            return null;
        }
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
        return oaid == null ? "" : oaid;
    }
}
