/*
 * Web tab for the user-center page. It registers with PopupStack when built and unregisters when
 * detached. Login and logout load the user-center address again, while several callbacks do
 * nothing on this page.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.content.Context;

import com.evveza.adreader.view.popup.PopupStack;

public class PersonalView extends BaseWebView {

    public PersonalView(Context context, boolean isNight) {
        super(context, isNight, "https://store.example/bookStore/userCenter");
        PopupStack.getInstance().register(this);
    }

    /**
     * The null check guards calls that arrive before the web view exists.
     */
    public void enterView() {
        if (webView != null) {
            webView.loadUrl("https://store.example/bookStore/userCenter");
        }
    }

    /**
     * Neither hook does anything on this page.
     */
    public void enteringView(String vName) { }
    public void reloadDataByJs() {}

    public void rechargeSuccess() {
        webView.reload();
    }

    public void refreshByAction(String action) {
        // Only the "personal" action reloads the page.
        if (action.equals("personal")) {
            webView.reload();
        }
    }

    /**
     * A withdrawal leaves this page unchanged.
     */
    public void withdrawSuccess() {

    }

    /**
     * Login loads the page fresh from its address instead of refreshing it.
     */
    public void loginSuccess() {
        webView.loadUrl("https://store.example/bookStore/userCenter");
    }

    public void logoutSuccess() {
        webView.loadUrl("https://store.example/bookStore/userCenter");
    }


    @Override
    public void onDetachedFromWindow() {
        PopupStack.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}
