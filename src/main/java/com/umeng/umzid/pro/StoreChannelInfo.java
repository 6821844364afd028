/*
 * Value handed to StoreChannelView.loadSuccess; the presenter never passes a null title, though
 * the constructor itself accepts one.
 */
package com.umeng.umzid.pro;

/**
 * A single store channel page as loaded: its title, and the feedPage flag (1: the channel ends in
 * a feed that pages on).
 */
public class StoreChannelInfo {
    public final String title;
    public final int feedPage;

    public StoreChannelInfo(String title, int feedPage) {
        this.title = title;
        this.feedPage = feedPage;
    }
}
