/*
 * Handles the upgrade prompt: cancelling does nothing, while accepting saves the hide visibility
 * value in SpeechPrefs through the web view's context.
 */
package com.evveza.adreader.view.webview;

import android.content.Context;

import com.evveza.adreader.util.VisibilityValues;

import app.landevex.SpeechPrefs;
import app.upgrade.AppUpgrader;

class UpgradeListener implements AppUpgrader.UpgradeListener {
    final WebViewHost webViewHost;

    UpgradeListener(WebViewHost webViewHost) {
        this.webViewHost = webViewHost;
    }

    @Override
    public void onCancelUpgrade() {

    }

    @Override
    public void onHandleUpgrade() {
        Context context = webViewHost.webView.getContext();
        SpeechPrefs.saveVisibility(context, VisibilityValues.hide);
    }
}
