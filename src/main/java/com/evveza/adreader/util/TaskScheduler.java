/*
 * Debounces upgrade checks through one main-thread Handler. Each schedule call drops whatever is
 * pending and posts a new delayed run, and that run reaches the activity through a weak reference.
 * The enabled and checked flags are read and written under the instance lock, both on the thread
 * that schedules and on the main thread that runs the check.
 */
package com.evveza.adreader.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import app.upgrade.AppUpgrader;

/**
 * Runs the app-upgrade check on the main tab the user has just come to. Each tab asks for it a
 * short delay after it shows; only the last request of a burst of tab changes runs, and the check
 * runs once per process. Once the user has answered an upgrade prompt, or the server has no
 * newer version, the scheduler is disabled and later requests are ignored.
 */
public class TaskScheduler {

    private static final TaskScheduler instance = new TaskScheduler();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled = true;
    private boolean checked;

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return instance;
    }

    /**
     * Checks for an upgrade on the activity after delayMillis, unless the check already ran or
     * the scheduler is disabled. A newer request replaces one still waiting.
     */
    public synchronized void schedule(Activity activity, long delayMillis) {
        if (!enabled || checked || activity == null) {
            return;
        }
        // The weak reference lets a closed activity be freed while the run waits; runCheck then
        // gets null and does nothing.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // Removes every pending run, so only the latest request of a burst fires.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> runCheck(activityRef.get()), delayMillis);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Disabling also cancels a run that is still waiting.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private synchronized void runCheck(Activity activity) {
        if (!enabled || checked || activity == null || activity.isFinishing()) {
            return;
        }
        // Marked before checkUpdate, so the check runs at most once per process even if it fails.
        checked = true;
        final AppUpgrader upgrader = new AppUpgrader();
        upgrader.setUpgradeListener(new AppUpgrader.UpgradeListener() {
            @Override
            public void onHandleUpgrade() {
            }

            @Override
            public void onCancelUpgrade() {
                // Dismissing the prompt turns the scheduler off, which also cancels any run still
                // pending.
                setEnabled(false);
            }
        });
        upgrader.checkUpdate(activity, false);
    }
}
