/*
 * Receives either the response body as a String or the exception that ended the request.
 */
package com.evrovan.feedads.data.loader;

public interface ResponseCallback {
    void onSuccess(String data);

    void onFailure(Exception ex);
}
