/*
 * A ServerError subtype that can carry the network response that caused it.
 */
package com.ellaza.ads.base.http.error;

import com.ellaza.ads.base.http.NetworkResponse;

public class ClientError extends ServerError {
    public ClientError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ClientError() {
    }
}
