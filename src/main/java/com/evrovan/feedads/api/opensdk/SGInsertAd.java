/*
 * A loaded interstitial ad that the caller shows, optionally lets the user close, watches through
 * a listener and destroys after use.
 */
package com.evrovan.feedads.api.opensdk;

import com.evrovan.feedads.api.listener.AdActionListener;
import com.evrovan.feedads.ChainSetter;

/**
 * 插屏广告对象，持有广告对象可进行显示，关闭，销毁
 */
@ChainSetter
public interface SGInsertAd {

    /**
     * 是否可以关闭
     */
    void setCanClose(boolean canClose);

    /**
     * 显示insert广告
     */
    void showSGInsertView();

    /**
     * 销毁广告，即销毁插屏对象
     */
    void destroy();

    /**
     * Attaches the action-event listener for this interstitial.
     */
    void setSGInsertInteractionListener(AdInteractionListener sgInsertInteractionListener);

    @ChainSetter
    interface AdInteractionListener extends AdActionListener {

    }
}
