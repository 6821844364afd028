/*
 * Fetches one banner ad from the ad server, shows it in the given container and wires up its
 * impression and click tracking. loadBanner signs the request URL and enqueues it on a shared
 * OkHttp client. The response is parsed with Gson on the network thread, and bindBannerViews then
 * runs on the UI thread. Clicks end in handleBannerClick, which BannerAdLoader also uses, and
 * tracking pings go through sendReport, which ignores their responses.
 */
package app.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.BannerAdBean;
import com.evveza.adreader.service.ad.partner.ChuangShen.HttpClientHolder;
import com.evveza.adreader.service.download.apk.DownloadService;
import com.evveza.adreader.util.ReaderUtils;

import ad.view.manager.AdEventTracker;
import ad.request.AdUrlHelper;
import app.reader.core.base.report.AdErrorLogger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.IOException;

public class BannerAdHandler {
    public static void loadBanner(Context context, AdContent adContent, ViewGroup appChannelAdContainer) {

        // Common parameters are added first, so the signing step gets that URL together with the
        // slot's place id.
        String reqAdUrl = AdUrlHelper.addCommonParams(context, "https://ads.books.example/api/ad/info/get");
        reqAdUrl = ReaderUtils.buildEvvezaAdSign(context, reqAdUrl, adContent.getPlaceId());
        try {
            OkHttpClient client = HttpClientHolder.getClient();
            Request.Builder builder = new Request.Builder();
            builder.url(reqAdUrl);
            builder.get();
            // enqueue returns at once, so loadBanner itself never reports success or failure;
            // every outcome arrives later in this callback on an OkHttp worker thread.
            client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // A network failure is reported with code 1, the same code used when the
                    // server returns no data.
                    AdEventTracker.getInstance().reportFailure(adContent, 1, "request failure");
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    // The body is read outside the inner try, so a read error leaves as the
                    // declared IOException instead of reaching AdErrorLogger.
                    String str = response.body().string();
                    try {
                        Gson g = new Gson();
                        final BannerAdBean bean = g.fromJson(str, BannerAdBean.class);

                        // A parsed response needs a data object to count as a success. View work
                        // must run on the main thread, so binding is posted through the context
                        // cast to an Activity.
                        if (bean != null && bean.getData() != null) {
                            ((Activity) context).runOnUiThread(() -> {
                                try {
                                    bindBannerViews(context, adContent, bean, bean.getData().getImage(), appChannelAdContainer);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            AdEventTracker.getInstance().reportFailure(adContent, 1, bean.getMsg());
                        }


                    } catch (Exception e) {
                        // Parse errors are logged through AdErrorLogger only; the tracker gets no
                        // failure report for them.
                        AdErrorLogger.report(context, e);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            AdErrorLogger.report(context, e);
            e.printStackTrace();
        }
    }

    private static void bindBannerViews(Context context, AdContent adContent, BannerAdBean bannerAdBean, String imageUrl, ViewGroup appChannelAdContainer) {
        // The tracker builds the ad views inside the container from the title, description and
        // image URL. The empty string fills the position where the native loaders pass an action
        // text.
        View[] views = AdEventTracker.getInstance().createViews(adContent, appChannelAdContainer, bannerAdBean.getData().getTitle(), bannerAdBean.getData().getDescription(), "", imageUrl);

        // An impression is counted only when there is an image URL and at least one view. When a
        // show-tracking URL exists, it is then pinged once.
        if (imageUrl != null && views != null && views.length > 0) {
            AdEventTracker.getInstance().displayAd(adContent, null, null);
            String showReport = bannerAdBean.getData().getShowReport();
            if (showReport != null && showReport.length() > 0) {
                sendReport(showReport);
            }
        }

        // Click handling is attached even when there is no image, so views built without one still
        // open their target.
        if (views != null && views.length > 0) {
            for (int nn = 0; nn < views.length; nn++) {
                // Each click records an open, pings the click-tracking URL when present, then
                // follows the target. A second click repeats all three steps.
                views[nn].setOnClickListener(view -> {
                    AdEventTracker.getInstance().open(adContent);
                    String clickReport = bannerAdBean.getData().getClickReport();
                    if (clickReport != null && clickReport.length() > 0) {
                        sendReport(clickReport);
                    }

                    handleBannerClick(context, bannerAdBean);
                });
            }
        }
    }

    // Fires a tracking request; the response body is read and dropped.
    private static void sendReport(String urlStr) {
        OkHttpClient client = HttpClientHolder.getClient();
        Request.Builder builder = new Request.Builder();
        builder.url(urlStr);
        builder.get();
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                response.body().string();
            }
        });
    }

    /**
     * Package-private so that BannerAdLoader can share it. A goto URL takes precedence over an APK
     * URL. A value in either that does not start with "http" gets the web host prefixed; for
     * example, "/book/1" becomes the host followed by "/book/1". With neither URL set, a click
     * does nothing beyond the caller's tracking.
     */
    static void handleBannerClick(Context context, BannerAdBean bannerAdBean) {
        String gotoUrl = bannerAdBean.getData().getGotoUrl();
        if (gotoUrl != null && gotoUrl.length() > 0) {
            String fullUrl = gotoUrl.startsWith("http") ? gotoUrl : "https://web.books.example" + gotoUrl;
            // Only the goto URL gets click parameters with the ad code added; the APK URL is used
            // as it is.
            fullUrl = AdUrlHelper.addClickParams(context, fullUrl, bannerAdBean.getData().getCode());
            // Opening the page casts the context to an Activity, so the banner must have been
            // loaded with an Activity context.
            WebViewActivity.show((Activity) context, fullUrl, "unknown", "");
        } else {
            String apkUrl = bannerAdBean.getData().getApkUrl();
            if (apkUrl != null && apkUrl.length() > 0) {
                apkUrl = apkUrl.startsWith("http") ? apkUrl : "https://web.books.example" + apkUrl;
                // The download is labelled with the ad title.
                DownloadService.startDownload(context, apkUrl, bannerAdBean.getData().getTitle());
            }
        }
    }

}
