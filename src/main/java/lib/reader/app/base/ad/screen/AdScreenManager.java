/*
 * Drives the reader's page-screen ad through a PageScreenAd subclass and three flags: adOn for
 * whether the current chapter may have ads, loaded for whether an ad view is bound, and showing
 * for whether the overlay is up. attach must come first; it keeps the overlay and callback,
 * creates the slot once and points it at the ad area. Chapter calls set adOn and request a load
 * when none is bound. The slot's view hooks then mark the ad loaded and notify the callback, and
 * running out of providers reports failure. show, hideAd and drawAdPage display the ad, and
 * destroy tears everything down.
 */
package lib.reader.app.base.ad.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreaderwp.R;

import ad.view.manager.AdListener;
import ad.view.manager.AdLoader;
import app.ad.screen.PageScreenAd;
import app.ad.screen.RewardVideoAd;
import app.landevex.SpeechPrefs;

/**
 * The reader's in-page ads: an ad page every getAdInterval() pages, showing the screen ad (site
 * 26) in the reader's ad overlay, and the reader's reward video (site 14). No ad is loaded or
 * shown for a VIP user, in an ad-free window, or for a chapter the caller reads as VIP.
 */
public class AdScreenManager {

    /** Content pages between two ad pages. */
    static final int AD_INTERVAL = 5;

    public interface Callback {
        /** No ad could be shown: the reader removes its ad pages. */
        void onAdShowFailed();

        /** An ad is ready: the reader may insert ad pages. */
        void onAdShowPreFinished();

        void onReadPageScreenHide();

        boolean isScrollFlipMode();
    }

    /**
     * The whole overlay; it is hidden on attach and made visible only by show.
     */
    private ViewGroup container;
    /** The overlay's ad area (rl_ad), which holds the bound ad; the rest of the overlay stays. */
    private ViewGroup adArea;
    private Callback callback;
    private ScreenAd screenAd;
    /**
     * Created with the manager and unregistered in destroy; this class only hands it out.
     */
    private RewardVideoAd rewardVideo = new RewardVideoAd();
    /**
     * Set when a hook binds views and cleared by onAdFailed and clearViews; chapter calls skip
     * requesting while it is true.
     */
    private boolean loaded;
    private boolean showing;
    /**
     * Recomputed on each chapter call and cleared by clearAds; it gates show and both callback
     * notices.
     */
    private boolean adOn;

    /**
     * The screen ad slot, reporting to this manager when its ad is bound or its providers are
     * exhausted.
     */
    private class ScreenAd extends PageScreenAd {
        @Override
        public View[] onCreateViews(AdContent ad, ViewGroup container, String title, String desc, String source,
                                    View nativeView) {
            // Every creation hook passes its result through bound, so any view that is built marks
            // the ad loaded.
            return bound(super.onCreateViews(ad, container, title, desc, source, nativeView));
        }

        @Override
        public View[] onCreateTextViews(AdContent ad, ViewGroup container, String title, String desc, String source,
                                        String posterUrl) {
            return bound(super.onCreateTextViews(ad, container, title, desc, source, posterUrl));
        }

        @Override
        public View[] onCreateExtraViews(AdContent ad, ViewGroup container, String title, String desc, String source,
                                         String posterUrl, AdListener listener) {
            return bound(super.onCreateExtraViews(ad, container, title, desc, source, posterUrl, listener));
        }

        @Override
        public void onShow(AdContent ad, ViewGroup container, View nativeView) {
            // The native view is reported only after the base class has shown it.
            super.onShow(ad, container, nativeView);
            bound(new View[]{nativeView});
        }

        @Override
        public void onFailure(AdContent ad) {
            AdContentList list = AdLoader.getInstance().getConfig(AdLoader.SITE_PAGE_SCREEN);
            // No config, or no provider after the failed one, ends the attempt here as a failure;
            // otherwise the base class handles the failure.
            if (list == null || list.next(ad) == null) {
                onAdFailed();
                return;
            }
            super.onFailure(ad);
        }
    }

    private View[] bound(View[] views) {
        // A null or empty result means nothing was bound, so the flags and the callback are left
        // untouched.
        if (views != null && views.length > 0) {
            loaded = true;
            // Keeps a freshly bound ad from appearing over the page unless show has already put
            // the overlay up.
            if (!showing && container != null) {
                container.setVisibility(View.GONE);
            }
            // Not sent while ads are off, so a blocked chapter never gets ad pages inserted.
            if (callback != null && adOn) {
                callback.onAdShowPreFinished();
            }
        }
        return views;
    }

    private void onAdFailed() {
        loaded = false;
        if (callback != null && adOn) {
            callback.onAdShowFailed();
        }
    }

    public void attach(ViewGroup container, Callback callback) {
        this.container = container;
        this.callback = callback;
        if (screenAd == null) {
            screenAd = new ScreenAd();
        }
        if (container != null) {
            // With a null container, adArea keeps its previous value, and that value is still
            // passed on below.
            adArea = container.findViewById(R.id.rl_ad);
            container.setVisibility(View.GONE);
        }
        screenAd.setAdContainer(adArea);
    }

    private Context context() {
        // Null before attach, which makes the checks below treat the user as neither a speech VIP
        // nor in an ad-free window.
        return container == null ? null : container.getContext();
    }

    /**
     * Whether ads are off for a chapter: VIP user, ad-free window, or a chapter read as VIP.
     */
    public boolean isBlocked(boolean vipChapter) {
        Context context = context();
        if (context != null && SpeechPrefs.isSpeechVip(context)) {
            return true;
        }
        // The loader decides the remaining cases from the site and vipChapter.
        return AdLoader.getInstance().isAdDisabled(AdLoader.SITE_PAGE_SCREEN, vipChapter);
    }

    /**
     * Whether an ad-free window (opened by a reward video) holds the screen ads back.
     */
    public boolean hasScreenAd() {
        Context context = context();
        // True exactly when an ad-free window is open for the reader's context.
        return context != null && ReaderUtils.hasAdFreeAccess(context);
    }

    public int getAdInterval() {
        return AD_INTERVAL;
    }

    public RewardVideoAd getRewardVideo() {
        return rewardVideo;
    }

    /**
     * A chapter was opened: ads are on for it unless blocked, and an ad is loaded if none is.
     */
    public void startAdForChapter(int bookId, int chapterIndex, boolean vipChapter) {
        // Same outcome as loadAdForChapter: adOn follows the block check, and a load starts only
        // when nothing is bound.
        adOn = !isBlocked(vipChapter);
        if (adOn && !loaded) {
            request();
        }
    }

    /**
     * The reader passed an ad page: makes sure the next one has an ad.
     */
    public void loadAdForChapter(int bookId, int chapterIndex, boolean vipChapter) {
        if (isBlocked(vipChapter)) {
            adOn = false;
            return;
        }
        adOn = true;
        if (!loaded) {
            request();
        }
    }

    public void prepareAd() {
        if (adOn && !loaded) {
            request();
        }
    }

    public void onPageStart() {
        prepareAd();
    }

    public void refreshAds() {
        // The bound ad is removed and loaded is reset before requesting, so the next bound view
        // replaces it.
        clearViews();
        if (adOn) {
            request();
        }
    }

    private void request() {
        // Does nothing before attach, or after destroy has nulled screenAd.
        if (screenAd == null || container == null) {
            return;
        }
        screenAd.resume();
        // Loading itself runs in the slot's base class; this only resumes the slot and sets its
        // id.
        screenAd.setSlotId(String.valueOf(AdLoader.SITE_PAGE_SCREEN));
    }

    public boolean isAdOn() {
        return adOn;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Ads are on for the chapter (no VIP user, ad-free window or VIP chapter), whether or not a
     * page ad has loaded yet.
     */
    public boolean isReadyToShow() {
        // Returns the same flag as isAdOn.
        return adOn;
    }

    public boolean isAdNeeded(boolean vipChapter) {
        // Checks the block conditions afresh instead of relying on adOn.
        return loaded && !isBlocked(vipChapter);
    }

    public boolean isAdShowing() {
        return showing;
    }

    /**
     * Puts the loaded ad on screen; nothing when none is loaded or ads are off.
     */
    public void show() {
        if (container == null || !loaded || !adOn) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        // Raised above its sibling views so the page does not cover the ad.
        container.bringToFront();
        showing = true;
    }

    public void showAd() {
        show();
    }

    public void hideAd() {
        if (container != null && container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
            // The callback hears only about a visible overlay being hidden, while showing is
            // cleared in every case.
            if (callback != null) {
                callback.onReadPageScreenHide();
            }
        }
        showing = false;
    }

    public void clearAds() {
        hideAd();
        clearViews();
        // With adOn off, prepareAd and refreshAds request nothing until a chapter call turns ads
        // back on.
        adOn = false;
    }

    private void clearViews() {
        loaded = false;
        if (adArea != null) {
            adArea.removeAllViews();
        }
    }

    /**
     * Draws the ad page into bitmap: the page background, and the loaded ad over it. False when
     * no ad is loaded.
     */
    public boolean drawAdPage(Bitmap bitmap, int backgroundColor, int textColor) {
        if (bitmap == null) {
            return false;
        }
        Canvas canvas = new Canvas(bitmap);
        // The background is painted before the checks, so even a false return leaves the bitmap
        // filled with backgroundColor.
        canvas.drawColor(backgroundColor);
        if (!loaded || adArea == null || adArea.getChildCount() == 0) {
            return false;
        }
        View ad = adArea.getChildAt(0);
        // An ad that has not been laid out yet is skipped, but true is still returned.
        if (ad.getWidth() > 0 && ad.getHeight() > 0) {
            canvas.save();
            // Centers the ad: a 1080x1920 bitmap and a 1000x600 ad give a shift of (40, 660).
            canvas.translate((bitmap.getWidth() - ad.getWidth()) / 2f, (bitmap.getHeight() - ad.getHeight()) / 2f);
            ad.draw(canvas);
            canvas.restore();
        }
        return true;
    }

    /**
     * Moves the overlay with the flipping page.
     */
    public void translate(float pageOffset, float top) {
        if (container != null) {
            // The overlay moves opposite to the offsets: a pageOffset of 200 and a top of 50 give
            // translations of -200 and -50.
            container.setTranslationX(-pageOffset);
            container.setTranslationY(-top);
        }
    }

    public void setColor(int bgColor, int textColor, int accentColor, int buttonColor, boolean isNight,
                         boolean isSkin) {
        // Skinned themes keep the overlay's own background.
        if (container != null && !isSkin) {
            container.setBackgroundColor(bgColor);
        }
    }

    public void pause() {
        if (screenAd != null) {
            // Only the screen slot is paused; the reward video is left as it is.
            screenAd.suspend();
        }
    }

    public void resume() {
        if (screenAd != null) {
            screenAd.resume();
        }
    }

    public void destroy() {
        // Clearing first hides the overlay and turns ads off; screenAd is then nulled, so later
        // request, pause and resume calls do nothing.
        clearAds();
        if (screenAd != null) {
            screenAd.unregister();
            screenAd = null;
        }
        rewardVideo.unregister();
        AdLoader.getInstance().releaseSlot(AdLoader.SITE_PAGE_SCREEN);
        callback = null;
    }
}
