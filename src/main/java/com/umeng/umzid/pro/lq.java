package com.umeng.umzid.pro;

import android.view.ViewGroup;

import ad.view.manager.AdLoader;

/**
 * The store feed's ad with three images (site 17): q(container, listener) loads it; otherwise
 * used like StoreBigImageAd.
 */
public class lq extends StoreRightImageAd {

    public interface a extends StoreBigImageAd.Listener {
    }

    public lq() {
        super(AdLoader.SITE_STORE_THREE_IMAGES);
    }

    public void q(ViewGroup container, a listener) {
        loadInto(container, listener);
    }
}
