/*
 * A VolleyError that carries a server response, and the parent type of ClientError.
 */
package com.ellaza.ads.base.http.error;

import com.ellaza.ads.base.http.NetworkResponse;

public class ServerError extends VolleyError {
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
    }
}
