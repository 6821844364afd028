package com.evveza.adreader.view.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.evveza.adreader.view.pullToRefresh.PullToRefreshBase;

/**
 * Pull-to-refresh wrapper around a CustomWebView. Refreshing reloads the page.
 */
public class PullToRefreshWebView extends PullToRefreshBase<CustomWebView> {

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // All we do here is reload the WebView
                getRefreshableView().reload();
            }
        });
    }

    public PullToRefreshWebView(Context context) {
        super(context);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // All we do here is reload the WebView
                getRefreshableView().reload();
            }
        });
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Ready for a pull at the end when scrolled to the bottom. getContentHeight() is in CSS
        // pixels while scroll and height are in view pixels, so it is scaled before comparing.
        float exactContentHeight = (float) Math.floor(mRefreshableView.getContentHeight() * mRefreshableView.getScale());
        return mRefreshableView.getScrollY() >= (exactContentHeight - mRefreshableView.getHeight());
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Ready for a pull at the start only at the very top.
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected CustomWebView createRefreshableView(Context context, AttributeSet attrs) {
        CustomWebView webView = new CustomWebView(context, attrs);

        return webView;
    }
}
