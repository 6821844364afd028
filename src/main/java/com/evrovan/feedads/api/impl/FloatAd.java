/*
 * Holds floating ad data and builds a FloatView on the first getSGFeedView call, then reuses it.
 * The listener is stored, so it is applied at creation if it was set first, or pushed to the
 * existing view if it is set later. There is no close flag here. destroy finishes the view only
 * once it exists.
 */
package com.evrovan.feedads.api.impl;

import android.content.Context;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGFloatAd;
import com.evrovan.feedads.api.view.FloatView;
import com.evrovan.feedads.common.AdBaseView;
import com.evrovan.feedads.data.entity.response.AdInfoList;

public class FloatAd implements SGFloatAd {
    private Context context;
    private AdBaseView floatView;
    private AdInteractionListener listener;
    private AdInfoList adInfoList;

    public FloatAd(AdInfoList adInfoList, Context context) {
        this.adInfoList = adInfoList;
        this.context = context;
    }


    @Override
    public View getSGFeedView() {
        if (floatView == null) {
            floatView = new FloatView(context);
            floatView.setSgAdBaseInteractionListener(listener);
            floatView.setAdData(adInfoList);
        }
        return floatView;
    }

    @Override
    public void setSGFloatInteractionListener(AdInteractionListener adInteractionListener) {
        this.listener = adInteractionListener;
        if (floatView != null) {
            floatView.setSgAdBaseInteractionListener(listener);
        }
    }

    @Override
    public void destroy() {
        if (floatView != null) {
            floatView.onFinish();
        }
    }
}
