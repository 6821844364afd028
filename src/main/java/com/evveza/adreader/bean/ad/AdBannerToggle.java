/*
 * Holds a single read-only value, adType, with no setter, so it keeps what it was built with, 0 by
 * default.
 */
package com.evveza.adreader.bean.ad;

/**
 * What the shelf header shows: 1 the recommendation banners, 2 a banner ad, anything else
 * neither.
 */
public class AdBannerToggle {
    private int adType;

    public int getAdType() {
        return adType;
    }
}
