/*
 * Shows the cancelled-account dialog from any thread by posting the work to the main looper. It
 * picks the current activity and sets a showing flag that the dialog's dismiss listener clears. A
 * request that arrives while the flag is set, or when no live activity exists, is dropped rather
 * than queued.
 */
package com.umeng.umzid.pro;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.activity.base.YYActivityManager;
import com.evveza.adreader.view.dlg.CancelUserDialog;

/**
 * Shows the cancelled-account dialog (server code 256) over the current activity. Confirming opens
 * url in the web view; either button closes the dialog. While one dialog is open, further 256
 * answers do not stack another on top.
 */
public class CancelDialogManager {
    private static volatile CancelDialogManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only on the main thread, by the posted runnable and the dialog's dismiss
     * listener, so it needs no locking.
     */
    private boolean showing;

    private CancelDialogManager() {
    }

    public static CancelDialogManager getInstance() {
        if (instance == null) {
            synchronized (CancelDialogManager.class) {
                if (instance == null) {
                    instance = new CancelDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * May be called from any thread; the dialog is shown on the main thread. Without a live
     * activity nothing is shown.
     */
    public void show(final String title, final String content, final String url) {
        mainHandler.post(() -> {
            final Activity activity = currentActivity();
            // A second call while a dialog is open is discarded with its title, content and url;
            // it is not replayed after dismissal.
            if (showing || activity == null || activity.isFinishing()) {
                return;
            }
            showing = true;
            try {
                CancelUserDialog dialog = new CancelUserDialog(activity, title, content, result -> {
                    // The activity may have started finishing before the user answered, so it is
                    // checked again before the web view is opened.
                    if (result && !activity.isFinishing()) {
                        WebViewActivity.show(activity, url, "account", "");
                    }
                });
                dialog.setOnDismissListener(d -> showing = false);
                dialog.show();
            } catch (Exception e) {
                // Without this reset a failed construction or show would leave showing true
                // forever, because no dismiss would ever clear it.
                showing = false;
                e.printStackTrace();
            }
        });
    }

    /**
     * Prefers the activity tracked by YYActivityManager and falls back to the application's main
     * activity; returns null when neither exists.
     */
    private static Activity currentActivity() {
        Activity activity = YYActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            return activity;
        }
        EvveZaApplication app = EvveZaApplication.getInstance();
        return app == null ? null : app.getMainActivity();
    }
}
