/*
 * Holds the parsed JSON of a clicked push message. Its fields are public so a JSON mapper can fill
 * them directly.
 */
package com.evveza.adreader.push.helper;

/**
 * The body of a clicked push message, as JSON: {"payload": {"type": ..., "source": ...}}.
 * PushActivity hands type and source to MainActivity as the extras "t" and "s".
 */
public class PushMessage {
    /**
     * Stays null when the JSON has no "payload" key, so readers check it before reading type or
     * source.
     */
    public Payload payload;

    public static class Payload {
        public String type;
        public String source;
    }
}
