/*
 * Requests one ad from a remote ad service and hands its creative to AdDisplayer for rendering.
 * buildRequestUrl turns the device and screen fields from buildParams into a query string, and
 * buildParams signs them through buildSignature and md5. loadAd sends that URL as a GET on the
 * shared HttpClientHolder client. The reply arrives on an OkHttp background thread and is parsed
 * with Gson into AdResponse2. Rendering is posted back to the UI thread, and failures go to
 * AdEventTracker or AdErrorLogger.
 */
package com.evveza.adreader.service.ad.partner.ChuangShen;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.ReaderUtils;

import app.reader.core.base.report.AdErrorLogger;
import ad.view.manager.AdEventTracker;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class AdRequest2 {


    /**
     * Returns at once, and all work happens in the enqueued callback. The context must be an
     * Activity, because a successful reply is rendered through a cast to Activity and
     * runOnUiThread.
     */
    public static void loadAd(Context context, AdContent content, ViewGroup container) {
        try {
            String url = buildRequestUrl(context, content.getPlaceId(), content.getAppKey());
            OkHttpClient okHttpClient = HttpClientHolder.getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.get();
            okHttpClient.newCall(requestBuilder.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    DebugLog.logDebugDefault("onFailure: ");
                    // Transport failures are reported with code 1, the same code used when a reply
                    // parses but carries no body.
                    AdEventTracker.getInstance().reportFailure(content, 1, "request failure");
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    // A response body can be read only once, so it is kept as a string for both
                    // the log line and the parser.
                    String json = response.body().string();
                    DebugLog.logDebugDefault("onResponse: " + json);
                    try {
                        AdResponse2 adResponse = new Gson().fromJson(json, AdResponse2.class);

                        // A reply that parses but has no body counts as a failure, and the
                        // server's message is forwarded to the tracker instead of rendering.
                        if ((adResponse != null) && (adResponse.getBody() != null)) {
                            ((Activity) context).runOnUiThread(() -> {
                                try {
                                    String creative = adResponse.getBody().getContent();
                                    AdDisplayer.render(context, content, container, creative);
                                } catch (Exception throwable) {
                                    throwable.printStackTrace();
                                }
                            });
                        } else {
                            AdEventTracker.getInstance().reportFailure(content, 1, adResponse.getMessage());
                        }
                    } catch (Exception e) {
                        // Parse errors and other failures inside the callback are logged here
                        // rather than reported to the tracker.
                        AdErrorLogger.log(context, e);
                    }
                }
            });
        } catch (Exception e) {
            AdErrorLogger.log(context, e);
        }
    }


    /**
     * Collects the query fields sent to the ad service. The thumbnail size is fixed at 1200 by
     * 180, and the timestamp is Unix seconds, so 1700000000123 ms becomes 1700000000.
     */
    public static Map<String, String> buildParams(Context context, String adId, String appKey) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        Map<String, String> params = new HashMap<>();
        params.put("posId", adId);
        String adWidth = "1200";
        String adHeight = "180";


        params.put("thumbWidth", adWidth);
        params.put("thumbHeight", adHeight);
        params.put("timestamp", (int) (System.currentTimeMillis() / 1000) + "");
        params.put("platform", "2");
        params.put("device", DeviceInfo.getDevice(context));
        params.put("version", "3");
        params.put("clientType", "0");
        params.put("clientOsType", "0");
        params.put("ip", com.blankj.utilcode.util.NetworkUtils.getIPAddress(true));
        params.put("clientOsVersion", Build.VERSION.RELEASE);
        params.put("ua", "");
        params.put("screenWidth", "" + dm.widthPixels);
        params.put("screenHeight", "" + dm.heightPixels);
        params.put("screenDensity", "" + dm.densityDpi);
        params.put("andid", com.blankj.utilcode.util.DeviceUtils.getAndroidID());
        params.put("idfa", "");
        params.put("idfv", "");
        params.put("mac", com.blankj.utilcode.util.DeviceUtils.getMacAddress());
        params.put("netStatus", DeviceInfo.getNetStatus());
        params.put("netIsp", DeviceInfo.getNetIsp(context));
        // buildSignature recomputes posId, thumbnail size, platform, device and timestamp itself
        // rather than reading them from this map, so any change to those values here must be made
        // there as well.
        params.put("signature", buildSignature(context, adId, appKey));
        params.put("clientVendor", Build.BRAND);
        params.put("clientModel", Build.MODEL);

        return params;
    }


    /**
     * 构建签名
     */
    public static String buildSignature(Context context, String adId, String appKey) {
        // Joins the signed fields in a fixed order with the appKey appended as secret, then hashes
        // the whole string. For example, posId=7 gives a string starting with
        // posId=7&thumbWidth=1200&thumbHeight=180&platform=2.
        String text = ReaderUtils.format2("posId=%s&thumbWidth=%s&thumbHeight=%s&platform=%s&device=%s&timestamp=%s&secret=%s",
                adId, "1200", "180",
                "2",
                DeviceInfo.getDevice(context),
                "" + (int) (System.currentTimeMillis() / 1000),
                appKey);

        return md5(text);
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the text, encoded with the platform default
     * charset. Null or empty input, or a digest failure, yields an empty string.
     */
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] data = messageDigest.digest(text.getBytes());
            String formatData = "";
            for (byte b : data) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving ff instead
                // of a sign-extended value. A one-digit result such as a, from 0x0a, is padded to
                // 0a so every byte contributes two characters.
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                formatData += s;
            }
            return formatData;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins every parameter as key=value pairs separated by ampersands, in HashMap iteration
     * order, and appends them to the fixed endpoint.
     */
    public static String buildRequestUrl(Context context, String adId, String appKey) {
        Map<String, String> params = buildParams(context, adId, appKey);
        String param = "";
        if (params != null && params.size() >= 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only the first pair goes in without a leading ampersand.
                if (param.equals("")) {
                    param += entry.getKey() + "=" + entry.getValue();
                } else {
                    param += "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        String url = "http://openapi.toukeads.com/openapi/adservice/b.action?" + param;
        return url;
    }
}
