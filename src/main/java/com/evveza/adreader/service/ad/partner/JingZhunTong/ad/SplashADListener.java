/*
 * Callbacks that SplashAd raises as a splash ad fails, loads, is shown, is clicked or is
 * dismissed.
 */
package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

public interface SplashADListener {

    void onNoAD(int errCode, String errMsg);

    void onADLoaded();

    /**
     * 广告展示回调
     */
    void onADExposure();

    /**
     * 广告点击回调
     */
    void onADClicked();

    /**
     * 点击跳过或者倒计时到0点时回调
     */
    void onADDismissed();
}
