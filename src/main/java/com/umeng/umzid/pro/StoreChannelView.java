/*
 * Receives a channel page's result from StoreChannelPresenterImpl, which calls exactly one load
 * method per response.
 */
package com.umeng.umzid.pro;

/**
 * View of a single store channel page; the presenter may answer off the main thread.
 */
public interface StoreChannelView {
    /**
     * Called from the presenter's constructor.
     */
    void setPresenter(StoreChannelPresenter presenter);

    /** The request did not reach the server. */
    void loadErrorNoNet(int errorCode, String errorMsg);

    /** The server answered without a page. */
    void loadErrorNoData(int errorCode, String errorMsg);

    void loadSuccess(StoreChannelInfo data);
}
