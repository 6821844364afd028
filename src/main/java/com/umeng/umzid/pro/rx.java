package com.umeng.umzid.pro;

/**
 * The device's identifiers sent with requests: a the OAID, b the device id, j the id made once
 * for this installation.
 */
public class rx {
    public String a;
    public String b;
    public String j;
}
