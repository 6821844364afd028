/*
 * Starts APK downloads, either directly from a URL or by loading a page in an offscreen WebView
 * whose download events come back into the same entry point. downloadApk first checks the
 * install-unknown-apps permission for API 26+ targets, then the network state, and uses dialogs to
 * ask the user before it hands off to enqueueDownload. enqueueDownload queues the file with the
 * system DownloadManager. When a callback is given, it also registers the download with
 * DownloadProgressTracker, which polls progress. The dialog paths cast the context to Activity, so
 * callers that can reach them must pass an Activity.
 */
package com.evrovan.feedads.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evrovan.feedads.common.CommonDialog;
import com.evrovan.feedads.util.DeviceUtil;
import com.evrovan.feedads.util.DialogUtil;
import com.evrovan.feedads.util.LogUtil;

import java.io.File;

public class ApkDownloader {

    /**
     * enqueueDownload passes the new download id, as a decimal string, to onError just before
     * tracking begins. onProgress then receives integer percentages from the tracker's timer
     * thread.
     */
    public interface DownloadCallback {
        void onProgress(int progress);

        void onError(String errorMsg);
    }

    /**
     * Package-private hook used by the permission dialog's button; it forwards to the per-app
     * settings screen.
     */
    static void openInstallPermissionSettings(Context context) {
        openUnknownAppSourceSettings(context);
    }

    /**
     * Returns at once on an empty url. Every failure is caught, logged and reported rather than
     * thrown, including a ClassCastException when a dialog is needed and the context is not an
     * Activity.
     */
    public static void downloadApk(final Context context, final String mimeType, final String url,
                                   final boolean silent, final DownloadCallback downloadCallback) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // 判断是否上8.0，并且targetSdkVersion上8.0 android app必须要有安装权限才能下载下来
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                // Without install permission nothing is queued. The dialog's positive button only
                // opens settings, so the user must start the download again afterwards.
                if (!context.getPackageManager().canRequestPackageInstalls()) {

                    DialogUtil.showDialog((Activity) context, "提示", "没有安装权限",
                            "返回", "打开权限", null, new CommonDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick() {
                                    openInstallPermissionSettings(context);
                                }
                            });
                    return;
                }
            }
            // Three cases from getNetworkType: 1 enqueues immediately, 0 shows an informational
            // dialog and downloads nothing, and any other value asks for confirmation first.
            int networkState = DeviceUtil.getNetworkType(context);
            if (1 == networkState) {
                enqueueDownload(context, mimeType, url, silent, downloadCallback, 2);
            } else {
                if (0 != networkState) {
                    DialogUtil.showDialog((Activity) context, "提示", "您当前处于非WiFi网络环境，是否确认下载", "取消", "下载", null,
                            new CommonDialog.DialogButtonListener() {
                                @Override
                                public void onButtonClick() {
                                    // Runs from the confirm button's listener, so nothing is
                                    // queued and the callback hears nothing until that tap.
                                    enqueueDownload(context, mimeType, url, silent, downloadCallback, 1);
                                }
                            });
                } else {
                    // Empty left-button text and a null listener make this dialog informational
                    // only.
                    DialogUtil.showDialog((Activity) context, "提示", "您当前处于无网络环境，无法下载，请检查网络",
                            "", "我知道了", null, null);
                }
            }
        } catch (Exception e) {
            LogUtil.log(e);
            LogUtil.report(e);
        }
    }

    /**
     * Loads url in a WebView built on the application context and never attached to a layout. A
     * download the page starts is routed to downloadApk with the caller's own context, so the
     * dialogs still get the Activity.
     */
    public static void openWebPage(final Context context, String mimeType, String url,
                                   final boolean silent, final DownloadCallback callback
    ) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            final WebView webView = new WebView(context
                    .getApplicationContext());
            webView.requestFocusFromTouch();
            WebSettings settings = webView.getSettings();
            // 自适应屏幕

            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);

            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.supportMultipleWindows();
            // With multiple windows off, links that ask for a new window load in this same
            // WebView, where the download listener below still applies.
            settings.setSupportMultipleWindows(false);

            settings.setAllowFileAccess(true);

            settings.setNeedInitialFocus(true);
            settings.setLoadsImagesAutomatically(true);

            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAppCacheEnabled(true);
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 21, mixed http content on https pages is blocked by default; this mode
                // allows it.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    LogUtil.log("下载：" + url + "; contentDisposition:" + contentDisposition + "; mimetype:" + mimetype);
                    try {
                        // The server-reported mimetype is used, not the one given to openWebPage.
                        // The WebView is destroyed after the first download starts, so later
                        // downloads from the page are never seen.
                        downloadApk(context, mimetype, url, silent, callback);
                        webView.destroy();
                    } catch (Exception ex) {
                        LogUtil.log(ex);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    String logInfo = "-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode
                            + " \ndescription=" + description + " \nfailingUrl="
                            + failingUrl;
                    LogUtil.log(logInfo);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error aborts the load, so no download can start from such a
                    // page.
                    handler.cancel();//退出
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // http, https and ftp URLs stay in the WebView. Any other scheme is handed to
                    // an external app, and returning true cancels the load here.
                    if (url.startsWith("http") || url.startsWith("ftp")) {
                        return false;
                    } else {
                        if (url.startsWith("intent://")) {
                            try {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.setComponent(null);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    intent.setSelector(null);
                                }
                            } catch (Exception e) {
                                LogUtil.log(e);
                            }
                        }

                        try {
                            // Launches the url as a browsable VIEW with no explicit component, so
                            // the system picks the handling app. A failure such as no matching
                            // activity is only logged.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setFlags(805306368);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            LogUtil.log(e);
                        }
                        return true;
                    }
                }
            });
            // Loading is asynchronous; this method returns before any download is detected.
            webView.loadUrl(url);
        } catch (Exception e) {
            LogUtil.log(e);
            LogUtil.report(e);
        }
    }

    /**
     * Precondition: urlStr must parse into an http or https Uri, otherwise the
     * DownloadManager.Request constructor throws.
     */
    private static void enqueueDownload(Context context, String mimeType,
                                        String urlStr, boolean silent, DownloadCallback downloadCallback, int networkType) {
        Uri uri = Uri.parse(urlStr);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        if (!silent) {
            // Non-silent downloads get notification visibility 2; silent ones keep the
            // DownloadManager default.
            request.setNotificationVisibility(2);
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        File file = new File("Android/data/" + context.getPackageName() + "/files/Download/apk");
        if (!file.exists()) {
            file.mkdirs();
        }

        // The file is named from System.currentTimeMillis plus .apk, so downloads queued at
        // different milliseconds never share a name.
        request.setDestinationInExternalPublicDir(
                file.getAbsolutePath() + "",
                System.currentTimeMillis() + ".apk");
        // With no mimeType set, the type comes from the server response.
        if (!TextUtils.isEmpty(mimeType)) {
            request.setMimeType(mimeType);
        }
        Toast.makeText(context, "开始下载。。。", Toast.LENGTH_SHORT).show();
        // The returned id identifies this download in every later DownloadManager query and in the
        // tracker map.
        long downloadId = downloadManager.enqueue(request);
        // Without a callback no tracker entry is created, so progress is never polled.
        if (null != downloadCallback) {
            downloadCallback.onError(downloadId + "");
            DownloadProgressTracker.getInstance().startTracking(context, downloadId, downloadCallback);
        }
    }

    /**
     * Opens the per-app install-unknown-apps settings page. That action exists only from API 26,
     * which matches the version guard on the caller path above.
     */
    private static void openUnknownAppSourceSettings(Context c) {
        Uri packageURI = Uri.parse("package:" + c.getPackageName());
        c.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI));
    }
}
