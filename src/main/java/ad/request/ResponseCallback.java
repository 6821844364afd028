/*
 * Receives a result code and the payload the listener chose to pass on.
 */
package ad.request;

public interface ResponseCallback {
    void onResponse(int state, Object response);
}
