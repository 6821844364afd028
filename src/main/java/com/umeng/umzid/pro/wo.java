package com.umeng.umzid.pro;

/**
 * EventBus event of an H5 page's reward: posted by the welfare tab when it runs the script a page
 * left for it (WebViewConfig.pendingEventKey / pendingEventValue).
 */
public class wo {
    public final String a;
    public final int b;
    public final String c;
    public final String d;

    public wo(String key, int value, String c, String d) {
        this.a = key;
        this.b = value;
        this.c = c;
        this.d = d;
    }
}
