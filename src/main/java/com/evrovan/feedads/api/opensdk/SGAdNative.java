/*
 * Declares the load-result callbacks for each ad format: feed, banner, interstitial, float,
 * self-rendering and splash. Each one extends AdListener and adds a single success method. That
 * method hands back the loaded ad object, or a list of them for feed and self-rendering ads.
 */
package com.evrovan.feedads.api.opensdk;

import com.evrovan.feedads.api.listener.AdListener;
import com.evrovan.feedads.ChainSetter;

import java.util.List;

/**
 * 加载广告的入口，即AdNative是用来加载广告的
 */
@ChainSetter
public interface SGAdNative {

    /**
     * 信息流广告加载响应回调
     */
    @ChainSetter
    interface SGFeedAdListener extends AdListener {
        /**
         * 广告成功加载回调，并返回广告对象
         */
        void onSGFeedLoad(List<SGFeedAd> ad);
    }

    /**
     * 横幅广告响应回调
     */
    @ChainSetter
    interface SGBannerAdListener extends AdListener {
        /**
         * 横幅广告成功加载回调
         */
        void onSGBannerLoad(SGBannerAd ad);
    }

    /**
     * 插屏广告响应回调
     */
    @ChainSetter
    interface SGInsertAdListener extends AdListener {
        /**
         * 插屏广告成功加载回调
         */
        void onSGInsertLoad(SGInsertAd ad);
    }


    /**
     * Float-layer load callback, which receives one SGFloatAd on success.
     */
    @ChainSetter
    interface SGFloatAdListener extends AdListener {
        /**
         * 浮层广告成功加载回调
         */
        void onSGFloatLoad(SGFloatAd ad);
    }

    /**
     * 自渲染广告加载响应回调
     */
    @ChainSetter
    interface SGSelfRenderingADListener extends AdListener {
        /**
         * @param ad 自渲染广告数据列表，在该回调中绑定视图
         */
        void onSGSelfRenderingLoad(List<SGSelfRenderingData> ad);
    }

    /**
     * Splash load callback; the SGSplashAd it delivers is configured and then yields its view
     * through getSGSplashView.
     */
    @ChainSetter
    interface SGSplashAdListener extends AdListener {
        /**
         * 开屏广告成功加载回调
         */
        void onSGSplashLoad(SGSplashAd ad);
    }

}
