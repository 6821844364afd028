/*
 * Passes a payment choice from the dialog back to the page by calling a named JavaScript function
 * with the choice; cancelling only closes the dialog.
 */
package com.evveza.adreader.view.webview;

import android.app.Dialog;

import com.evveza.adreader.view.dlg.GCChoicePayDialog;

class PayChoiceListener implements GCChoicePayDialog.PayChoiceListener {
    final WebViewHost webViewHost;
    final String callbackName;

    PayChoiceListener(WebViewHost webViewHost, String callbackName) {
        this.webViewHost = webViewHost;
        this.callbackName = callbackName;
    }

    @Override
    public void onPay(Dialog dialog, int choice) {
        dialog.dismiss();

        StringBuilder callUrl = new StringBuilder();
        // Callback pay and choice 2 give javascript:pay(2); the choice is an int, so it needs no
        // quoting.
        callUrl.append("javascript:").append(callbackName)
                .append("(").append(choice).append(")");

        webViewHost.webView.loadUrl(callUrl.toString());
    }

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }
}
