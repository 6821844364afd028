/*
 * Records a shelf show event through BiEventRecorder, keyed by the activity's simple class name;
 * it uses one eager shared instance.
 */
package com.umeng.umzid.pro;

import android.app.Activity;

import java.util.HashMap;

/**
 * Reports that the bookshelf was shown in an activity: getInstance().reportShown(activity).
 */
public class ShelfShowReporter {

    private static final ShelfShowReporter INSTANCE = new ShelfShowReporter();

    public static ShelfShowReporter getInstance() {
        return INSTANCE;
    }

    public void reportShown(Activity activity) {
        // activity must be non-null, since its class name is read here.
        HashMap<String, String> params = BiEventRecorder.getInstance().itemParams(0, activity.getClass().getSimpleName(), "");
        BiEventRecorder.getInstance().record("20-1-1", "show", params);
    }
}
