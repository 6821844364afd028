package com.umeng.umzid.pro;

/**
 * Presenter of a single store channel page (BookStorePageActivity, BookStoreSinglePageFragment).
 */
public interface StoreChannelPresenter {
    /**
     * Loads the page of channel channelId; the answer goes to the view (StoreChannelView).
     */
    void loadPage(int channelId);
}
