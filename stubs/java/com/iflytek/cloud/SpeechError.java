/* Stand-in for the iFlytek speech SDK: a silent engine that "speaks" by timing alone. */
package com.iflytek.cloud;

public class SpeechError extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public String getPlainDescription(boolean withCode) {
        String text = getMessage() == null ? "" : getMessage();
        return withCode ? text + " (error code: " + errorCode + ")" : text;
    }
}
