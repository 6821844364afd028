/*
 * Process-wide singleton that remembers the most recently set Activity through a weak reference,
 * so holding it here does not keep a finished Activity in memory.
 */
package com.evveza.adreader.activity.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class YYActivityManager {


    private static YYActivityManager instance = new YYActivityManager();

    private WeakReference<Activity> currentActivityRef;

    private YYActivityManager() {
    }

    public static YYActivityManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        // Returns null when nothing has been set yet or when the Activity has already been garbage
        // collected.
        return currentActivityRef != null ? currentActivityRef.get() : null;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }
}
