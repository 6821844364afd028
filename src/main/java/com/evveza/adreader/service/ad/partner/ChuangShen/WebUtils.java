/*
 * Helpers for ad WebViews: tearing a view down, and deciding what to do with a URL the view tries
 * to open. handleUrl sends .apk links to DownService, leaves http and https links to the caller,
 * and passes any other scheme to an external app through an ACTION_VIEW intent.
 */
package com.evveza.adreader.service.ad.partner.ChuangShen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evveza.adreader.service.ad.common.DownService;

public class WebUtils {
    /**
     * Detaches the view from its parent before stopping and destroying it. A null view is ignored,
     * and any exception during teardown is swallowed.
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        try {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
        }
    }


    private static void openInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK is added because the context need not be an Activity, and starting an
            // activity from another context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Returns true when the URL was handled here, and false when the caller should load it itself.
     * Null input returns false.
     */
    public static boolean handleUrl(Context context, String url) {
        Uri uri = null;
        if(url == null){
            return false;
        }else {
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {

            }
            if (uri == null) {
                return false;
            }
            String path = uri.getPath();
            // The .apk check looks at the path before the scheme check, so a download link such as
            // one ending in /files/app.apk goes to DownService even over http.
            if (path != null && path.endsWith(".apk")) {
                startDownload(context, url);
                return true;
            }
            if (url.startsWith("http")) {
                return false;
            }
            openInBrowser(context, url);// 打开浏览器
            return true;
        }
    }
    /**
     * Starts DownService with an empty string and 0 as its last two arguments.
     */
    public static void startDownload(Context context, String url) {
        DownService.start(context, url, "", 0);
    }
}
