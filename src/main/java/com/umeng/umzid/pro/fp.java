package com.umeng.umzid.pro;

/**
 * EventBus event: the shelf has taken the books of the cloud shelf (a is true when the pull has
 * finished).
 */
public class fp {
    public final Boolean a;

    public fp(Boolean a) {
        this.a = a;
    }
}
