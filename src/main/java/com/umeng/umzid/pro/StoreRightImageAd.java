/*
 * Reuses StoreBigImageAd's loading and listener flow, swapping in the small-banner layout and view
 * ids.
 */
package com.umeng.umzid.pro;

import com.evveza.adreaderwp.R;

import ad.view.manager.AdLoader;

/**
 * The store feed's ad with the image on the right (site 16); used like StoreBigImageAd.
 */
public class StoreRightImageAd extends StoreBigImageAd {

    /**
     * Adds nothing; loadInto takes the parent Listener, so either type is accepted.
     */
    public interface Listener extends StoreBigImageAd.Listener {
    }

    public StoreRightImageAd() {
        super(AdLoader.SITE_STORE_RIGHT_IMAGE);
    }

    /**
     * Lets StoreThreeImageAd load its own site while keeping this class's layout ids.
     */
    protected StoreRightImageAd(int siteId) {
        super(siteId);
    }

    @Override
    protected int textLayout() {
        return R.layout.fragment_book_store_feed_small_banner_img;
    }

    @Override
    protected int titleId() {
        return R.id.book_store_feed_small_banner_img_title;
    }

    @Override
    protected int descId() {
        return R.id.book_store_feed_small_banner_img_des;
    }

    @Override
    protected int imageId() {
        return R.id.book_store_feed_small_banner_img_cover;
    }
}
