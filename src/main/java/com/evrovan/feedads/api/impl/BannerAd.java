/*
 * Holds banner ad data and builds a BannerView on the first getSGBannerView call, then reuses that
 * view. The close flag and listener are kept in fields, so they take effect whether they are set
 * before or after the view exists. If set before, they are copied in when the view is created; if
 * set after, they are pushed straight to the view. destroy finishes the view only if it was built.
 */
package com.evrovan.feedads.api.impl;

import android.content.Context;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGBannerAd;
import com.evrovan.feedads.api.view.BannerView;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfoList;

public class BannerAd implements SGBannerAd {
    private Context context;
    private boolean canClose = true;
    private AdBaseView bannerView;
    private AdInteractionListener listener;
    private AdInfoList adInfoList;

    public BannerAd(AdInfoList adInfoList, Context context) {
        this.adInfoList = adInfoList;
        this.context = context;
    }


    @Override
    public View getSGBannerView() {
        // The view is built once, and the stored flag and listener are set on it before the data
        // is handed over.
        if (bannerView == null) {
            bannerView = new BannerView(context);
            bannerView.cancelable(canClose);
            bannerView.setSgAdBaseInteractionListener(listener);
            bannerView.setAdData(adInfoList);
        }
        return bannerView;
    }

    @Override
    public void setSGBannerInteractionListener(AdInteractionListener adInteractionListener) {
        this.listener = adInteractionListener;
        if (bannerView != null) {
            bannerView.setSgAdBaseInteractionListener(listener);
        }
    }

    @Override
    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
        if (bannerView != null) {
            bannerView.cancelable(canClose);
        }
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.onFinish();
        }
    }
}
