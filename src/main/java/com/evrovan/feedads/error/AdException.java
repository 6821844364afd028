/*
 * Checked exception for ad failures that carries only a message.
 */
package com.evrovan.feedads.error;

public class AdException extends Exception {
    public AdException(String message) {
        super(message);
    }
}
