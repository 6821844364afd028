/*
 * Holds interstitial ad data and shows it through an InsertADView created on the first
 * showSGInsertView call. The close flag and listener are stored, so they apply at creation if set
 * first, or are pushed to the live view if set later. destroy finishes the view only if it was
 * created.
 */
package com.evrovan.feedads.api.impl;

import android.content.Context;

import com.evrovan.feedads.api.opensdk.SGInsertAd;
import com.evrovan.feedads.api.view.InsertADView;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfoList;

public class InsertAd implements SGInsertAd {
    private Context context;
    private boolean canClose = true;
    private AdBaseView insertView;
    private AdInteractionListener listener;
    private AdInfoList adInfoList;

    public InsertAd(AdInfoList adInfoList, Context context) {
        this.adInfoList = adInfoList;
        this.context = context;
    }


    @Override
    public void showSGInsertView() {
        if (insertView == null) {
            insertView = new InsertADView(context);
            insertView.cancelable(canClose);
            insertView.setSgAdBaseInteractionListener(listener);
        }
        // This runs on every show call, not only the first, so each call hands the same data to
        // the existing view again.
        insertView.setAdData(adInfoList);
    }

    @Override
    public void setSGInsertInteractionListener(AdInteractionListener adInteractionListener) {
        this.listener = adInteractionListener;
        if (insertView != null) {
            insertView.setSgAdBaseInteractionListener(listener);
        }
    }

    @Override
    public void setCanClose(boolean canClose) {
        this.canClose = canClose;
        if (insertView != null) {
            insertView.cancelable(canClose);
        }
    }

    @Override
    public void destroy() {
        if (insertView != null) {
            insertView.onFinish();
        }
    }
}
