package com.umeng.umzid.pro;

/**
 * EventBus event between the screens and the account flow: a is what happened or is asked for,
 * b goes with it. Codes in use: 10 asks for the login screen (b empty), 107 a phone number was
 * bound (b the number), 200 WeChat answered a login (b the code), 201 WeChat answered a bind
 * (b the code), 1003 the reading preference changed (b the sex), 2100 the coin balance changed
 * (b the new balance).
 */
public class dw {
    public final int a;
    public final String b;

    public dw(int a, String b) {
        this.a = a;
        this.b = b;
    }
}
