/*
 * Base class for an ad provider with one load method for each kind of slot. Every default reports
 * CODE_UNSUPPORTED through the shared AdEventTracker, so a provider overrides only the kinds it
 * offers. The four-argument splash form falls back to the two-argument one, so a provider that
 * overrides only the plain splash still serves slots that pass a skip control.
 */
package app.reader.core.base.ad.partner;

import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;

import ad.view.manager.AdEventTracker;

/**
 * One ad provider as the dispatcher AdLoader sees it: one load method per kind of slot. The
 * provider shows what it loads through AdEventTracker, which hands it to the slot. A kind the
 * provider does not offer is reported as a failure at once, so the slot goes on to its next
 * provider.
 */
public abstract class AdAdapter {

    /** Code reported when the provider offers no ad of the kind asked for. */
    public static final int CODE_UNSUPPORTED = -2;

    protected void unsupported(AdContent adContent) {
        // The failure goes through the same AdEventTracker instance that delivers loaded ads, so
        // the slot sees it as an ordinary load failure.
        AdEventTracker.getInstance().reportFailure(adContent, CODE_UNSUPPORTED, "unsupported");
    }

    public void loadSplashAd(AdContent adContent, ViewGroup container) {
        unsupported(adContent);
    }

    /**
     * The launch splash. skipView is the splash's skip control; with preempt, a loaded ad only
     * shows if the slot is still free (the first of several providers wins).
     */
    public void loadSplashAd(AdContent adContent, ViewGroup container, View skipView, boolean preempt) {
        // By default skipView and preempt are dropped.
        loadSplashAd(adContent, container);
    }

    public void loadBannerAd(AdContent adContent, ViewGroup container) {
        unsupported(adContent);
    }

    public void loadShelfAd(AdContent adContent, ViewGroup container) {
        unsupported(adContent);
    }

    public void loadFeedAd(AdContent adContent, ViewGroup container) {
        unsupported(adContent);
    }

    public void loadChapterAd(AdContent adContent, ViewGroup container) {
        unsupported(adContent);
    }

    public void loadPageAd(AdContent adContent, ViewGroup container) {
        unsupported(adContent);
    }

    public void loadScreenAd(AdContent adContent, ViewGroup container) {
        unsupported(adContent);
    }

    public void loadInterstitialAd(AdContent adContent, ViewGroup container) {
        unsupported(adContent);
    }

    public void loadExitAd(AdContent adContent, ViewGroup container) {
        unsupported(adContent);
    }

    /**
     * A reward video. With immeShow it plays as soon as it loads; otherwise the slot is handed a
     * ShowListener and plays it later.
     */
    public void loadRewardVideoAd(AdContent adContent, ViewGroup container, String msg, int rewardStatus,
                                  String sid, boolean immeShow) {
        // The default ignores the reward arguments and fails at once, whichever immeShow is.
        unsupported(adContent);
    }
}
