/*
 * Five ad event callbacks: click, download click, shown, error with an SGAdError, and closed, each
 * annotated ChainSetter.
 */
package com.evrovan.feedads.api.listener;

import com.evrovan.feedads.ChainSetter;
import com.evrovan.feedads.api.opensdk.SGAdError;

public interface AdActionListener {
    @ChainSetter
    void onAdClick();

    @ChainSetter
    void onAdClickDownLoad();

    @ChainSetter
    void onAdShow();

    @ChainSetter
    void onAdError(SGAdError error);

    @ChainSetter
    void onAdClose();
}
