/*
 * Every accessor goes through prefs, which resolves the context with appContext and opens the one
 * private preferences file. Because of that, some call with a non-null Context must happen before
 * any call with null. Writes use apply, which updates the in-memory values at once and saves to
 * disk in the background, so a read right after a write sees the new value. Objects such as reader
 * settings, TTS config and timer coins are stored as Gson JSON strings, and reading them back
 * gives null on missing or bad JSON. Several methods are other names for the same key, and the
 * day-bound values compare against today().
 */
package app.landevex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evveza.adreader.bean.app.ReadSettingInfo;
import com.evveza.adreader.bean.app.TtsConfigBean;
import com.evveza.adreader.bean.task.ReadTimerCoins;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The app's preferences, kept in one SharedPreferences file: the user (id, token, bind state,
 * sex), the VIP end time, the reader settings, the listening settings and rights, the read-timer
 * coin record, the upgrade state and a few one-off flags and counters. The session helper
 * com.umeng.umzid.pro.SessionHelper and the shelf flags in com.umeng.umzid.pro.AppPrefs read and
 * write the same file.
 */
public class SpeechPrefs {
    /**
     * Other classes open this same file name, so renaming it, or any key below, makes stored
     * values unreachable on existing installs.
     */
    public static final String PREFS_NAME = "evveza_prefs";

    /**
     * These strings are the stored names; two constants with the same string would share one
     * value.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_IS_BIND = "user_is_bind";
    private static final String KEY_SEX = "user_sex";
    private static final String KEY_SEX_UPLOADED = "user_sex_uploaded";
    private static final String KEY_VIP_END_TIME = "vip_end_time";
    private static final String KEY_READ_SETTING = "read_setting_info";
    private static final String KEY_SPEECH_END_TIME = "speech_end_time";
    private static final String KEY_SPEECH_TIME = "speech_time";
    private static final String KEY_SPEECH_OPEN = "speech_open";
    private static final String KEY_SPEECH_BOOK_ID = "speech_book_id";
    private static final String KEY_SPEED = "speech_speed";
    private static final String KEY_VOICE_NAME = "speech_voice_name";
    private static final String KEY_LISTEN_EXPIRE_TIME = "listen_expire_time";
    private static final String KEY_TTS_CONFIG = "tts_config";
    private static final String KEY_REWARD_UNLOCK_DATE = "reward_unlock_date";
    private static final String KEY_REWARD_UNLOCK_COUNT = "reward_unlock_count";
    private static final String KEY_WINDOW_END_TIME = "ad_free_window_end_time";
    private static final String KEY_READ_DEADLINE = "read_deadline";
    private static final String KEY_UNLOCKED = "ad_free_unlocked";
    private static final String KEY_READ_TIMER_COINS = "read_timer_coins";
    private static final String KEY_CLOUD_REPORTED = "cloud_reported_books";
    private static final String KEY_DELETED_BOOKS = "deleted_books";
    private static final String KEY_PERMISSION_DIALOG_COUNT = "permission_dialog_count";
    private static final String KEY_APP_CREATE_TIME = "app_create_time";
    private static final String KEY_INSTALL_ID = "install_id";
    private static final String KEY_OAID = "oaid";
    private static final String KEY_UPGRADE_FLAG = "upgrade_flag";
    private static final String KEY_UPDATE_TIME = "update_time";
    private static final String KEY_SKIP_VERSION = "skip_version";
    private static final String KEY_UPGRADE_DOT = "upgrade_dot";
    private static final String KEY_FLAG_PREFIX = "flag_";

    /**
     * Returned when nothing was saved; the speed is stored as a string, not a number.
     */
    private static final String DEFAULT_SPEED = "50";
    private static final String DEFAULT_VOICE = "x_qianqian";

    /**
     * Volatile so that a context set on one thread is seen on the others; it holds an application
     * context, which outlives any activity.
     */
    private static volatile Context sAppContext;

    /**
     * The preferences of the given context; a null context falls back to the application context.
     */
    public static SharedPreferences prefs(Context context) {
        // Each call resolves the context and fetches the preferences again; within a process the
        // platform returns the same instance for the same name.
        return appContext(context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The application context of the given context, or, for null, the one remembered from an
     * earlier call (the application reads its settings here in onCreate).
     */
    public static Context appContext(Context context) {
        if (context != null) {
            // getApplicationContext can return null, and in that case the passed context itself is
            // remembered.
            Context app = context.getApplicationContext();
            // Every non-null call replaces the remembered context.
            sAppContext = app != null ? app : context;
        }
        if (sAppContext == null) {
            // A call with null before any non-null call fails here and does not reach the
            // preferences.
            throw new IllegalStateException("SpeechPrefs used before any call with a Context");
        }
        return sAppContext;
    }

    // ---------------------------------------------------------------- user

    public static String getUserId(Context context) {
        // Defaults to an empty string, not null, so callers test for emptiness.
        return prefs(context).getString(KEY_USER_ID, "");
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, "");
    }

    public static void saveUserInfo(Context context, String userId, String token) {
        // Both values go into one edit, so id and token change together; null is stored as an
        // empty string.
        prefs(context).edit()
                .putString(KEY_USER_ID, userId == null ? "" : userId)
                .putString(KEY_TOKEN, token == null ? "" : token)
                .apply();
    }

    public static void saveUser(Context context, String userId, String token) {
        // Another name for saveUserInfo, with the same keys and null handling.
        saveUserInfo(context, userId, token);
    }

    public static void saveIsBind(Context context, int isBind) {
        prefs(context).edit().putInt(KEY_IS_BIND, isBind).apply();
    }

    public static boolean isUserBind(Context context) {
        // Only the stored value 1 counts as bound; any other int, or none, gives false.
        return prefs(context).getInt(KEY_IS_BIND, 0) == 1;
    }

    /**
     * The stored sex name (see Gender), or null when none was chosen yet.
     */
    public static String getSex(Context context) {
        return prefs(context).getString(KEY_SEX, null);
    }

    public static String getGender(Context context) {
        // Another name for getSex; null still means not chosen.
        return getSex(context);
    }

    public static void saveSex(Context context, String sex) {
        // A null sex removes the key, so getSex returns null again.
        prefs(context).edit().putString(KEY_SEX, sex).apply();
    }

    public static void markSexUpdated(Context context) {
        // Only ever set to true; nothing in this class clears it.
        prefs(context).edit().putBoolean(KEY_SEX_UPLOADED, true).apply();
    }

    public static boolean isGenderUploaded(Context context) {
        return prefs(context).getBoolean(KEY_SEX_UPLOADED, false);
    }

    public static void saveVipEndTime(Context context, Date endTime) {
        // A null end time stores 0, which isVip always reads as expired.
        prefs(context).edit().putLong(KEY_VIP_END_TIME, endTime == null ? 0L : endTime.getTime()).apply();
    }

    /**
     * VIP while the stored end time is still ahead of now.
     */
    public static boolean isVip(Context context) {
        // Example: an end time 1000 ms ahead gives true now and false once the device clock passes
        // it, so changing the device clock changes the result.
        return System.currentTimeMillis() < prefs(context).getLong(KEY_VIP_END_TIME, 0L);
    }

    public static boolean isSpeechVip(Context context) {
        // Same key and result as isVip.
        return isVip(context);
    }

    // ---------------------------------------------------------------- reader settings

    /**
     * The saved reader settings, or null when none were saved yet.
     */
    public static ReadSettingInfo getReadSettingInfo(Context context) {
        String json = prefs(context).getString(KEY_READ_SETTING, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Bad JSON is logged and reported as no saved settings.
        try {
            return new Gson().fromJson(json, ReadSettingInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ReadSettingInfo getReadSettings(Context context) {
        // These two aliases and getReadSettingInfo all read the same key.
        return getReadSettingInfo(context);
    }

    public static ReadSettingInfo getReadSetting(Context context) {
        return getReadSettingInfo(context);
    }

    public static void saveReadSettingInfo(Context context, ReadSettingInfo info) {
        if (info == null) {
            // Null removes the key, so the next read gives null rather than parsing a stored null.
            prefs(context).edit().remove(KEY_READ_SETTING).apply();
        } else {
            prefs(context).edit().putString(KEY_READ_SETTING, new Gson().toJson(info)).apply();
        }
    }

    // ---------------------------------------------------------------- listening

    /**
     * The listening stop timer: the wall-clock time in ms at which speech stops, 0 for no timer.
     */
    public static void saveSpeechEndTime(Context context, long endTime) {
        prefs(context).edit().putLong(KEY_SPEECH_END_TIME, endTime).apply();
    }

    public static void setSpeechTime(Context context, long endTime) {
        // Writes its own key, separate from the stop timer that getListenCloseTime reads.
        prefs(context).edit().putLong(KEY_SPEECH_TIME, endTime).apply();
    }

    public static void setListenCloseTime(Context context, long endTime) {
        // Same key as saveSpeechEndTime.
        saveSpeechEndTime(context, endTime);
    }

    public static long getListenCloseTime(Context context) {
        // 0 when no stop timer was stored.
        return prefs(context).getLong(KEY_SPEECH_END_TIME, 0L);
    }

    /**
     * Whether a listening session is running (set when the speech page opens, cleared when the
     * session is closed from the page, the floating view or the service).
     */
    public static void setSpeechOpen(Context context, boolean open) {
        prefs(context).edit().putBoolean(KEY_SPEECH_OPEN, open).apply();
    }

    public static void setSpeaking(Context context, boolean speaking) {
        // Both aliases write the same flag that isSpeechOpen reads.
        setSpeechOpen(context, speaking);
    }

    public static void setListening(Context context, boolean listening) {
        setSpeechOpen(context, listening);
    }

    public static boolean isSpeechOpen(Context context) {
        // False until setSpeechOpen(true), or one of its aliases, has run.
        return prefs(context).getBoolean(KEY_SPEECH_OPEN, false);
    }

    public static void setSpeechBookId(Context context, int bookId) {
        prefs(context).edit().putInt(KEY_SPEECH_BOOK_ID, bookId).apply();
    }

    public static String getSpeed(Context context) {
        return prefs(context).getString(KEY_SPEED, DEFAULT_SPEED);
    }

    public static void saveSpeed(Context context, String speed) {
        // Stored as given; a null value removes the key, and the default speed returns.
        prefs(context).edit().putString(KEY_SPEED, speed).apply();
    }

    public static String getVoiceName(Context context) {
        return prefs(context).getString(KEY_VOICE_NAME, DEFAULT_VOICE);
    }

    public static void saveVoiceName(Context context, String voiceName) {
        // A null name likewise removes the key, and the default voice returns.
        prefs(context).edit().putString(KEY_VOICE_NAME, voiceName).apply();
    }

    /**
     * End of the listening time unlocked by a reward video, in ms.
     */
    public static void setListenExpireTime(Context context, long expireTime) {
        prefs(context).edit().putLong(KEY_LISTEN_EXPIRE_TIME, expireTime).apply();
    }

    public static long getListenRightExpireTime(Context context) {
        // 0 when none was stored.
        return prefs(context).getLong(KEY_LISTEN_EXPIRE_TIME, 0L);
    }

    /**
     * A lasting listening right, which VIP users hold.
     */
    public static boolean isListenRightGranted(Context context) {
        // Same result as isVip: true only while the VIP end time is ahead of now.
        return isSpeechVip(context);
    }

    /**
     * The stored TTS configuration, or null when none is stored.
     */
    public static TtsConfigBean getTtsConfig(Context context) {
        String json = prefs(context).getString(KEY_TTS_CONFIG, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, TtsConfigBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the TTS configuration the server sent (ConfigApi.getTtsConfig).
     */
    public static void saveTtsConfig(Context context, TtsConfigBean config) {
        // Replaces the whole stored config in one write; getTtsConfig and its aliases parse it
        // back.
        prefs(context).edit().putString(KEY_TTS_CONFIG, new Gson().toJson(config)).apply();
    }

    public static TtsConfigBean getListenConfig(Context context) {
        // This alias and getUnlockConfig both read the same stored config.
        return getTtsConfig(context);
    }

    public static TtsConfigBean getUnlockConfig(Context context) {
        return getTtsConfig(context);
    }

    /**
     * Listening unlocks earned by reward videos today; the count starts again each day.
     */
    public static int getUnlockedCount(Context context) {
        SharedPreferences sp = prefs(context);
        // The count belongs to the stored date. On a new day it reads as 0, although the old
        // number stays stored until the next recordRewardUnlock.
        if (!today().equals(sp.getString(KEY_REWARD_UNLOCK_DATE, ""))) {
            return 0;
        }
        return sp.getInt(KEY_REWARD_UNLOCK_COUNT, 0);
    }

    public static void recordRewardUnlock(Context context) {
        // Example: stored date yesterday with count 3 gives 0 + 1, so today starts at 1 and a
        // second call stores 2; date and count go into one edit.
        int count = getUnlockedCount(context) + 1;
        prefs(context).edit()
                .putString(KEY_REWARD_UNLOCK_DATE, today())
                .putInt(KEY_REWARD_UNLOCK_COUNT, count)
                .apply();
    }

    // ---------------------------------------------------------------- ad-free access

    /**
     * End of the ad-free window a reward video opened, in ms.
     */
    public static void setExpireTime(Context context, long expireTime) {
        prefs(context).edit().putLong(KEY_WINDOW_END_TIME, expireTime).apply();
    }

    public static long getWindowEndTime(Context context) {
        // 0 when no window was opened.
        return prefs(context).getLong(KEY_WINDOW_END_TIME, 0L);
    }

    /**
     * Removes the reading deadline, so reading is no longer limited by time.
     */
    public static void clearExpireTime(Context context) {
        prefs(context).edit().remove(KEY_READ_DEADLINE).apply();
    }

    /**
     * The reading deadline in ms; 0 means none.
     */
    public static long getReadDeadline(Context context) {
        return prefs(context).getLong(KEY_READ_DEADLINE, 0L);
    }

    public static boolean isUnlocked(Context context) {
        return prefs(context).getBoolean(KEY_UNLOCKED, false);
    }

    // ---------------------------------------------------------------- read timer coins

    /**
     * Today's coin record of the read timer. A record from an earlier day is replaced by a new
     * record for today with no coins sent.
     */
    public static ReadTimerCoins getReadTimerCoins(Context context) {
        String json = prefs(context).getString(KEY_READ_TIMER_COINS, null);
        ReadTimerCoins coins = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Bad JSON is logged, leaves coins null, and leads to a fresh record below.
                coins = new Gson().fromJson(json, ReadTimerCoins.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String date = today();
        // The fresh record for a new day is only returned, not stored; it is saved when the caller
        // passes it to saveReadTimerCoins.
        if (coins == null || !date.equals(coins.getDate())) {
            coins = new ReadTimerCoins(date);
        }
        return coins;
    }

    public static void saveReadTimerCoins(Context context, ReadTimerCoins coins) {
        // Null is ignored, and the stored record stays.
        if (coins == null) {
            return;
        }
        prefs(context).edit().putString(KEY_READ_TIMER_COINS, new Gson().toJson(coins)).apply();
    }

    // ---------------------------------------------------------------- cloud shelf / shelf

    /**
     * Ids of the books already reported to the cloud shelf. The set is a copy.
     */
    public static Set<String> getCloudReportSet(Context context) {
        // The set from getStringSet must not be modified, so a copy is returned, and callers may
        // change it freely.
        return new HashSet<>(prefs(context).getStringSet(KEY_CLOUD_REPORTED, new HashSet<>()));
    }

    public static void markCloudReported(Context context, int bookId) {
        Set<String> ids = getCloudReportSet(context);
        // add returns false for an id already present, which skips the write.
        if (ids.add(String.valueOf(bookId))) {
            // Putting a new set object is what makes the change persist; the copy replaces the
            // stored set.
            prefs(context).edit().putStringSet(KEY_CLOUD_REPORTED, ids).apply();
        }
    }

    public static Set<String> getReportedBookIds(Context context) {
        return getCloudReportSet(context);
    }

    public static void addReportedBookId(Context context, int bookId) {
        markCloudReported(context, bookId);
    }

    /**
     * Ids of the books removed from the shelf, '|'-joined.
     */
    public static String getDeletedBooks(Context context) {
        // An empty string when nothing was removed.
        return prefs(context).getString(KEY_DELETED_BOOKS, "");
    }

    public static void setDeletedBooks(Context context, String bookIds) {
        prefs(context).edit().putString(KEY_DELETED_BOOKS, bookIds).apply();
    }

    // ---------------------------------------------------------------- app state

    /**
     * How often the permission dialog (and with it the system permission request) was offered.
     */
    public static int getPermissionDialogCount(Context context) {
        // 0 before the first save; nothing here increments it, so callers store the new count
        // themselves.
        return prefs(context).getInt(KEY_PERMISSION_DIALOG_COUNT, 0);
    }

    public static void savePermissionDialogCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_PERMISSION_DIALOG_COUNT, count).apply();
    }

    public static int getPermissionRequestCount(Context context) {
        // Reads the same counter as getPermissionDialogCount.
        return getPermissionDialogCount(context);
    }

    /**
     * The time of the first run, in ms; recorded on the first call.
     */
    public static long getAppCreateTime(Context context) {
        SharedPreferences sp = prefs(context);
        long time = sp.getLong(KEY_APP_CREATE_TIME, 0L);
        // 0 marks a time not yet recorded; only the first call stores one, and every later call
        // returns that same value.
        if (time == 0L) {
            time = System.currentTimeMillis();
            sp.edit().putLong(KEY_APP_CREATE_TIME, time).apply();
        }
        return time;
    }

    /**
     * An id made once for this installation and kept from then on.
     */
    public static String getId(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString(KEY_INSTALL_ID, null);
        if (TextUtils.isEmpty(id)) {
            // A random UUID with the dashes removed, 32 hex characters; it is written once and
            // read back from then on.
            id = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.US);
            sp.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return id;
    }

    public static void setOaid(Context context, String oaid) {
        // A null oaid removes the key, and getOaid falls back to an empty string.
        prefs(context).edit().putString(KEY_OAID, oaid).apply();
    }

    public static String getOaid(Context context) {
        return prefs(context).getString(KEY_OAID, "");
    }

    public static void setUpgradeFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_UPGRADE_FLAG, flag).apply();
    }

    public static void setUpdateTime(Context context, int time) {
        prefs(context).edit().putInt(KEY_UPDATE_TIME, time).apply();
    }

    /**
     * The version whose upgrade the user declined.
     */
    public static void saveSkipVersion(Context context, String version) {
        prefs(context).edit().putString(KEY_SKIP_VERSION, version).apply();
    }

    /**
     * The version whose upgrade the user declined, or "" when none was.
     */
    public static String getSkipVersion(Context context) {
        return prefs(context).getString(KEY_SKIP_VERSION, "");
    }

    /**
     * The upgrade red dot state (shown or hidden).
     */
    public static void saveVisibility(Context context, String value) {
        prefs(context).edit().putString(KEY_UPGRADE_DOT, value).apply();
    }

    public static String getVisibility(Context context) {
        // An empty string until saveVisibility runs; otherwise it returns whatever string the
        // caller stored.
        return prefs(context).getString(KEY_UPGRADE_DOT, "");
    }

    /**
     * Named on/off switches sent by the server, such as "jl_btn_show".
     */
    public static void setFlag(Context context, String name) {
        // The key is the prefix plus the name; only true is ever stored, and clearFlag removes the
        // key instead of storing false.
        prefs(context).edit().putBoolean(KEY_FLAG_PREFIX + name, true).apply();
    }

    public static void clearFlag(Context context, String name) {
        prefs(context).edit().remove(KEY_FLAG_PREFIX + name).apply();
    }

    private static String today() {
        // Makes a new formatter on every call, since SimpleDateFormat is not thread-safe. It uses
        // the device's default time zone, so the day changes at local midnight, and Locale.US
        // keeps the digits stable for the string comparisons.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
