/*
 * Immutable: both fields are final and set once, and nothing checks that value suits code, so
 * sender and receiver must agree on the pairs listed below.
 */
package com.umeng.umzid.pro;

/**
 * EventBus event between the screens and the account flow: code is what happened or is asked
 * for, value goes with it. Codes in use: 10 asks for the login screen (value empty), 107 a phone
 * number was bound (value the number), 200 WeChat answered a login (value the code), 201 WeChat
 * answered a bind (value the code), 1003 the reading preference changed (value the sex), 2100 the
 * coin balance changed (value the new balance).
 */
public class AccountActionEvent {
    public final int code;
    public final String value;

    public AccountActionEvent(int code, String value) {
        this.code = code;
        this.value = value;
    }
}
