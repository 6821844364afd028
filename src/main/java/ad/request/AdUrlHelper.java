/*
 * Appends one fixed block of identity parameters to request URLs, reading the values from the
 * package name, DeviceInfo and SpeechPrefs. resolve, buildUrl and appendIds all go through
 * addCommonParams, which first strips any block added earlier, so a URL passed through twice does
 * not get a second copy.
 */
package ad.request;

import android.content.Context;
import android.text.TextUtils;

import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.ReaderUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.landevex.SpeechPrefs;

/**
 * Builds the URLs of the older request stack: every request carries the app and user identity as
 * query parameters (platId=2, appId, appVersion, channelId, deviceId, userId, sex, time).
 */
public class AdUrlHelper {

    /**
     * url with the common parameters appended; a block added before (from "platId=") is replaced.
     * An empty url and Aliyun OSS file URLs come back unchanged.
     */
    public static String resolve(Context context, String url) {
        if (TextUtils.isEmpty(url) || ReaderUtils.isAliyunUrl(url)) {
            return url;
        }
        return addCommonParams(context, url);
    }

    /**
     * url with the common parameters; always ends in a query, so callers may append "&key=value".
     */
    public static String buildUrl(Context context, String url) {
        return addCommonParams(context, url);
    }

    /**
     * The resolved url with the book and chapter the request is about.
     */
    public static String appendIds(Context context, String url, int bookId, int chapterId) {
        return resolve(context, url) + "&bookId=" + bookId + "&chapterId=" + chapterId;
    }

    public static String addCommonParams(Context context, String url) {
        String base = url.trim();
        // Everything from the character before "platId=" onward is dropped, so any parameters
        // after an earlier block are lost as well. For example, "h/p?a=1&platId=2&time=5" becomes
        // "h/p?a=1". A match at index 0 is left in place.
        int index = base.indexOf("platId=");
        if (index > 0) {
            base = base.substring(0, index - 1);
        }
        StringBuilder sb = new StringBuilder(base);
        // The separator is "?" when the base has no query, nothing when it already ends in "?" or
        // "&", and "&" otherwise. For example, "h/p" gives "h/p?platId=2" and "h/p?a=1" gives
        // "h/p?a=1&platId=2".
        sb.append(base.contains("?") ? (base.endsWith("?") || base.endsWith("&") ? "" : "&") : "?");
        sb.append("platId=2");
        append(sb, "appId", context.getPackageName());
        append(sb, "appVersion", DeviceInfo.getAppVersion(context));
        append(sb, "channelId", DeviceInfo.getChannelId(context));
        append(sb, "deviceId", DeviceInfo.getDeviceId(context));
        append(sb, "userId", SpeechPrefs.getUserId(context));
        append(sb, "sex", SpeechPrefs.getSex(context));
        append(sb, "time", DeviceInfo.getTime());
        return sb.toString();
    }

    /**
     * A click URL of the app's own ads: url with the ad code and its signature.
     */
    public static String addClickParams(Context context, String url, String code) {
        return ReaderUtils.buildEvvezaAdSign(context, url, code);
    }

    private static void append(StringBuilder sb, String key, String value) {
        sb.append('&').append(key).append('=');
        // A null value still writes "key=" with an empty value, so every key always appears in the
        // URL.
        if (value == null) {
            return;
        }
        try {
            sb.append(URLEncoder.encode(value, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not expected to run; if it did,
            // the value would be appended unencoded.
            sb.append(value);
        }
    }
}
