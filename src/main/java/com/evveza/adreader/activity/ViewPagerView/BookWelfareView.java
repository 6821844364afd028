/*
 * Web tab for the benefit page. It registers with PopupStack when built and unregisters when
 * detached. Most success callbacks just reload the page, login changes refresh the login state in
 * place, and some actions call page JavaScript by name. On resume it also runs script that
 * WebViewHost queued in its static fields.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.content.Context;

import com.evveza.adreader.view.popup.PopupStack;
import com.evveza.adreader.view.webview.WebViewHost;

public class BookWelfareView extends BaseWebView {

    public BookWelfareView(Context context, boolean isNight) {
        super(context, isNight, "https://benefit.example/benefit?preload=1");
        // Paired with the unregister in onDetachedFromWindow.
        PopupStack.getInstance().register(this);
    }

    public void enteringView(String vName) {
        if (vName.equals("benefit")) {
            // Only the "benefit" name calls the page function; any other name does nothing.
            webView.loadUrl("javascript:recordLandeVexByJs()");
        }
    }

    public void rechargeSuccess() {
        webView.reload();
    }

    public void refreshByAction(String action) {
        //触发页面重新请求数据
        if (action.equals("benefit")) {
            webView.reload();
        }
    }
    public void reload() {
        webView.reload();
    }


    public void withdrawSuccess() {
        webView.reload();
    }

    public void bindSuccess() {
        webView.reload();
    }

    public void loginSuccess() {
        // Login and logout refresh the login state in the web view without reloading the whole
        // page.
        webView.refreshLoginState();
    }

    public void logoutSuccess() {
        webView.refreshLoginState();
    }

    public void reloadDataByJs() {
        webView.loadUrl("javascript:reloadDataByJs()");
    }

    public void resume() {
        webView.onPageResume();
        webView.onResume();
        webView.resumeTimers();

        // Queued scripts run in order, the page script first and then the callback script. Each
        // flag is cleared after its run, so each queued script runs at most once.
        if (WebViewHost.hasPendingJs) {
            webView.loadUrl("javascript:" + WebViewHost.pendingJs);
            WebViewHost.hasPendingJs = false;
        }
        if (WebViewHost.hasPendingCallbackJs) {
            webView.loadUrl("javascript:" + WebViewHost.pendingCallbackJs);
            WebViewHost.hasPendingCallbackJs = false;
        }
    }

    @Override
    public void onPageFinished(String url, boolean isError) {
        // History is cleared after every load so back navigation never returns to earlier pages.
        webView.clearHistory();
    }


    @Override
    public void onDetachedFromWindow() {
        PopupStack.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
