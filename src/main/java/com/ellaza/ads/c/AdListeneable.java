/*
 * Marker interface with no methods; EMPTY is a shared anonymous instance.
 */
package com.ellaza.ads.c;

public interface AdListeneable {

    public static AdListeneable EMPTY = new AdListeneable() {
    };
}
