/*
 * One loaded feed ad: its view goes into the page, a listener receives its action events, and
 * destroy releases it.
 */
package com.evrovan.feedads.api.opensdk;

import android.view.View;

import com.evrovan.feedads.api.listener.AdActionListener;
import com.evrovan.feedads.ChainSetter;

/**
 * 信息流广告对象,可实现销毁方法
 */
@ChainSetter
public interface SGFeedAd {

    /**
     * @return 获取feed流广告视图，用于显示到页面中
     */
    View getSGFeedView();


    /**
     * 销毁feed广告
     */
    void destroy();

    /**
     * Registers the listener for this feed ad's action events.
     */
    void setSGFeedInteractionListener(AdInteractionListener sgFeedInteractionListener);

    @ChainSetter
    interface AdInteractionListener extends AdActionListener {

    }

}
