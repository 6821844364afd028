/*
 * The tab that holds the channel pages does their ad work for them. Each load call takes a
 * container and a PageAdListener, and that listener gets the ad and its view back. Pause and
 * resume are tab-wide calls with no page argument.
 */
package com.evveza.adreader.fragment.bookstore;

import android.view.ViewGroup;

/**
 * What a channel page asks of the store tab that holds it: the feed ads the tab loads for all its
 * channels, and whether the page must load its channel again when it comes into view.
 */
public interface PageItemListener {

    /**
     * The three loaders differ only in the ad layout they ask for: big image, image on the right,
     * or three images.
     */
    void loadBigImg(ViewGroup container, PageAdListener listener);

    void loadRightImg(ViewGroup container, PageAdListener listener);

    void loadThreeImg(ViewGroup container, PageAdListener listener);

    void pauseAd();

    void resumeAd();

    /**
     * True when the page is not among the channels the tab has shown last and must load anew.
     */
    boolean needReloadChannelInfo(BookStorePageItemPageFragment fragment);
}
