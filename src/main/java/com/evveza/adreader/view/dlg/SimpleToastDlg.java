/*
 * Shows a short toast through the application context, posting it to the main looper when called
 * from another thread.
 */
package com.evveza.adreader.view.dlg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A short message at the bottom of the screen. Callable from any thread: the message is shown on
 * the main thread.
 */
public class SimpleToastDlg {

    public static void showToast(Context context, String message) {
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        // Falls back to the given context when getApplicationContext returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable show = () -> Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            // A new Handler on the main looper is made for each call from a background thread.
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
