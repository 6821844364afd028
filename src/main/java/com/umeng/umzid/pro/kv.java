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
        HashMap<String, String> params = yu.n().g(0, activity.getClass().getSimpleName(), "");
        yu.n().c("20-1-1", "show", params);
    }
}
