/*
 * Plain holder for an event record whose key is built once, in the constructor, from sid, trace,
 * eventId and action.
 */
package com.evveza.adreader.bean;

public class BiInfo {

    public int sid;
    public String trace;
    public String eventId;
    public String action;
    public String alg;
    public String key;

    public BiInfo(int sid, String trace, String eventId, String action, String alg) {
        this.sid = sid;
        this.trace = trace;
        this.eventId = eventId;
        this.action = action;
        this.alg = alg;
        // alg is left out of the key, and the key is not rebuilt if the public fields change
        // later; sid 5, trace "t", eventId "e", action "a" gives "5tea", and a null field adds the
        // text "null".
        this.key = this.sid + this.trace + this.eventId + this.action;
    }
}
