/*
 * A loaded splash ad, configured through chained setters before its view is requested.
 */
package com.evrovan.feedads.api.opensdk;

import android.view.View;

import com.evrovan.feedads.api.listener.AdActionListener;
import com.evrovan.feedads.ChainSetter;

/**
 * 开屏广告对象
 */
@ChainSetter
public interface SGSplashAd {


    /**
     * Each setter returns this ad, so settings can be chained before getSGSplashView.
     */
    SGSplashAd setCanSkip(boolean needSkipButton);

    SGSplashAd setSkipView(View skipGroup);

    SGSplashAd setCountDownTime(int skipTime);

    /**
     * Builds the splash view; the listener given here receives its events.
     */
    View getSGSplashView(AdInteractionListener adInteractionListener);

    /**
     * 开屏的事件回调
     */
    @ChainSetter
    interface AdInteractionListener extends AdActionListener {
        void onAdTimeOver();

        /**
         * 开屏广告点击跳过
         */
        void onAdClickSkip();

        /**
         * 开屏广告跳转
         */
        void onNext();

        /**
         * Countdown progress, as milliseconds remaining.
         */
        void onAdTick(int millisUntilFinished);
    }
}
