/*
 * Immutable event; finished is a boxed Boolean, so it may also be null.
 */
package com.umeng.umzid.pro;

/**
 * EventBus event: the shelf has taken the books of the cloud shelf (finished is true when the
 * pull has finished).
 */
public class CloudyShelfPulledEvent {
    public final Boolean finished;

    public CloudyShelfPulledEvent(Boolean finished) {
        this.finished = finished;
    }
}
