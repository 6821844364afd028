/*
 * Carries the login-time cloud shelf decision to EventBus subscribers: either upload the local
 * shelf, or use the server's shelf data held here.
 */
package com.umeng.umzid.pro;

import com.evveza.adreader.bean.cloudyShelf.QueryCloudyShelfBean;

/**
 * EventBus event: the cloud shelf was read after a login. The shelf either uploads its own books
 * (shouldUpload() true, no cloud data) or looks at the cloud books in getCloudyShelf().
 */
public class CloudyShelfQueryEvent {
    private final boolean upload;
    private final QueryCloudyShelfBean bean;

    /**
     * @param finished the cloud step after the login is over; every sender passes true and no
     *                 receiver reads it
     */
    public CloudyShelfQueryEvent(boolean finished, boolean upload, QueryCloudyShelfBean bean) {
        // The finished argument is not stored, so the event keeps only the upload flag and the
        // bean.
        this.upload = upload;
        this.bean = bean;
    }

    /**
     * The cloud shelf as the server sent it, or null when no query was made.
     */
    public QueryCloudyShelfBean getCloudyShelf() {
        return bean;
    }

    /**
     * True when the local shelf should be uploaded to the cloud instead of pulled from it.
     */
    public boolean shouldUpload() {
        return upload;
    }
}
