/*
 * Shows a two-button MessageDialog and maps its boolean result to the listener: true goes to
 * onClickOk and false to onClickCancel.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;

/**
 * Asks whether the books kept on the cloud shelf should replace the books on this device's shelf.
 */
public class CloudyShelfDialog {

    public static void show(Activity activity, final CloudyShelfDialogListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final MessageDialog dialog = new MessageDialog(activity,
                "云书架中有您保存的书籍，是否同步到本机书架？同步后将替换本机书架中的书籍。", false,
                result -> {
                    // With a null listener the dialog still shows, and the answer is simply
                    // dropped.
                    if (listener == null) return;
                    if (result) {
                        listener.onClickOk();
                    } else {
                        listener.onClickCancel();
                    }
                });
        // Back does not close it, so the user always answers with one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    public interface CloudyShelfDialogListener {
        void onClickOk();

        void onClickCancel();
    }
}
