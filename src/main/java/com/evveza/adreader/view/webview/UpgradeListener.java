package com.evveza.adreader.view.webview;

import android.content.Context;

import com.evveza.adreader.util.VisibilityValues;

import lib.core.app.base.dialog.UpgradeDialog;
import app.landevex.SpeechPrefs;

/**
 * Cancelling the upgrade does nothing.
 */
class UpgradeListener implements UpgradeDialog.Listener {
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
        SpeechPrefs.saveVisibility(context, VisibilityValues.hideValue);
    }
}
