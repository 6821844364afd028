package com.umeng.umzid.pro;

import android.app.Activity;

import java.util.HashMap;

/**
 * Reports that the bookshelf was shown in an activity: h().d(activity).
 */
public class kv {

    private static final kv INSTANCE = new kv();

    public static kv h() {
        return INSTANCE;
    }

    public void d(Activity activity) {
        HashMap<String, String> params = BiEventRecorder.getInstance().itemParams(0, activity.getClass().getSimpleName(), "");
        BiEventRecorder.getInstance().record("20-1-1", "show", params);
    }
}
