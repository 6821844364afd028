/*
 * Immutable pair posted by the account flow; success only qualifies code, so a receiver switches
 * on code first and then reads success.
 */
package com.umeng.umzid.pro;

/**
 * EventBus event of the account flow: code is what happened, success whether it succeeded. Codes
 * in use: 100 logged in, 101 WeChat answered an authorisation (success false: refused or failed),
 * 102 WeChat bound, 103 phone bound, 104 logged out, 106 the account screen closed, 1001 the login
 * screen was left without logging in, 1002 the account screen is asked to close.
 */
public class AccountResultEvent {
    public final int code;
    public final boolean success;

    public AccountResultEvent(int code, boolean success) {
        this.code = code;
        this.success = success;
    }
}
