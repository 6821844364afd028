package com.umeng.umzid.pro;

/**
 * EventBus event of an H5 page's reward: posted by the welfare tab when it runs the script a page
 * left for it (WebViewConfig.pendingEventKey / pendingEventValue).
 */
public class H5RewardEvent {
    public final String key;
    public final int value;
    public final String c;
    public final String d;

    public H5RewardEvent(String key, int value, String c, String d) {
        this.key = key;
        this.value = value;
        this.c = c;
        this.d = d;
    }
}
