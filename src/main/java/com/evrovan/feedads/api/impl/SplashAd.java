/*
 * Configures a splash ad through chainable setters, then builds its SplashView once in
 * getSGSplashView. The view gets the stored countdown, skip flag, optional custom skip view and
 * data. Settings are read only when the view is built, so setters called after the first
 * getSGSplashView do not affect it. The listener argument of later calls is ignored.
 */
package com.evrovan.feedads.api.impl;

import android.content.Context;
import android.view.View;

import com.evrovan.feedads.api.opensdk.SGSplashAd;
import com.evrovan.feedads.api.view.SplashView;
import com.evrovan.feedads.data.entity.response.AdInfoList;

public class SplashAd implements SGSplashAd {
    private static final int MIN_COUNT_DOWN = 3;
    private static final int MAX_COUNT_DOWN = 5;

    private Context context;
    private boolean canSkip = true;
    private int countDownTime = MAX_COUNT_DOWN;
    private View skipView = null;
    private SplashView splashView;
    private AdInfoList adInfoList;

    public SplashAd(AdInfoList adInfoList, Context context) {
        this.context = context;
        this.adInfoList = adInfoList;
    }


    @Override
    public View getSGSplashView(AdInteractionListener adInteractionListener) {
        if (splashView == null) {
            splashView = new SplashView(context);
            splashView.setCountDownTime(countDownTime);
            splashView.setSgAdBaseInteractionListener(adInteractionListener);
            splashView.cancelable(canSkip);
            if (skipView != null) {
                splashView.setSkipView(skipView);
            }
            splashView.setAdData(adInfoList);
        }
        return splashView;
    }

    @Override
    public SGSplashAd setCountDownTime(int i) {
        // An out-of-range value falls back to the maximum, not the nearest bound. For example, 2
        // gives 5, 4 stays 4, and 6 gives 5.
        countDownTime = i < MIN_COUNT_DOWN || i > MAX_COUNT_DOWN ? MAX_COUNT_DOWN : i;
        return this;
    }

    @Override
    public SGSplashAd setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
        return this;
    }

    @Override
    public SGSplashAd setSkipView(View view) {
        skipView = view;
        return this;
    }
}
