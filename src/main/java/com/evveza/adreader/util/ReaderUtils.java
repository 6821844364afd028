/*
 * Static helpers for a reading app. They format strings and dates, filter rapid clicks, check time
 * windows read from SpeechPrefs, read screen, network and package info, and build signed request
 * payloads. The three signing builders share one pattern: put fields into a TreeMap so keys come
 * out sorted, join them as key=value with '&', then mix in a secret and hash with md5.
 * isRapidClick keeps static state in lastClickTime, so every caller in the process shares one
 * click clock. The listening and ad-free checks compare the current time with stored end times.
 */
package com.evveza.adreader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import androidx.core.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.evveza.adreader.bean.ad.GameVideoExtra;
import com.evveza.adreader.bean.ad.UnlockChapterExtra;
import com.evveza.adreader.wxapi.WechatApi;

import app.landevex.SpeechPrefs;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ReaderUtils {
    /**
     * Time in ms of the latest isRapidClick call. It starts at 0, so the first call with a real
     * clock is never counted as rapid.
     */
    private static long lastClickTime;

    /**
     * Minimum gap in ms; a call within this gap of the previous call counts as rapid.
     */
    private static int  clickIntervalMs = 1_000;


    // 格式化字符串
    public static String format2(String format, Object... args) {

        // Uses the default locale, so numbers formatted with %d or %f follow the device settings.
        return new Formatter(Locale.getDefault()).format(format, args).toString();

    }

    public static  void  logDebug(String message, Object ...args){
        logWithThrowable("ReadView", null, message, args);
    }
    public static  void logWarn(String tag, Object ...message){
    }

    public static  void logInfo(String tag, String message, Object ... objects){
    }

    public static  void logError(Throwable  e, String message, Object ...args){
        logWithThrowable("ReadView", e, message, args);
    }
    public static  void logWithThrowable(String tag, Throwable e, String message, Object ... objects){
    }

    public static String  getCurrentDate(){
        // Uses the default locale and time zone; month and day are zero-padded.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        return sdf.format(date);
    }

    /**
     * 连续短时间event进行过滤
     */
    public static  boolean  isRapidClick(){
        // 记录前后两次点击事件上下文情况
        long currentMs = System.currentTimeMillis();

        // The comparison is strict, so a call exactly 1000 ms after the last one is still rapid.
        // Example: calls at t=5000 and t=5800 give 800 > 1000 false, so the second call returns
        // true.
        boolean after_ms = currentMs - lastClickTime > clickIntervalMs;

        // This is updated on every call, rapid or not, so taps 500 ms apart keep reporting rapid
        // after the first one.
        lastClickTime = currentMs;

        return !after_ms;

    }

    public static  boolean  isBeforeDeadline(Context context){

        long readDeadline = SpeechPrefs.getReadDeadline(context);

        // A stored deadline of 0 is treated as no deadline, so the check passes.
        if (readDeadline == 0) return  true;

        long currentMs = System.currentTimeMillis();

        // The deadline itself is excluded: when currentMs equals readDeadline this returns false.
        return currentMs < readDeadline;

    }
    public  static  String intToHex(int n , Context context) {
        // Negative values give the two's-complement form; e.g. -1 yields ffffffff.
        return Integer.toHexString(n);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values; e.g. 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }


    public static String getNetworkType() {
        String type = "unknown";
        // Any other type the library reports leaves "unknown".
        switch(NetworkUtils.getNetworkType()){
            case NETWORK_WIFI:
                type="wifi";
                break;
            case NETWORK_2G:
                type="2G";
                break;
            case NETWORK_3G:
                type="3G";
                break;
            case NETWORK_4G:
                type="4G";
                break;
        }

        return type;

    }

    public static String md5(String string) {
        // Null and empty input both return the empty string without hashing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff maps the signed byte to 0..255, and the padding keeps two hex
                // digits per byte. The result is 32 lowercase hex characters; e.g. byte 0x0a gives
                // "a", padded to "0a".
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean hasAdFreeAccess(Context context) {
        boolean unlocked = SpeechPrefs.isUnlocked(context);
        boolean in_window = isWithinWindow(context);

        // Either a stored unlock or an unexpired window grants access; both are read fresh on
        // every call.
        return (unlocked || in_window);
    }
    public static boolean isAliyunUrl(String url) {

        String key = "aliyuncs.com";

        // This is a plain substring match anywhere in the url. A null url throws
        // NullPointerException.
        return url.contains(key);

    }

    public static boolean isNotificationEnabled(Context context) {

        return NotificationManagerCompat.from(context).areNotificationsEnabled();

    }

    /**
     * @return true 当前时间早于保存的截止时间
     * false 当前时间不早于保存的截止时间
     */
    public static  boolean  isWithinWindow(Context context){

        long withinMs = SpeechPrefs.getWindowEndTime(context);

        long currentMs = System.currentTimeMillis();

        // A stored end time of 0 or in the past yields false; unlike isBeforeDeadline, 0 gets no
        // special case.
        return  (currentMs < withinMs);

    }

    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        return sdf.format(date);
    }



    public static String buildUnlockChapterExtra(Context context, int book_id, int chapter_id) {
        UnlockChapterExtra extra = new UnlockChapterExtra();

        extra.setAppId(context.getPackageName());
        extra.setAppVersion(DeviceInfo.getAppVersion(context));
        extra.setChannelId(DeviceInfo.getChannelId(context));
        extra.setDeviceId(DeviceInfo.getDeviceId(context));
        extra.setUserId(SpeechPrefs.getUserId(context));
        extra.setBookId(book_id);
        extra.setChapterId(chapter_id);
        long time_ms = System.currentTimeMillis();
        extra.setTs("" + time_ms);

        // Type is 2 here and 3 in buildGameVideoExtra, and it is part of the signed fields.
        extra.setType(2);

        // The TreeMap orders keys by String order: appId, appVersion, bookId, channelId,
        // chapterId, deviceId, ts, type, userId. "channelId" sorts before "chapterId" because 'n'
        // comes before 'p'.
        Map<String, String> params = new TreeMap<>();
        params.put("type", "" + extra.getType());
        params.put("appId", extra.getAppId());
        params.put("appVersion", extra.getAppVersion());
        params.put("channelId", extra.getChannelId());
        params.put("deviceId", extra.getDeviceId());
        params.put("userId", extra.getUserId());
        params.put("bookId", "" + extra.getBookId());
        params.put("chapterId", "" + extra.getChapterId());
        params.put("ts", extra.getTs());
        String signStr = "";
        // Each entry gets a leading '&', so the string starts with one extra '&'. A null value is
        // written as "null".
        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            signStr = signStr + "&" + stringStringEntry.getKey() + "=" + stringStringEntry.getValue();
        }

        // substring(1) drops the leading '&' before the secret is appended; e.g. entries a=1 and
        // b=2 give "a=1&b=2&secret=<secret>".
        signStr = format2("%s&secret=%s", signStr.substring(1), SignSecrets.getSecret(context));

        // Only the md5 of that string is stored as the sign; the secret itself never goes into the
        // extra or its JSON.
        signStr = ReaderUtils.md5(signStr);

        extra.setSign(signStr);


        Gson gson = new Gson();
        String extraString = gson.toJson(extra);

        DebugLog.logDebugDefault(format2("getExtra extraString:%s", extraString));

        return extraString;
    }

    /**
     * Uses the same signing scheme as buildUnlockChapterExtra, with type 3. The four
     * caller-supplied open and order fields go into both the payload and the signed map, and there
     * are no book or chapter fields.
     */
    public static String buildGameVideoExtra(Context context, String openAppId, String openTs, String openSign, String outOrderId) {
        GameVideoExtra extra = new GameVideoExtra();

        extra.setType(3);
        extra.setAppId(context.getPackageName());
        extra.setAppVersion(DeviceInfo.getAppVersion(context));
        extra.setChannelId(DeviceInfo.getChannelId(context));
        extra.setDeviceId(DeviceInfo.getDeviceId(context));
        extra.setUserId(SpeechPrefs.getUserId(context));
        long time_ms = System.currentTimeMillis();
        extra.setTs("" + time_ms);

        extra.setOpenAppId(openAppId);
        extra.setOpenTs(openTs);
        extra.setOpenSign(openSign);
        extra.setOutOrderId(outOrderId);

        // Sorted key order here is appId, appVersion, channelId, deviceId, openAppId, openSign,
        // openTs, outOrderId, ts, type, userId.
        Map<String, String> params = new TreeMap<>();
        params.put("type", "" + extra.getType());
        params.put("appId", extra.getAppId());
        params.put("appVersion", extra.getAppVersion());
        params.put("channelId", extra.getChannelId());
        params.put("deviceId", extra.getDeviceId());
        params.put("userId", extra.getUserId());
        params.put("ts", extra.getTs());
        params.put("openAppId", extra.getOpenAppId());
        params.put("openTs", extra.getOpenTs());
        params.put("openSign", extra.getOpenSign());
        params.put("outOrderId", extra.getOutOrderId());
        String signStr = "";
        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            signStr = signStr + "&" + stringStringEntry.getKey() + "=" + stringStringEntry.getValue();
        }

        signStr = format2("%s&secret=%s", signStr.substring(1), SignSecrets.getSecret(context));

        signStr = ReaderUtils.md5(signStr);

        extra.setSign(signStr);


        Gson gson = new Gson();
        String extraString = gson.toJson(extra);

        return extraString;
    }

    /**
     * Builds the ad url. A sorted key=value string of device, user and app fields is hashed,
     * paired with the ad sign key and hashed again, and only code and the final sign are appended
     * to baseUrl.
     */
    public static String buildEvvezaAdSign(Context context, String baseUrl, String code) {


        String deviceId = DeviceInfo.getDeviceId(context);
        String appVersion = DeviceInfo.getAppVersion(context);
        String appId = context.getPackageName();
        String userId = SpeechPrefs.getUserId(context);
        SpeechPrefs.getAppCreateTime(context);
        String time = DeviceInfo.getTime();
        String sex = SpeechPrefs.getSex(context);
        String channelId = DeviceInfo.getChannelId(context);
        // wx is 1 when WechatApi reports it is installed, otherwise 0.
        int wx = WechatApi.getInstance().isInstalled() ? 1 : 0;

        Map<String, String> params = new TreeMap<>();
        params.put("platId", "2");
        params.put("deviceId", deviceId);
        params.put("appVersion", appVersion);
        params.put("appId", appId);
        params.put("userId", userId);
        params.put("time", time);
        params.put("sex", sex);
        params.put("channelId", channelId);
        // Concatenating with "" turns a null code into the text "null" in the signed data.
        params.put("code", "" + code);
        params.put("wx", "" + wx);
        String signData = "";
        for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
            signData = signData + "&" + stringStringEntry.getKey() + "=" + stringStringEntry.getValue();
        }

        // Drops the leading '&'; unlike the extra builders, no secret is appended at this stage.
        signData = signData.substring(1);

        DebugLog.logDebugDefault(format2("getEvvezaAdSignData sign:%s", signData));

        // This is a two-stage hash: the md5 of the sorted params goes in p and the ad sign key in
        // s. The whole string is then hashed again on the next line.
        signData = format2("p=%s&s=%s", md5(signData), SignSecrets.getAdSignKey(context));


        String sign = md5(signData);

        // code and sign are joined to baseUrl with '&' directly, and no '?' is added.
        return format2("%s&code=%s&sign=%s", baseUrl, code, sign);
    }

    public static boolean isLauncherPackage(Context context, String pkg) {

        List<String> packages = getLauncherPackages(context);

        // Uses an exact string match against the non-system launcher packages, so a system app
        // returns false even if it has a launcher entry.
        return (packages != null && packages.contains(pkg));

    }

    public static List<String> getLauncherPackages(Context context) {
        List<String> packageList = new ArrayList<>();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(
                intent, 0);

        // 只收集非系统应用的包名
        for (ResolveInfo appInfo : appList) {
            ActivityInfo activityInfo = appInfo.activityInfo;

            if (!isSystemApp(appInfo)) {
                // A package with several launcher activities is added once per activity, so the
                // list can hold duplicates.
                packageList.add(activityInfo.applicationInfo.packageName);
            }
        }

        return packageList;
    }

    public static boolean isSystemApp(ResolveInfo appInfo) {

        return ((appInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

    }

    public static List<String> splitByLength(String target, int length) {
        // Null or empty input returns null, not an empty list.
        if (target != null && target.length() >= 1) {
            // This is ceiling division: length 10 with chunk size 4 gives 2, and the remainder 2
            // raises it to 3 chunks "abcd", "efgh", "ij". A chunk size of 0 throws
            // ArithmeticException.
            int count = (target.length()) / length;

            if (target.length() % length != 0) {
                count++;
            }

            return splitIntoCount(target, length, count);

        } else {
            return null;
        }
    }

    public static List<String> splitIntoCount(String target, int length, int count) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Chunk i covers [i*length, (i+1)*length), and safeSubstring trims the last chunk at
            // the string end. With a larger count, a chunk starting exactly at the end is "" and
            // later ones are null.
            result.add(safeSubstring(target, i * length, (i + 1) * length));
        }

        return result;
    }

    public static void gotoNotificationSettings(Activity context) {
        // Opens the app details page only while notifications are off; otherwise the call does
        // nothing.
        if (!isNotificationEnabled(context)) {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The package: uri with this app's own package name selects this app's details screen.
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(localIntent);
        }
    }

    public static String safeSubstring(String target, int start, int end) {
        // A start equal to the length passes and yields "", and end is clamped to the length. A
        // negative start, or a start above end, throws from substring.
        if (start > target.length()){
            return  null;
        } else if (end > target.length()) {
            return target.substring(start, target.length());
        } else {
            return target.substring(start, end);
        }
    }

    /**
     * Listening is allowed for VIP users (a lasting listening right) and while the time unlocked
     * by a reward video has not run out.
     */
    public static boolean canListen(Context context) {
        if (SpeechPrefs.isListenRightGranted(context)) {
            return true;
        }
        // An expire time of 0 or in the past denies listening, and so does the exact expiry
        // moment.
        return System.currentTimeMillis() < SpeechPrefs.getListenRightExpireTime(context);
    }

    /**
     * Whether media is playing on the device right now (a video, or speech already running); a
     * running session then keeps its stop timer.
     */
    public static boolean isVideoPlaying(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing AudioManager counts as not playing. isMusicActive reports music playing from
        // any app, not only this one.
        return audioManager != null && audioManager.isMusicActive();
    }

    /**
     * Whether the listening stop timer is set and has not run out yet.
     */
    public static boolean isSpeechTimerActive(Context context) {
        // A stored value of 0 or any past time gives false.
        return System.currentTimeMillis() < SpeechPrefs.getListenCloseTime(context);
    }

    /**
     * Whether a listening session is open (the speech page or service has not been closed).
     */
    public static boolean isSpeechRunning(Context context) {
        return SpeechPrefs.isSpeechOpen(context);
    }

    /**
     * The signed extra that a reward video for unlocking this chapter carries.
     */
    public static String buildAdSign(Context context, int bookId, int chapterId) {
        // Delegates unchanged, so each call produces a fresh ts and therefore a new sign.
        return buildUnlockChapterExtra(context, bookId, chapterId);
    }

    /**
     * The ad request url with the ad code and its sign appended.
     */
    public static String buildAdSignUrl(Context context, String baseUrl, String code) {
        return buildEvvezaAdSign(context, baseUrl, code);
    }
}
