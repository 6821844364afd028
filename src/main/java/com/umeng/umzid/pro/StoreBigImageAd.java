/*
 * Loads a store feed ad by slot id into the caller's container, supplying the layout and view ids
 * below, and passes the base class's hooks on to a Listener. The two create-view hooks store the
 * ad's texts in info. onAdViewReady then hands those texts to the listener with the view and
 * resets info. Exposure, click and close are forwarded as showed, adClick and closed.
 */
package com.umeng.umzid.pro;

import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreaderwp.R;

import ad.view.manager.AdListener;
import ad.view.manager.AdLoader;
import ad.view.manager.ContainerAdView;

/**
 * The store feed's big-image ad (site 15). loadInto(container, listener) loads it; the listener
 * hears onLoaded with the ad's view once it is in the container. pauseShown() pauses,
 * resumeShown() resumes and releaseShown() releases the shown ad.
 */
public class StoreBigImageAd extends ContainerAdView {

    /**
     * Implemented by the feed that hosts the ad; StoreRightImageAd and StoreThreeImageAd extend it
     * without adding methods.
     */
    public interface Listener {
        void adClick();

        void onLoaded(AdContent adContent, ViewGroup adView, View inflate, StoreAdInfo adInfo);

        void closed();

        void showed(AdContent adContent);
    }

    private Listener listener;
    /**
     * Starts empty and is reset to empty after each delivery, so an ad view that arrives without
     * passing through a create hook reports blank texts.
     */
    private StoreAdInfo info = new StoreAdInfo("", "", "");

    public StoreBigImageAd() {
        this(AdLoader.SITE_STORE_BIG_IMAGE);
    }

    /**
     * Lets subclasses load a different site with this same flow.
     */
    protected StoreBigImageAd(int siteId) {
        super(siteId);
    }

    public void loadInto(ViewGroup container, Listener listener) {
        this.listener = listener;
        setContainer(container);
        load();
    }

    public void pauseShown() {
        suspend();
    }

    public void resumeShown() {
        resume();
        resumeAd();
    }

    public void releaseShown() {
        release();
    }

    @Override
    protected void request(AdContent failed) {
        AdLoader.getInstance().loadSlotAd(slotId, failed, container);
    }

    @Override
    protected int textLayout() {
        return R.layout.fragment_book_store_feed_big_banner_img;
    }

    @Override
    protected int titleId() {
        return R.id.book_store_feed_big_banner_img_title;
    }

    @Override
    protected int descId() {
        return R.id.book_store_feed_big_banner_img_des;
    }

    @Override
    protected int imageId() {
        return R.id.book_store_feed_big_banner_img_cover;
    }

    @Override
    public View[] onCreateTextViews(AdContent adContent, ViewGroup parent, String title, String content,
                                    String extra, String result) {
        info = new StoreAdInfo(title, content, result);
        return super.onCreateTextViews(adContent, parent, title, content, extra, result);
    }

    @Override
    public View[] onCreateExtraViews(AdContent adContent, ViewGroup parent, String title, String content,
                                     String result, String desc, AdListener adListener) {
        // Here the value stored as the image is desc, not result.
        info = new StoreAdInfo(title, content, desc);
        return super.onCreateExtraViews(adContent, parent, title, content, result, desc, adListener);
    }

    @Override
    protected void onAdViewReady(AdContent adContent, View adView) {
        if (listener != null) {
            // The listener's adView argument receives the container, and its inflate argument
            // receives the ad's own view.
            listener.onLoaded(adContent, container, adView, info);
        }
        info = new StoreAdInfo("", "", "");
    }

    @Override
    protected void onAdExposed(AdContent adContent) {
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
