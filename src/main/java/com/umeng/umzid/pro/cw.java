package com.umeng.umzid.pro;

/**
 * EventBus event of the account flow: a is what happened, b whether it succeeded. Codes in use:
 * 100 logged in, 101 WeChat answered an authorisation (b false: refused or failed), 102 WeChat
 * bound, 103 phone bound, 104 logged out, 106 the account screen closed, 1001 the login screen
 * was left without logging in, 1002 the account screen is asked to close.
 */
public class cw {
    public final int a;
    public final boolean b;

    public cw(int a, boolean b) {
        this.a = a;
        this.b = b;
    }
}
