/*
 * Makes a tab page that holds one CustomWebView filling it and starts loading the given url while
 * it is being built. The page registers itself as the web view's listener, but both callbacks are
 * empty.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.content.Context;
import android.view.ViewGroup;

import com.evveza.adreader.view.webview.CustomWebView;

/**
 * A tab page of the view generation that is one H5 page: a CustomWebView filling the page,
 * loading the url it is made with. Night mode darkens the background behind the page.
 */
public class BaseWebView extends ViewPagerBase implements CustomWebView.WebViewListener {
    private static final int NIGHT_BACKGROUND = 0xFF1E1E1E;

    protected CustomWebView webView;

    public BaseWebView(Context context, boolean isNight, String url) {
        super(context);
        webView = new CustomWebView(context);
        // The night colour goes on both the page and the web view, so no lighter background shows
        // behind the page while it loads.
        if (isNight) {
            setBackgroundColor(NIGHT_BACKGROUND);
            webView.setBackgroundColor(NIGHT_BACKGROUND);
        }
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener is set before loadUrl, so the callbacks of this first load reach the page.
        webView.setWebViewListener(this);
        webView.loadUrl(url);
    }

    @Override
    public void onPageFinished(String url, boolean isError) {
    }

    @Override
    public void onWebViewProgressChanged(int newProgress) {
    }
}
