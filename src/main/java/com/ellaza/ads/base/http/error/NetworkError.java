/*
 * A VolleyError for network failures, built from a response, a cause, or nothing; without a
 * response the response field stays null.
 */
package com.ellaza.ads.base.http.error;

import com.ellaza.ads.base.http.NetworkResponse;

public class NetworkError extends VolleyError {
    public NetworkError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }

    public NetworkError() {
    }
}
