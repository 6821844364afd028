/*
 * Hosts a pull-to-refresh web view in a fragment and holds back its first page load until the
 * fragment is shown. createView inflates the layout, makes this fragment the web view's listener,
 * and either loads the URL or keeps it in pendingUrl. setUserVisibleHint later loads the kept URL
 * and clears it. Progress at 100 or more ends the refresh indicator, and pause and resume are
 * reported under pageName.
 */
package com.evveza.adreader.frament;

import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.view.webview.CustomWebView;
import com.evveza.adreader.view.webview.PullToRefreshWebView;
import com.evveza.adreaderwp.R;

import app.reader.core.base.report.AdErrorLogger;

public class WebViewFrament extends Fragment implements CustomWebView.WebViewListener {
    protected CustomWebView webView;
    private PullToRefreshWebView pullToRefreshWebView;
    private View rootView;
    private String pageName;
    private String pendingUrl;

    public View createView(LayoutInflater inflater, ViewGroup container, String url) {
        rootView = inflater.inflate(R.layout.webview_frament, container, false);
        // 加载布局: the view with id webview is the pull-to-refresh layout around the web view
        pullToRefreshWebView = (PullToRefreshWebView) rootView.findViewById(R.id.webview);
        webView = pullToRefreshWebView.getRefreshableView();
        webView.setWebViewListener(this);

        // Until the page is shown, the URL is kept and loaded in setUserVisibleHint (a fragment
        // outside a pager counts as shown)
        if (getUserVisibleHint()) {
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
        // Values of 100 or more mark a finished load, which is when the pull-to-refresh spinner is
        // stopped.
        if (val >= 100) {
            pullToRefreshWebView.onRefreshComplete();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // pendingUrl is only set after webView exists, so a non-null value means webView can
            // be used here. Clearing it stops a later visible hint from loading the page again.
            if (pendingUrl != null) {
                webView.loadUrl(pendingUrl);
                pendingUrl = null;
            }
        }
    }
}
