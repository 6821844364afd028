/*
 * Confirm handler for a common dialog that only closes the dialog; the host passed to the
 * constructor is not kept.
 */
package com.evveza.adreader.view.webview;

import android.app.Dialog;

import com.evveza.adreader.view.dlg.GCCommonDialog;

class CommonDialogDismissListener implements GCCommonDialog.ConfirmListener {
    CommonDialogDismissListener(WebViewHost webViewHost) {
    }

    @Override
    public void onConfirm(Dialog dialog) {
        dialog.dismiss();
    }
}
