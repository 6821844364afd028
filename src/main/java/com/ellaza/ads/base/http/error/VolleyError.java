/*
 * Base exception for the HTTP error types, holding an optional network response and a settable
 * elapsed network time. Only the constructor that takes a response sets the response field; every
 * other constructor leaves it null.
 */
package com.ellaza.ads.base.http.error;

import com.ellaza.ads.base.http.NetworkResponse;

public class VolleyError extends Exception {
    /**
     * Stays zero until setNetworkTimeMs is called.
     */
    private long networkTimeMs;
    public final NetworkResponse networkResponse;

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    public void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse networkResponse) {
        this.networkResponse = networkResponse;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(String message, Throwable throwable) {
        super(message, throwable);
        networkResponse = null;
    }

    public VolleyError(Throwable throwable) {
        super(throwable);
        networkResponse = null;
    }
}
