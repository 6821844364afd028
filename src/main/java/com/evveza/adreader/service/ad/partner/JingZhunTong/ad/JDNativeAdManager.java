/*
 * Builds a bid request that describes this device and one native ad slot, posts it as JSON to a
 * fixed ad exchange endpoint, and hands the first returned ad item back through FeedAdListener.
 * That same item is later passed to adShow, and to adClick or splashAdClick. These fire its
 * tracking URLs and then open a deep link, fall back to an in-app web page, or start a download,
 * depending on mediaStyle. The request object is built once per instance and reused by every later
 * load. Navigation and load delivery need the constructor Context to be an Activity; with any
 * other Context they return quietly.
 */
package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.umeng.umzid.pro.SessionHelper;
import com.umeng.umzid.pro.DeviceIds;
import com.umeng.umzid.pro.HttpManager;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.ad.common.DownService;
import com.evveza.adreader.util.ClickGuard;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.StringFormatUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class JDNativeAdManager {

    /**
     * Minimum bid copied into the single impression of every request.
     */
    public final static double bidFloor = 1.0d;
    /**
     * Two spellings of the same deep-link scheme; directOpenJdApp checks both because
     * String.contains is case-sensitive.
     */
    public final static String JD_SCHEMA_RULER = "openapp.jdmobile://";
    public final static String JD_SCHEMA_RULER_TWO = "openApp.jdMobile://";
    /**
     * Package name that directOpenJdApp probes to decide whether the deep link can be opened at
     * all.
     */
    public final static String JD_PACKAGE_NAME = "com.jingdong.app.mall";
    private static final String TAG = "JDNativeAdManager";
    private static final String adUrl = "https://dsp-x.jd.com/adx/evveza";
    /**
     * Built lazily by getRequestBean and then cached, so every load from this instance sends the
     * same request id.
     */
    private RequestBean mRequestBean;
    private String mAppKey;
    private String mPlaceId;
    /**
     * Expected values of ItemsBean.mediaStyle; any other value makes a click fire its trackers and
     * do nothing more.
     */
    public final static String AD_TYPE_JUMP = "1";
    public final static String AD_TYPE_DOWNLOAD = "2";
    /**
     * Static, so all instances share it; each started download takes the current value and then
     * bumps it, giving 1001, 1002 and so on across the process.
     */
    private static int downloadId = 1001;

    /**
     * Must be an Activity for navigation or a successful load callback to happen; other Context
     * types make dealWithJumpUrl, directOpenJdApp and successful loads return without effect.
     */
    private Context mContext;

    public JDNativeAdManager(Context context, String appKey, String placeId) {
        this.mContext = context;
        this.mAppKey = appKey;
        this.mPlaceId = placeId;
    }

    /**
     * Maps the utility library's network type to the request's connectiontype codes listed below.
     * Only WiFi, 2G, 3G and 4G are mapped, so Ethernet, newer cellular types and unknown networks
     * all send 0.
     */
    private int getConnectType() {
        int conectType = 0;
        switch (NetworkUtils.getNetworkType()) {
                /*联网类型。0-Unknown; 1-Ethernet; 2-WIFI; 3-Cellular网络，未知代; 4-2G; 5-3G; 6-4G*/
            case NETWORK_WIFI:
                conectType = 2;
                break;
            case NETWORK_2G:
                conectType = 4;
                break;
            case NETWORK_3G:
                conectType = 5;
                break;
            case NETWORK_4G:
                conectType = 6;
                break;
            default:
                break;
        }
        return conectType;
    }


    /**
     * Returns the cached request if one exists, so width and height only take effect on the first
     * call per instance. Otherwise it fills the device, one native impression and the app bundle
     * from session helpers and Build fields; the impression id is the request id plus the suffix
     * "id".
     */
    private RequestBean getRequestBean(int width, int height) {
        if (this.mRequestBean != null) {
            return this.mRequestBean;
        }
        DeviceIds bean = SessionHelper.getInstance().getDeviceIds();
        this.mRequestBean = new RequestBean();
        // A random UUID with its dashes removed, giving 32 lowercase hex characters, used as the
        // request id.
        String uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
        mRequestBean.id = uuid;
        mRequestBean.version = "3.3";

        RequestBean.DeviceBean deviceBean = new RequestBean.DeviceBean();
        deviceBean.os = "android";
        deviceBean.osv = Build.VERSION.SDK_INT + "";
        deviceBean.did = bean.deviceId;
        // A hash of the device id is sent alongside it, while ifamd5 stays an empty string here.
        deviceBean.didmd5 = StringFormatUtil.md5(deviceBean.did);
        deviceBean.oid = bean.oaid;
        deviceBean.ifamd5 = "";
        deviceBean.ip = EvveZaApplication.mUserIp;
        deviceBean.ua = SessionHelper.getInstance().getUserAgent();
        deviceBean.connectiontype = getConnectType();
        deviceBean.make = Build.BRAND;
        deviceBean.model = Build.MODEL;
        deviceBean.hwv = Build.MANUFACTURER;
        // The carrier defaults to mobile when the operator name is empty or unrecognised. The
        // unicom branch needs an exact match with its string, whereas telecom matches any name
        // that contains its string.
        String carrier = "mobile";// unicom telecom mobile
        String carrierAdv = NetworkUtils.getNetworkOperatorName();
        if (!TextUtils.isEmpty(carrierAdv)) {
            if (carrierAdv.equals("联通")) {
                carrier = "unicom";
            } else if (carrierAdv.contains("电信")) {
                carrier = "telecom";
            } else {
                carrier = "mobile";
            }
        }
        deviceBean.carrier = carrier;
        DisplayMetrics metrics = SessionHelper.getInstance().getDisplayMetrics();
        deviceBean.screenheight = metrics.heightPixels;
        deviceBean.screenwidth = metrics.widthPixels;
        deviceBean.ppi = metrics.densityDpi;
        // Location is always sent as 0.0, 0.0; Gson still writes these primitive fields.
        deviceBean.geo = new RequestBean.DeviceBean.GeoBean();
        deviceBean.geo.lat = 0.0;
        deviceBean.geo.lon = 0.0;
        mRequestBean.device = deviceBean;

        List<RequestBean.ImpBean> impList = new ArrayList<>();
        RequestBean.ImpBean impBean = new RequestBean.ImpBean();
        impBean.id = uuid + "id";
        impBean.tagid = this.mPlaceId;
        RequestBean.ImpBean.NativeBean nativeBean = new RequestBean.ImpBean.NativeBean();
        nativeBean.w = width;
        nativeBean.h = height;
        // Asks for one ad with one image; the loaders only read the first item of the response
        // anyway.
        nativeBean.count = 1;
        nativeBean.imgnum = 1;
        impBean.nativeX = nativeBean;
        // Tells the exchange the app accepts deep links, which dealWithJumpUrl and directOpenJdApp
        // then try first.
        impBean.isdeeplink = true;
        impBean.bidfloor = bidFloor;
        impList.add(impBean);
        mRequestBean.imp = impList;
        RequestBean.AppBean appBean = new RequestBean.AppBean();
        appBean.bundle = CommonUtils.getPackageName(EvveZaApplication.getInstance());
        mRequestBean.app = appBean;
        return mRequestBean;
    }

    /**
     * Fire-and-forget GET for a tracking URL on OkHttp's thread pool; failures are ignored and
     * nothing is retried.
     */
    private void reportUrl(String url) {
        OkHttpClient mOkHttpClient = HttpManager.getInstance().getClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body to the end consumes the response so OkHttp can release the
                // connection.
                response.body().string();
            }
        });
    }

    /**
     * Handles a tap on a feed ad. It drops taps that ClickGuard reports as too fast and reports
     * every click tracker, then acts on mediaStyle: jump items go through dealWithJumpUrl, and
     * download items start DownService with the next downloadId.
     */
    public void adClick(NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean itemBean) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        List<String> trackUrls = itemBean.clickMonitorUrls;
        if (trackUrls != null && trackUrls.size() > 0) {
            for (String url : trackUrls) {
                reportUrl(url);
            }
        }
        if (AD_TYPE_JUMP.equals(itemBean.mediaStyle)) {
            dealWithJumpUrl(itemBean.dplUrl, itemBean.clickUrl);
        } else if (AD_TYPE_DOWNLOAD.equals(itemBean.mediaStyle)) {
            DownService.startDownload(EvveZaApplication.getInstance(), itemBean.downloadUrl, itemBean.title, downloadId);
            downloadId++;
        }
    }

    /**
     * Reports each exposure URL once per call, so calling it twice for one display reports twice.
     * The singular exposalUrl field is not read here.
     */
    public void adShow(NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean itemBean) {
        List<String> trackUrls = itemBean.exposalUrls;
        if (trackUrls == null) {
            return;
        }
        for (String url : trackUrls) {
            reportUrl(url);
        }
    }

    /**
     * Prefers the deep link. A non-empty dplUrl is started as a VIEW intent, and if that throws
     * (for example, no app handles the scheme) the click URL opens in WebViewActivity instead.
     * With no deep link the click URL opens directly; with neither, nothing happens.
     */
    public void dealWithJumpUrl(String dplUrl, String clickUrl) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        if (TextUtils.isEmpty(dplUrl)) {
            if (!TextUtils.isEmpty(clickUrl)) {
                WebViewActivity.show((Activity) mContext, clickUrl, "unknown", "");
            }
        } else {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri content_url = Uri.parse(dplUrl);
                // NEW_TASK lets the target app open in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(content_url);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(clickUrl)) {
                    WebViewActivity.show((Activity) mContext, clickUrl, "unknown", "");
                }
            }
        }
    }

    //开屏广告。如果装了京东，直接拉起京东；没有装京东，就跳转定向落地页
    public void directOpenJdApp(String dplUrl, String clickUrl) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        // The deep link is tried only when the package is installed and the link uses one of the
        // two scheme spellings; every other case goes straight to the web page.
        if (StringFormatUtil.isAppInstalled(mContext, JD_PACKAGE_NAME) && !TextUtils.isEmpty(dplUrl) && (dplUrl.contains(JD_SCHEMA_RULER) || dplUrl.contains(JD_SCHEMA_RULER_TWO))) {
            //当前安装了京东
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri content_url = Uri.parse(dplUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(content_url);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(clickUrl)) {
                    WebViewActivity.show((Activity) mContext, clickUrl, "unknown", "");
                }
            }
        } else if (!TextUtils.isEmpty(clickUrl)) {
            WebViewActivity.show((Activity) mContext, clickUrl, "unknown", "");
        }
    }

    /**
     * Posts the cached request and parses the response asynchronously. Failures reach onAdFail on
     * OkHttp's background thread, carrying the HTTP code or -1 for local errors; a success reaches
     * onNativeAdLoad on the Activity's UI thread.
     */
    public void loadFeedAd(int width, int height, FeedAdListener feedAdListener) {
        RequestBean requestBean = getRequestBean(width, height);
        if (requestBean == null) {
            return;
        }
        OkHttpClient mOkHttpClient = HttpManager.getInstance().getClient();
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, String.valueOf(new Gson().toJson(requestBean)));
        Request request = new Request.Builder()
                .url(adUrl)
                .post(body)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network-level failure such as a timeout or no connection has no HTTP code, so
                // -1 is passed.
                feedAdListener.onAdFail(-1, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (!response.isSuccessful()) {
                        feedAdListener.onAdFail(response.code(), response.message());
                    } else {
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            feedAdListener.onAdFail(-1, "Response Body Is Null!");
                            return;
                        }
                        String result = responseBody.string();
                        if (TextUtils.isEmpty(result)) {
                            feedAdListener.onAdFail(-1, "Response Body Is Null!");
                            return;
                        }

                        NativeResponseBean nativeResponseBean = new Gson().fromJson(result, NativeResponseBean.class);
                        // Takes only the first bid and its first item. A missing seatbid, bid
                        // list, adm or items list throws, and the catch below turns that into
                        // onAdFail(-1, message).
                        NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean itemsBean = nativeResponseBean.seatbid.bid.get(0).adm.items.get(0);
                        if (itemsBean == null) {
                            feedAdListener.onAdFail(-1, "Response no ad");
                        } else {
                            // With a non-Activity context the loaded ad is discarded and neither
                            // callback fires.
                            if (!(mContext instanceof Activity)) {
                                return;
                            }
                            ((Activity) mContext).runOnUiThread(() -> feedAdListener.onNativeAdLoad(itemsBean));
                        }
                    }
                } catch (Exception e) {
                    // Any parse or navigation error, including malformed JSON or an empty bid
                    // list, is reported with code -1.
                    e.printStackTrace();
                    feedAdListener.onAdFail(-1, e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the same request, endpoint and response handling as loadFeedAd; only the listener
     * differs, and SplashAd passes a 1080x1920 size.
     */
    public void loadSplashAd(int width, int height, FeedAdListener splashAdListener) {
        RequestBean requestBean = getRequestBean(width, height);
        if (requestBean == null) {
            return;
        }
        OkHttpClient mOkHttpClient = HttpManager.getInstance().getClient();
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, String.valueOf(new Gson().toJson(requestBean)));
        Request request = new Request.Builder()
                .url(adUrl)
                .post(body)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                splashAdListener.onAdFail(-1, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (!response.isSuccessful()) {
                        splashAdListener.onAdFail(response.code(), response.message());
                    } else {
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            splashAdListener.onAdFail(-1, "Response Body Is Null!");
                            return;
                        }
                        String result = responseBody.string();
                        if (TextUtils.isEmpty(result)) {
                            splashAdListener.onAdFail(-1, "Response Body Is Null!");
                            return;
                        }

                        NativeResponseBean nativeResponseBean = new Gson().fromJson(result, NativeResponseBean.class);
                        // As in loadFeedAd, missing levels in the response throw and end up in
                        // onAdFail(-1, message) through the catch.
                        NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean itemsBean = nativeResponseBean.seatbid.bid.get(0).adm.items.get(0);
                        if (itemsBean == null) {
                            splashAdListener.onAdFail(-1, "Response no ad");
                        } else {
                            if (!(mContext instanceof Activity)) {
                                return;
                            }
                            ((Activity) mContext).runOnUiThread(() -> splashAdListener.onNativeAdLoad(itemsBean));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    splashAdListener.onAdFail(-1, e.getMessage());
                }
            }
        });
    }

    /**
     * Works like adClick, except that a jump item goes through directOpenJdApp, which tries the
     * deep link only when the target app is installed.
     */
    public void splashAdClick(NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean itemBean) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        List<String> trackUrls = itemBean.clickMonitorUrls;
        if (trackUrls != null && trackUrls.size() > 0) {
            for (String url : trackUrls) {
                reportUrl(url);
            }
        }
        if (AD_TYPE_JUMP.equals(itemBean.mediaStyle)) {
            directOpenJdApp(itemBean.dplUrl, itemBean.clickUrl);
        } else if (AD_TYPE_DOWNLOAD.equals(itemBean.mediaStyle)) {
            DownService.startDownload(EvveZaApplication.getInstance(), itemBean.downloadUrl, itemBean.title, downloadId);
            downloadId++;
        }
    }

    /**
     * Callback pair shared by both loaders; onAdFail receives either an HTTP status code or -1.
     */
    public interface FeedAdListener {

        void onAdFail(int code, String msg);

        void onNativeAdLoad(NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean componentName);

    }

}
