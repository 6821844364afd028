/*
 * Lazily created singleton that reads the user and device facts the request layer needs. It holds
 * no context of its own; every method fetches one from SpeechPrefs.appContext(null), so
 * SpeechPrefs must already know a context. Only the user agent is cached in memory. Everything
 * else is read from SpeechPrefs or DeviceInfo on each call.
 */
package com.umeng.umzid.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.evveza.adreader.bean.user.UserSaveInfo;
import com.evveza.adreader.util.DeviceInfo;
import com.google.gson.Gson;

import app.landevex.SpeechPrefs;

/**
 * The signed-in user and the device, as the request layer sees them. The user id, token and bind
 * state are the ones SpeechPrefs keeps; the rest of the user's record is stored beside them in the
 * same preferences file.
 */
public class SessionHelper {
    private static final String KEY_USER_SAVE_INFO = "user_save_info";
    private static final String KEY_SRC_CHANNEL_ID = "src_channel_id";

    /**
     * The field is volatile so that the double-checked creation in getInstance publishes a fully
     * built object to other threads.
     */
    private static volatile SessionHelper instance;

    /**
     * The user agent is computed on first use and kept for the life of the instance.
     */
    private String userAgent;

    private SessionHelper() {
    }

    public static SessionHelper getInstance() {
        if (instance == null) {
            synchronized (SessionHelper.class) {
                if (instance == null) {
                    instance = new SessionHelper();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return SpeechPrefs.appContext(null);
    }

    /**
     * The current user's record. Never null; before the first login its fields are empty.
     */
    public UserSaveInfo getUserSaveInfo() {
        Context context = context();
        UserSaveInfo info = null;
        // The stored JSON may hold an outdated id, token or bind state. Those three are
        // overwritten below from SpeechPrefs, which stays the source of truth.
        String json = SpeechPrefs.prefs(context).getString(KEY_USER_SAVE_INFO, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                info = new Gson().fromJson(json, UserSaveInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (info == null) {
            info = new UserSaveInfo();
        }
        info.setUserId(SpeechPrefs.getUserId(context));
        info.setToken(SpeechPrefs.getToken(context));
        // Turns the stored boolean into the record's int flag: bound becomes 1, anything else 0.
        info.isBind = SpeechPrefs.isUserBind(context) ? 1 : 0;
        return info;
    }

    /**
     * Stores the user's record sent by the server. An empty user id or token does not replace the
     * stored one.
     */
    public void saveUserSaveInfo(UserSaveInfo info) {
        if (info == null) return;
        Context context = context();
        // For example, a record with userId "u1" and an empty token stores "u1" and keeps the old
        // token.
        String userId = TextUtils.isEmpty(info.getUserId()) ? SpeechPrefs.getUserId(context) : info.getUserId();
        String token = TextUtils.isEmpty(info.getToken()) ? SpeechPrefs.getToken(context) : info.getToken();
        SpeechPrefs.saveUserInfo(context, userId, token);
        SpeechPrefs.saveIsBind(context, info.isBind);
        // The record is written as received, empty id or token included. getUserSaveInfo overlays
        // the SpeechPrefs values when reading, so those blanks are never seen.
        SpeechPrefs.prefs(context).edit().putString(KEY_USER_SAVE_INFO, new Gson().toJson(info)).apply();
    }

    /**
     * The device's identifiers.
     */
    public DeviceIds getDeviceIds() {
        Context context = context();
        // A fresh object is built on each call, so one caller's changes never reach another.
        DeviceIds ids = new DeviceIds();
        ids.oaid = SpeechPrefs.getOaid(context);
        ids.deviceId = DeviceInfo.getDeviceId(context);
        ids.installId = SpeechPrefs.getId(context);
        return ids;
    }

    /**
     * The browser user agent of this device.
     */
    public String getUserAgent() {
        if (userAgent == null) {
            String ua = null;
            try {
                // If this throws or returns an empty string, the JVM's http.agent property is used
                // instead, and "" if that property is unset.
                ua = WebSettings.getDefaultUserAgent(context());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(ua)) {
                ua = System.getProperty("http.agent", "");
            }
            // An empty result is cached too, because "" is not null, so a failed lookup is never
            // retried.
            userAgent = ua;
        }
        return userAgent;
    }

    public DisplayMetrics getDisplayMetrics() {
        // The metrics are not cached; they are taken from the context's resources on each call.
        return context().getResources().getDisplayMetrics();
    }

    /**
     * The channel the app was first installed from; recorded on the first call and kept through
     * later updates from other channels.
     */
    public String getSrcChannelId() {
        Context context = context();
        SharedPreferences sp = SpeechPrefs.prefs(context);
        String channel = sp.getString(KEY_SRC_CHANNEL_ID, null);
        // Until a non-empty channel is found, nothing is stored and every call asks DeviceInfo
        // again. Once a channel is stored, the saved value wins.
        if (TextUtils.isEmpty(channel)) {
            channel = DeviceInfo.getChannelId(context);
            if (!TextUtils.isEmpty(channel)) {
                sp.edit().putString(KEY_SRC_CHANNEL_ID, channel).apply();
            }
        }
        // Never returns null; an empty or missing channel comes back as "".
        return channel == null ? "" : channel;
    }
}
