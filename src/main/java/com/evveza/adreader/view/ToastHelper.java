/*
 * Shows a toast through the application context, and does nothing when the context is null or the
 * text is null or empty.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short messages for the user. An empty text or a missing context shows nothing.
 */
public class ToastHelper {

    public static void show(Context context, String text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
