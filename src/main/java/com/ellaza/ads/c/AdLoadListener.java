/*
 * Callback that reports whether an ad load completed or failed with an ADError; EMPTY is a shared
 * instance with a fixed toString label.
 */
package com.ellaza.ads.c;

public interface AdLoadListener {

    public static AdLoadListener EMPTY = new AdLoadListenerAdapter() {

        @Override
        public final String toString() {
            return "AdLoadListener_Empty";
        }

    };

    abstract void onLoadCompleted();

    abstract void onLoadError(ADError error);
}
