package com.evveza.adreader.frament;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.PullToRefreshWebView;
import com.evveza.adreaderwp.R;

import shared.internal.app.base.logger.AdErrorLogger;

/**
 * Fragment showing a CustomWebView; it defers the first load until it is visible and stops the
 * pull-to-refresh spinner once loading reaches 100%.
 */
public class WebViewFrament extends Fragment implements CustomWebView.WebViewListener {
    protected CustomWebView webView;
    private View rootView;
    private String pageName;
    private String pendingUrl;
    private boolean loaded = false;

    public View createView(LayoutInflater inflater, ViewGroup container, String url) {
        rootView = inflater.inflate(R.layout.webview_frament, container, false);
        // 加载布局
        webView = (CustomWebView) rootView.findViewById(R.id.webview);
        webView.setWebViewListener(this);

        // Until the page is shown, the URL is kept and loaded in setUserVisibleHint
        if (loaded) {
            webView.loadUrl(url);
        } else {
            pendingUrl = url;
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AdErrorLogger.onPagePause(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        AdErrorLogger.onPageResume(pageName);
    }

    @Override
    public void onPageFinished(String url, boolean isError) {

    }

    @Override
    public void onWebViewProgressChanged(int val) {
        // Progress can report 100 more than once, so onRefreshComplete may run repeatedly.
        if (val >= 100) {
            // The view with id webview is used both as a CustomWebView and as a
            // PullToRefreshWebView, so the layout's view must satisfy both casts.
            final PullToRefreshWebView pullToRefreshWebView = (PullToRefreshWebView) rootView.findViewById(R.id
                    .webview);
            pullToRefreshWebView.onRefreshComplete();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Clearing pendingUrl after loading means later visibility changes never reload the
            // same page.
            if (pendingUrl != null) {
                webView.loadUrl(pendingUrl);
                pendingUrl = null;
            }
        }
    }
}
