/*
 * Drives one splash ad. fetchAdOnly requests a full-screen ad through JDNativeAdManager, builds a
 * SplashAdView for the returned item and starts the skip countdown; showAd later puts that view
 * into a container and reports the exposure. showAd does nothing until a load has succeeded.
 * Dismissal comes either from the skip button or from the countdown finishing.
 */
package com.evveza.adreader.service.ad.partner.JingZhunTong.ad;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.ViewGroup;

public class SplashAd {

    private Context mContext;
    private String appKey;
    private String posId;
    private SplashADListener adListener;
    private NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean mItemsBean;
    private SplashAdView splashAdView;
    private CountDownTimer countDownTimer;  // 倒计时
    /**
     * Sent as the creative size; because the manager caches its request, this is the only size any
     * load sends.
     */
    private static final int AD_WIDTH = 1080;
    private static final int AD_Height = 1920;
    private JDNativeAdManager jdNativeAdManager;


    public SplashAd(Context context, String appKey, String posId, SplashADListener adListener) {
        this.mContext = context;
        this.appKey = appKey;
        this.posId = posId;
        this.adListener = adListener;
    }

    /**
     * Creates a fresh manager on each call. Per the manager's contract, failures may arrive on a
     * background thread and loads arrive on the UI thread.
     */
    public final void fetchAdOnly() {
        jdNativeAdManager = new JDNativeAdManager(mContext, appKey, posId);
        jdNativeAdManager.loadSplashAd(AD_WIDTH, AD_Height, new JDNativeAdManager.FeedAdListener() {
            @Override
            public void onAdFail(int code, String msg) {
                adListener.onNoAD(code, msg);
            }

            @Override
            public void onNativeAdLoad(NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean itemsBean) {
                if (itemsBean != null) {
                    mItemsBean = itemsBean;
                    splashAdView = new SplashAdView(mContext);
                    splashAdView.setAdData(itemsBean.img, new SplashAdView.SplashViewListener() {
                        @Override
                        public void clickAd() {
                            adListener.onADClicked();
                            // The listener is told first, then the trackers fire and the deep
                            // link, web page or download is started.
                            jdNativeAdManager.splashAdClick(itemsBean);
                        }

                        @Override
                        public void clickSkip() {
                            // Cancelling stops onFinish, so the timer does not raise onADDismissed
                            // a second time.
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            adListener.onADDismissed();
                        }
                    });
                    // 设置广告倒计时默认5s
                    startCountTimer(5000L, 1000L);
                    // The countdown starts at load time, not when showAd runs, so a delayed show
                    // shortens the time the ad stays on screen.
                    adListener.onADLoaded();
                } else {
                    adListener.onNoAD(-1, "no ad");
                }
            }
        });
    }

    public final void showAd(ViewGroup adContainer) {
        if (splashAdView == null) {
            return;
        }

        // A null container leaves the view unattached and reports no exposure.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(splashAdView);
            adListener.onADExposure();
            jdNativeAdManager.adShow(mItemsBean);
        }
    }

    /**
     * At most one timer is started per SplashAd; later calls return while a timer exists, even
     * after it has finished. Each tick shows the whole seconds left, rounded down, so 4999 ms
     * shows "跳过 4".
     */
    public void startCountTimer(long countDownMilliSecond, long countDownInterval) {
        if (countDownTimer != null) {
            return;
        }
        countDownTimer = new CountDownTimer(countDownMilliSecond, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (splashAdView != null)
                    splashAdView.setTimeCount("跳过 " + (int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                adListener.onADDismissed();
            }
        }.start();
    }
}
