/*
 * Sends the name and ID typed into the real-name dialog back to the page as a JSON object passed
 * to a named JavaScript function; cancelling only closes the dialog.
 */
package com.evveza.adreader.view.webview;

import android.app.Dialog;

import com.google.gson.Gson;
import com.evveza.adreader.view.dlg.GCAuthRealNameDialog;

import java.util.HashMap;
import java.util.Map;

class RealNameAuthListener implements GCAuthRealNameDialog.RealNameListener {
    final WebViewHost webViewHost;
    final String callbackName;

    RealNameAuthListener(WebViewHost webViewHost, String callbackName) {
        this.webViewHost = webViewHost;
        this.callbackName = callbackName;
    }

    @Override
    public void onConfirm(Dialog dialog, String iamName, String iamID) {
        dialog.dismiss();

        Map<String, String> callMap = new HashMap<>();
        // Joining with an empty string turns a null input into the text "null" instead of dropping
        // the key.
        callMap.put("uname", "" + iamName);
        callMap.put("uid", "" + iamID);
        // Gson escapes the strings into a JSON object, giving e.g. cb({"uname":"A","uid":"1"}); a
        // HashMap keeps no key order.
        String callParams = new Gson().toJsonTree(callMap).toString();

        StringBuilder callUrl = new StringBuilder();
        callUrl.append("javascript:").append(callbackName)
                .append("(").append(callParams).append(")");

        webViewHost.webView.loadUrl(callUrl.toString());
    }

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }
}
