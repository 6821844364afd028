/* Stand-in for the iFlytek speech SDK: a silent engine that "speaks" by timing alone. */
package com.iflytek.cloud;

import android.content.Context;

/** Holds the app's context and init parameters; contacts no server. */
public class SpeechUtility {

    private static SpeechUtility utility;

    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            // params is only kept; the iFlytek SDK initialises with them.
            utility = new SpeechUtility(context == null ? null : context.getApplicationContext(), params);
        }
        return utility;
    }
}
