/*
 * Loads the shelf header banner through the shared ad loader and passes the base class's ready,
 * click and close hooks on to an optional listener. attachTo must come before startLoad, because
 * request hands the loader whatever container is set at that moment.
 */
package com.umeng.umzid.pro;

import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;

import ad.view.manager.AdLoader;
import ad.view.manager.ContainerAdView;

/**
 * The banner ad in the shelf header (site 12): attachTo(container) sets where it goes,
 * startLoad() loads it.
 */
public class ShelfBannerAd extends ContainerAdView {

    /**
     * May be null; every hook checks it first, so the ad still loads and shows without a listener.
     */
    private final ShelfBannerAdListener listener;

    public ShelfBannerAd(ShelfBannerAdListener listener) {
        super(AdLoader.SITE_SHELF_BANNER);
        this.listener = listener;
    }

    public void attachTo(ViewGroup container) {
        setContainer(container);
    }

    public void startLoad() {
        load();
    }

    @Override
    protected void request(AdContent failed) {
        AdLoader.getInstance().loadBannerAd(failed, container);
    }

    @Override
    protected void onAdViewReady(AdContent adContent, View adView) {
        if (listener != null) {
            listener.showed(adContent);
        }
    }

    @Override
    protected void onAdClicked() {
        if (listener != null) {
            listener.adClick();
        }
    }

    @Override
    protected void onAdClosed(AdContent adContent) {
        if (listener != null) {
            listener.closed();
        }
    }
}
