/*
 * Loads its own site with StoreRightImageAd's small-banner layout, since it overrides no layout or
 * view id.
 */
package com.umeng.umzid.pro;

import android.view.ViewGroup;

import ad.view.manager.AdLoader;

/**
 * The store feed's ad with three images (site 17): loadThreeImages(container, listener) loads it;
 * otherwise used like StoreBigImageAd.
 */
public class StoreThreeImageAd extends StoreRightImageAd {

    public interface Listener extends StoreBigImageAd.Listener {
    }

    public StoreThreeImageAd() {
        super(AdLoader.SITE_STORE_THREE_IMAGES);
    }

    public void loadThreeImages(ViewGroup container, Listener listener) {
        // Only narrows the listener type; the load itself is the same loadInto.
        loadInto(container, listener);
    }
}
