/*
 * Shows the text in a one-button MessageDialog and reports every close to AlertListener.onClose.
 */
package com.evveza.adreader.view.dlg;

import android.app.Activity;

/**
 * The alert-window ad: the ad's text in a message box with one button.
 */
public class AlertWindow {

    public interface AlertListener {
        /** The user closed the alert. */
        void onClose();
    }

    /**
     * Shows message over activity; nothing when the activity is finishing or the text empty.
     */
    public static void showAlert(Activity activity, String message, AlertListener listener) {
        if (activity == null || activity.isFinishing() || message == null || message.isEmpty()) {
            return;
        }
        // The dialog's boolean result is ignored, so any way the dialog ends is reported as
        // onClose.
        new MessageDialog(activity, message, true, result -> {
            if (listener != null) {
                listener.onClose();
            }
        }).show();
    }
}
