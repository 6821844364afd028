package com.umeng.umzid.pro;

/**
 * A single store channel page as loaded: a the title, b the feedPage flag (1: the channel ends in a
 * feed that pages on).
 */
public class qv {
    public final String a;
    public final int b;

    public qv(String a, int b) {
        this.a = a;
        this.b = b;
    }
}
