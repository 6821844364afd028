/*
 * Shows a partner ad as HTML inside a WebView. show passes the placement to AdRequest2. render
 * builds the WebView and reports the display to AdEventTracker. A missing creative is reported as
 * a failure and nothing is added.
 */
package com.evveza.adreader.service.ad.partner.ChuangShen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evveza.adreader.bean.ad.AdContent;

import ad.view.manager.AdEventTracker;

/**
 * Shows the partner's creative: its HTML in a WebView handed to the slot. A tap on a link counts
 * as a click; APK links are downloaded, other non-web links open outside the app.
 */
public class AdDisplayer {

    /**
     * Requests the creative for the placement and shows it.
     */
    public static void show(Context context, AdContent content, ViewGroup container) {
        // Only starts the request; this method never creates or adds any view itself.
        AdRequest2.loadAd(context, content, container);
    }

    /**
     * Package-private, so only code in this package can hand a creative to it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    static void render(Context context, AdContent content, ViewGroup container, String creative) {
        // Reports failure code 1 and returns before any WebView is created, so an empty answer
        // leaves the slot untouched.
        if (TextUtils.isEmpty(creative)) {
            AdEventTracker.getInstance().reportFailure(content, 1, "empty creative");
            return;
        }
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Counts an open on every link the page tries to load, before WebUtils decides
                // where the link goes.
                AdEventTracker.getInstance().open(content);
                // A true result from handleUrl keeps the WebView from loading the link itself;
                // false lets the WebView follow it.
                return WebUtils.handleUrl(context, url);
            }
        });
        // Loads the creative as inline HTML with a null base URL, so the markup is not fetched
        // from a server address.
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        // showAd runs before displayAd, both with the same container and WebView.
        AdEventTracker.getInstance().showAd(content, container, webView);
        AdEventTracker.getInstance().displayAd(content, container, webView);
    }
}
