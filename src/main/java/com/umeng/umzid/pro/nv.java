package com.umeng.umzid.pro;

/**
 * Presenter of a single store channel page (BookStorePageActivity, BookStoreSinglePageFragment).
 */
public interface nv {
    /**
     * Loads the page of channel channelId; the answer goes to the view (ov).
     */
    void a(int channelId);
}
