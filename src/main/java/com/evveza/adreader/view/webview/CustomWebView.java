package com.evveza.adreader.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evveza.adreader.util.HostOverride;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's web view for the server's H5 pages. It enables JavaScript and exposes the app to the
 * page as the bridge {@link WebViewHost} (JavaScript name {@value WebViewHost#JS_NAME}), keeps
 * the pages of the hosts that the app itself loads inside the view and hands other web sites and
 * other schemes (alipays:, weixin:, tel:, the app's own deep links) to the system. Web addresses
 * pass through the app's host setting (HostOverride), like every other request of the app.
 *
 * Hosts hear about loads through a WebViewCallback (initWebView, which also shows an error layout
 * in place of the page when the page cannot load) or a WebViewListener.
 */
public class CustomWebView extends WebView {

    public interface WebViewCallback {
        /**
         * @param isError true when the page (main frame) failed to load
         */
        void onPageFinished(String url, boolean isError);

        void onRecvError();

        void onWebViewProgressChanged(int newProgress);
    }

    public interface WebViewListener {
        void onPageFinished(String url, boolean isError);

        void onWebViewProgressChanged(int newProgress);
    }

    private WebViewCallback callback;
    private WebViewListener listener;
    private LinearLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;
    private String homeUrl;
    private final Set<String> appHosts = new HashSet<>();
    private boolean loadError;

    public CustomWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        addJavascriptInterface(new WebViewHost(this), WebViewHost.JS_NAME);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (callback != null) {
                    callback.onPageFinished(url, loadError);
                }
                if (listener != null) {
                    listener.onPageFinished(url, loadError);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    showError();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (callback != null) {
                    callback.onWebViewProgressChanged(newProgress);
                }
                if (listener != null) {
                    listener.onWebViewProgressChanged(newProgress);
                }
            }
        });
    }

    /**
     * Sets the host's callback, the layout shown instead of the page when it cannot load, and the
     * refresh layout that holds this view (hidden while the error layout shows).
     */
    public void initWebView(WebViewCallback callback, LinearLayout errorLayout, SwipeRefreshLayout refreshLayout) {
        this.callback = callback;
        this.errorLayout = errorLayout;
        this.refreshLayout = refreshLayout;
    }

    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Loads a web address through the app's host setting; "javascript:" and other URLs load as
     * given. An empty URL loads nothing. The first web address loaded is the page's home.
     */
    @Override
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (isWebUrl(url)) {
            appHosts.add(Uri.parse(url).getHost());
            url = HostOverride.apply(url);
            appHosts.add(Uri.parse(url).getHost());
            if (homeUrl == null) {
                homeUrl = url;
            }
            hideError();
        }
        super.loadUrl(url);
    }

    @Override
    public void reload() {
        hideError();
        super.reload();
    }

    /**
     * After a login or logout: loads the home page again, so the page shows the new user, and
     * forgets the pages before it.
     */
    public void refreshLoginState() {
        if (homeUrl == null) {
            reload();
            return;
        }
        loadUrl(homeUrl);
        clearHistory();
    }

    /**
     * The host shows the page again: a page that failed to load is tried once more.
     */
    public void onPageResume() {
        if (loadError) {
            reload();
        }
    }

    private boolean handleUrl(String url) {
        if (isWebUrl(url) && appHosts.contains(Uri.parse(url).getHost())) {
            String target = HostOverride.apply(url);
            if (target.equals(url)) {
                return false;
            }
            loadUrl(target);
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void showError() {
        loadError = true;
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.GONE);
            }
        }
        if (callback != null) {
            callback.onRecvError();
        }
    }

    private void hideError() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
            if (refreshLayout != null) {
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private static boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
