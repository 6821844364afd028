package com.evveza.adreader.service.ad.partner.ChuangShen;

import android.content.Context;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;

import ads.sdk.core.service.partner.base.AdAdapter;

public class AdViewAdapter extends AdAdapter {
    private Context context;

    public void init(Context context, String param) {
        this.context = context;
    }

    @Override
    public void showBanner(AdContent content, ViewGroup container) {
        AdDisplayer.show(context, content, container);
    }

    @Override
    public void showFeed(AdContent content, ViewGroup container) {
        AdRequest2.loadAd(context, content, container);
    }

    @Override
    public void showSplash(AdContent content, ViewGroup container) {
        AdDisplayer.show(context, content, container);
    }

    @Override
    public void showReward(AdContent content, ViewGroup container) {
        AdRequest2.loadAd(context, content, container);
    }

    @Override
    public void showDialog(AdContent content, ViewGroup container) {
        AdDisplayer.show(context, content, container);
    }


    @Override
    public void onAdClosed(AdContent content, ViewGroup container) {
    }
}
