/*
 * A loaded banner ad: the caller takes its view, chooses whether it can be closed, attaches an
 * action listener and destroys it when finished.
 */
package com.evrovan.feedads.api.opensdk;

import android.view.View;

import com.evrovan.feedads.api.listener.AdActionListener;
import com.evrovan.feedads.ChainSetter;

/**
 * banner广告对象，持有广告对象可实现获取view、销毁等方法
 */
@ChainSetter
public interface SGBannerAd {

    /**
     * @return 获取banner广告的视图
     */
    View getSGBannerView();

    /**
     * 是否可以关闭Banner
     */
    void setCanClose(boolean canClose);

    /**
     * 销毁Banner
     */
    void destroy();

    /**
     * Registers the listener for this banner's action events.
     */
    void setSGBannerInteractionListener(AdInteractionListener bannerInteractionListener);

    @ChainSetter
    interface AdInteractionListener extends AdActionListener {

    }
}
