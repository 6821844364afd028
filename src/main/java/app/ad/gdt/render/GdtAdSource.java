/*
 * Routes each ad slot of the AdAdapter contract to one of three GDT loaders. Feed, banner, shelf,
 * chapter, page, interstitial and screen slots go to the native self-rendered loader, launch ads
 * go to SplashLoader, and each reward request gets its own RewardVideoLoader. initSdk must run
 * first: it initialises the GDT manager and stores the context that every later load passes on.
 */
package app.ad.gdt.render;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.evveza.adreader.bean.ad.AdContent;

import app.reader.core.base.ad.partner.AdAdapter;

public class GdtAdSource extends AdAdapter {
    /**
     * Set by initSdk and handed to every loader. It stays null until initSdk runs.
     */
    private Context appContext;

    public void initSdk(Context context, String appId) {
        appContext = context;
        // The SDK gets the application context, but the caller's own context is kept in
        // appContext. SplashLoader casts that context to Activity, so it must be an Activity
        // whenever splash ads are used.
        GDTADManager.getInstance().initWith(context.getApplicationContext(), appId);
    }

    @Override
    public void loadFeedAd(AdContent content, ViewGroup container) {
        NativeAdLoader.loadNativeAd(appContext, container, content, false);
    }

    @Override
    public void loadBannerAd(AdContent content, ViewGroup container) {
        NativeAdLoader.loadNativeAd(appContext, container, content, false);
    }

    @Override
    public void loadShelfAd(AdContent content, ViewGroup container) {
        NativeAdLoader.loadNativeAd(appContext, container, content, false);
    }

    @Override
    public void loadChapterAd(AdContent content, ViewGroup container) {
        NativeAdLoader.loadNativeAd(appContext, container, content, false);
    }

    @Override
    public void loadScreenAd(AdContent content, ViewGroup container) {
        // The screen slot and showVideoPopup are the only calls that pass true as the last
        // argument. Every other native slot passes false.
        NativeAdLoader.loadNativeAd(appContext, container, content, true);
    }

    @Override
    public void loadInterstitialAd(AdContent content, ViewGroup container) {
        NativeAdLoader.loadNativeAd(appContext, container, content, false);
    }

    public void showVideoPopup(AdContent content, ViewGroup container) {
        NativeAdLoader.loadNativeAd(appContext, container, content, true);
    }

    /**
     * The exit slot loads nothing for this source.
     */
    @Override
    public void loadExitAd(AdContent content, ViewGroup container) {
    }

    @Override
    public void loadSplashAd(AdContent content, ViewGroup container, View skipView, boolean suppressError) {
        // skipView is cast to TextView, so the caller must pass a TextView or null.
        SplashLoader.loadSplash(appContext, container, (TextView) skipView, content, suppressError);
    }

    @Override
    public void loadPageAd(AdContent content, ViewGroup container) {
        NativeAdLoader.loadNativeAd(appContext, container, content, false);
    }

    @Override
    public void loadRewardVideoAd(AdContent content, ViewGroup container, String submitCruise, int s, String submitPayType, boolean showNow) {
        // A new loader is made on every call, and each one holds its own RewardVideoAD. This keeps
        // overlapping reward requests from sharing that object.
        RewardVideoLoader rewardVideoLoader = new RewardVideoLoader();
        rewardVideoLoader.loadRewardVideo(appContext, content, submitCruise, s, submitPayType, showNow);
    }
}
