/*
 * Callbacks that ShelfBannerAd fires when its ad view is ready, clicked or closed.
 */
package com.umeng.umzid.pro;

import com.evveza.adreader.bean.ad.AdContent;

/**
 * Listener of the shelf header's banner ad (ShelfBannerAd).
 */
public interface ShelfBannerAdListener {
    /** An ad is on screen. */
    void showed(AdContent adContent);

    void adClick();

    void closed();
}
