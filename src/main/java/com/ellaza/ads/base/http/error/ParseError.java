/*
 * A VolleyError for parse failures that carries the response, the underlying cause, or neither.
 */
package com.ellaza.ads.base.http.error;

import com.ellaza.ads.base.http.NetworkResponse;

public class ParseError extends VolleyError {
    public ParseError() {
    }

    public ParseError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
