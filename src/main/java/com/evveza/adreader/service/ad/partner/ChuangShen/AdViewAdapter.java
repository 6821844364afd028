/*
 * Routes the host's ad slot requests for this partner. Feed and reward slots fetch a creative over
 * the network through AdRequest2, while banner, splash and interstitial slots go straight to
 * AdDisplayer.show. init must run before any load, because every call uses the Context it stores.
 */
package com.evveza.adreader.service.ad.partner.ChuangShen;

import android.content.Context;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;

import app.reader.core.base.ad.partner.AdAdapter;

public class AdViewAdapter extends AdAdapter {
    private Context context;

    /**
     * The param argument is ignored; only the context is kept.
     */
    public void init(Context context, String param) {
        this.context = context;
    }

    @Override
    public void loadBannerAd(AdContent content, ViewGroup container) {
        AdDisplayer.show(context, content, container);
    }

    @Override
    public void loadFeedAd(AdContent content, ViewGroup container) {
        AdRequest2.loadAd(context, content, container);
    }

    @Override
    public void loadSplashAd(AdContent content, ViewGroup container) {
        AdDisplayer.show(context, content, container);
    }

    public void showReward(AdContent content, ViewGroup container) {
        AdRequest2.loadAd(context, content, container);
    }

    @Override
    public void loadInterstitialAd(AdContent content, ViewGroup container) {
        AdDisplayer.show(context, content, container);
    }


    public void onAdClosed(AdContent content, ViewGroup container) {
    }
}
