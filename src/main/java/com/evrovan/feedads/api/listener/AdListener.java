package com.evrovan.feedads.api.listener;

import com.evrovan.feedads.ChainSetter;
import com.evrovan.feedads.api.opensdk.SGAdError;

/**
 * 广告信息加载监听
 */
public abstract interface AdListener {

    /**
     * 加载失败
     */
    @ChainSetter
    void onError(final SGAdError sgAdError);
}
