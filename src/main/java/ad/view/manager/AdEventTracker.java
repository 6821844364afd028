/*
 * Keeps a process-wide list of ad views, each registered under a site id, and routes ad lifecycle
 * events to them. Most event methods first report to the tracking or stats helpers, then walk the
 * list and pass the AdContent to the first slot whose site id matches and that is not suspended;
 * notifyAd and dispatchContext reach more than one slot. Views add, suspend and remove their slots
 * through BaseAdView, while attach stores the context used for reporting and clears the list, so
 * views built before attach must register again. tryAcquire, release and isAcquired keep a
 * per-site busy flag, and the alias methods near the end map other event names onto the same
 * handlers.
 */
package ad.view.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;

import app.ad.model.SpeechControlEvent;

import app.reader.ad.core.stats.AdStatsReporter;
import app.reader.ad.core.stats.AdTracker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class AdEventTracker {

    /**
     * Passed to every stats and tracking call and null until attach runs; dispatchFailure also
     * reports with this context, not with its own context argument.
     */
    private Context context;

    /**
     * Kept in registration order, so a first-match lookup picks the earliest registered active
     * slot of a site. CopyOnWriteArrayList gives each for-each loop a snapshot, so registerSlot or
     * unregisterSlot can change the list while a loop runs.
     */
    private List<Slot> slots = new CopyOnWriteArrayList<>();
    /**
     * Created lazily by getInstance and dropped by reset, after which the next getInstance builds
     * a fresh tracker with no slots and no context.
     */
    private static AdEventTracker instance;


    private AdEventTracker() {}

    /**
     * The lock is taken only while no instance exists, and the second check inside it stops two
     * racing callers from each building one.
     */
    public static AdEventTracker getInstance() {
        if (instance == null) {
            synchronized (AdEventTracker.class) {
                if (instance == null) {
                    instance = new AdEventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * The list is cleared before the context is stored, so every view registered earlier loses its
     * slot until it calls registerSlot again, for example through BaseAdView.resume.
     */
    public void attach(Context context) {
        try {
            if (slots != null) {
                slots.clear();
            }
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The slot stays in the list but the routing loops skip it; registerSlot with the same view
     * and site clears the flag again. An unknown view or site leaves the list unchanged, and a
     * siteId of 0 suspends the view's first slot.
     */
    public void suspendSlot(BaseAdView adView, int siteId) {
        try {
            int pos = indexOfSlot(adView, siteId);
            if (pos < 0) {
                return;
            }
            Slot slot = slots.get(pos);
            slot.suspended = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code that still holds the old instance keeps an object with no slots, while the next
     * getInstance returns a new one whose context is null until attach.
     */
    public void reset() {
        try {
            slots.clear();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Marks the first active slot of the ad's site as busy; false if it already was.
    public synchronized boolean tryAcquire(AdContent adContent) {
        // Suspended slots are skipped, and a site with no active slot also returns false, the same
        // answer as a busy slot. Example: with slots [site 5 suspended, site 5 free], the second
        // slot is marked busy and true is returned.
        for (Slot slot : slots) {
            if (slot.siteId != adContent.getSiteId()) {
                continue;
            }
            if (slot.suspended) {
                continue;
            }
            if (slot.acquired) {
                return false;
            } else {
                slot.acquired = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike tryAcquire, this loop does not skip suspended slots: it clears the flag on the first
     * slot of the site and stops.
     */
    public synchronized void release(AdContent adContent) {
        for (Slot slot : slots) {
            if (slot.siteId != adContent.getSiteId()) {
                continue;
            }
            slot.acquired = false;
            break;
        }
    }

    /**
     * Passes false as the flag; open makes the same tracking call with true.
     */
    public void reportAd(AdContent adContent) {
        AdTracker.track(context, adContent, false);
    }

    /**
     * Views match by identity. A siteId of 0 matches any site, so each lookup by unregisterSlot and
     * a slot-0 registerSlot hits the view's first remaining slot.
     */
    private int indexOfSlot(BaseAdView adView, int siteId) {
        try {
            for (int i = 0; i < slots.size(); i++) {
                Slot slot = slots.get(i);
                if (slot.view == adView && (siteId == 0 || slot.siteId == siteId)) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The loader and the stats report run before any slot lookup, so they run even when the site
     * has no active slot. Only the first active slot gets onShow.
     */
    public void showAd(AdContent adContent, ViewGroup container, View params) {
        try {
            AdLoader.getInstance().onAdShown(adContent);
            AdStatsReporter.report(context, adContent, true, "");
            for (Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                slot.view.onShow(adContent, container, params);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the view already holds a slot for this site, that slot is reused and unsuspended, so the
     * constructor call followed by resume does not create a duplicate. With siteId 0, any slot of
     * the view matches. New slots go to the end of the list.
     */
    public void registerSlot(BaseAdView adView, int siteId) {
        try {
            int index = indexOfSlot(adView, siteId);
            if (index >= 0) {
                slots.get(index).suspended = false;
                return;
            }
            Slot slot = new Slot(adView, siteId);
            slots.add(slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the flag of the first active slot of the site, or false if there is none, which
     * matches a free slot.
     */
    public synchronized boolean isAcquired(AdContent adContent) {
        for (Slot slot : slots) {
            if (slot.siteId != adContent.getSiteId()) {
                continue;
            }
            if (slot.suspended) {
                continue;
            }
            return slot.acquired;
        }
        return false;
    }

    /**
     * Posts the reward-close event and tracks the load before calling onLoad, and only the first
     * active slot receives onLoad.
     */
    public void loadAd(AdContent adContent) {
        try {
            reportRewardClose();
            AdTracker.trackLoad(context, adContent);
            for (Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                slot.view.onLoad(adContent);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each removal shifts later indexes, so the search restarts after every remove and stops once
     * indexOfSlot returns -1.
     */
    public void unregisterSlot(BaseAdView adView) {
        try {
            int index = indexOfSlot(adView, 0);
            if (index < 0) {
                return;
            }
            while (index >= 0) {
                slots.remove(index);
                index = indexOfSlot(adView, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no break, so every active slot of the site receives onLoad, and nothing is reported
     * first, unlike loadAd.
     */
    public void notifyAd(AdContent adContent) {
        try {
            for (Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                slot.view.onLoad(adContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first active slot's measurement. With no active slot, or after an exception, the
     * result is a 0 by 0 size rather than null.
     */
    public BaseAdView.AdSize measureAd(AdContent adContent, ViewGroup container) {
        try {
            for (Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                return slot.view.measure(adContent, container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new BaseAdView.AdSize(0, 0);
    }
    /**
     * Posts a SpeechControlEvent named "rewardplay" with 0 on the default EventBus, reaching
     * whatever subscribers are registered there.
     */
    public void reportRewardPlay(){
        EventBus.getDefault().post(new SpeechControlEvent("rewardplay",0));
    }
    /**
     * Follows the same steps as showAd, but the slot receives the listener through
     * onDisplayWithListener, and the view decides when to call it.
     */
    public void showAdWithListener(AdContent adContent, ViewGroup container, View params, ShowListener eventListener) {
        try {
            AdLoader.getInstance().onAdShown(adContent);
            AdStatsReporter.report(context, adContent, true, "");
            for (Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                slot.view.onDisplayWithListener(adContent, container, params, eventListener);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the ad as shown before asking the slot to build views. Returns null when no active
     * slot exists, after an exception, or when the view keeps BaseAdView's default. The four
     * strings pass through in order.
     */
    public View[] createViews(AdContent adContent, ViewGroup container, String s, String s1, String s2,String s3) {
        try {
            AdLoader.getInstance().onAdShown(adContent);
            AdStatsReporter.report(context, adContent, true, "");
            for (Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                return slot.view.onCreateTextViews(adContent, container, s, s1,s2,s3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same steps as createViews, with the listener passed last to onCreateExtraViews;
     * returns null in the same cases.
     */
    public View[] createViewsWithExtras(AdContent adContent, ViewGroup container, String s,String mInfo, String s1,String s2, AdListener adListener) {
        try {
            AdLoader.getInstance().onAdShown(adContent);
            AdStatsReporter.report(context, adContent, true, "");
            for (Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                return slot.view.onCreateExtraViews(adContent, container, s,mInfo, s1,s2, adListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same steps as createViews, but the last argument is a View and goes to
     * onCreateViews.
     */
    public View[] createViewsWithView(AdContent adContent, ViewGroup container, String s, String s1, String s2, View view) {
        try {
            AdLoader.getInstance().onAdShown(adContent);
            AdStatsReporter.report(context, adContent, true, "");
            for (Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                return slot.view.onCreateViews(adContent, container, s, s1,s2,view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tracks with the false flag through reportAd, then calls onDisplay on the first active slot.
     * Unlike showAd, it does not call the loader or the stats report.
     */
    public void displayAd(AdContent adContent, ViewGroup container, View params) {
        try {
            reportAd(adContent);
            for (Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                slot.view.onDisplay(adContent, container, params);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks with the true flag, then calls onOpen on the first active slot.
     */
    public void open(AdContent adContent) {
        try {
            AdTracker.track(context, adContent, true);
            for (Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                slot.view.onOpen();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reaches every slot regardless of site or suspension; the given context goes only to the
     * views, and the stored context stays unchanged.
     */
    public void dispatchContext(Context context, AdContent adContent) {
        try {
            for (Slot slot : slots) {
                slot.view.onAttach(context, adContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stats message joins code and message with an underscore, so code 3 with "timeout" gives
     * "3_timeout". The loader is then told, and the first active slot gets onFailure.
     */
    public void reportFailure(final AdContent adContent,int code,String message) {
        try {

            AdStatsReporter.report(context, adContent, false, code+"_"+message);
            AdLoader.getInstance().onAdFailed(adContent);
            for (final Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                slot.view.onFailure(adContent);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports like reportFailure, but the first active slot gets onPrepare with the caller's
     * context and the timeout flag.
     */
    public void dispatchFailure(Context context, AdContent adContent, boolean timeout, int code, String message) {
        try {
            AdStatsReporter.report(this.context, adContent, false, code+"_"+message);
            AdLoader.getInstance().onAdFailed(adContent);

            for (Slot slot : slots) {
                if (slot.siteId != adContent.getSiteId()) {
                    continue;
                }
                if (slot.suspended) {
                    continue;
                }
                slot.view.onPrepare(context, adContent, timeout);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The ad sources written against other names call the methods above through these. Each is
    // the method its source's GDT counterpart calls for the same event.

    /** A loaded ad was placed (Sogou/Pangle render, GDT onADLoaded): as showAd. */
    public void reportAdRendered(AdContent adContent, ViewGroup container, View params) {
        showAd(adContent, container, params);
    }

    /** A feed or draw ad's view is ready to place: as showAd. */
    public void showAdView(AdContent adContent, ViewGroup container, View params) {
        showAd(adContent, container, params);
    }

    /** A reward video is shown at once after loading: as showAd. */
    public void beginRewardShow(AdContent adContent, ViewGroup container, View params) {
        showAd(adContent, container, params);
    }

    /** A reward video is loaded and waits for showAction: as showAdWithListener. */
    public void onRewardReady(AdContent adContent, ViewGroup container, View params, ShowListener showAction) {
        showAdWithListener(adContent, container, params, showAction);
    }

    /** The ad was exposed to the user (GDT onADExposure): as displayAd. */
    public void reportAdShow(AdContent adContent, ViewGroup container, View params) {
        displayAd(adContent, container, params);
    }

    /** The ad was exposed to the user: as displayAd. */
    public void reportShow(AdContent adContent, ViewGroup container, View params) {
        displayAd(adContent, container, params);
    }

    /**
     * Click events under either name go to open, which tracks with the true flag.
     */
    public void reportClick(AdContent adContent) {
        open(adContent);
    }

    /**
     * Same as reportClick.
     */
    public void reportAdClick(AdContent adContent) {
        open(adContent);
    }

    /** The ad was closed (GDT splash onADDismissed): as notifyAd. */
    public void reportAdClose(AdContent adContent) {
        notifyAd(adContent);
    }

    /**
     * Both error names reach reportFailure with the code and message unchanged.
     */
    public void reportError(AdContent adContent, int code, String message) {
        reportFailure(adContent, code, message);
    }

    public void reportLoadFailure(AdContent adContent, int code, String message) {
        reportFailure(adContent, code, message);
    }

    /** A reward video failed; immeShow is the show-at-once flag: as dispatchFailure. */
    public void reportRewardError(Context context, AdContent adContent, boolean immeShow, int code, String message) {
        dispatchFailure(context, adContent, immeShow, code, message);
    }

    /** The reward condition was met (GDT onReward): as dispatchContext. */
    public void grantReward(Context context, AdContent adContent) {
        dispatchContext(context, adContent);
    }

    /** A reward video started playing (GDT onADShow): as reportRewardPlay. */
    public void markVideoStarted() {
        reportRewardPlay();
    }

    /** A reward video played to its end; the next one is loaded as after GDT onADClose. */
    public void reportVideoComplete(AdContent adContent) {
        loadAd(adContent);
    }

    /**
     * The title, content, extra and imageUrl arguments become the four strings of createViews, in
     * that order.
     */
    public View[] bindImageAd(AdContent adContent, ViewGroup container, String title, String content, String extra, String imageUrl) {
        return createViews(adContent, container, title, content, extra, imageUrl);
    }

    /** Sogou self-rendered ad: its texts and images go to the slot view as in createViews. */
    public View[] renderSelfRenderingViews(AdContent adContent, ViewGroup container, String title, String desc, String iconUrl, String imageUrl) {
        return createViews(adContent, container, title, desc, iconUrl, imageUrl);
    }

    /**
     * The video view goes to onCreateViews as its last argument.
     */
    public View[] bindVideoAd(AdContent adContent, ViewGroup container, String title, String content, String extra, View video) {
        return createViewsWithView(adContent, container, title, content, extra, video);
    }

    /**
     * Gives the same result as measureAd, including the 0 by 0 fallback.
     */
    public BaseAdView.AdSize resolveAdSize(AdContent adContent, ViewGroup container) {
        return measureAd(adContent, container);
    }

    /** Whether this ad may take its site's slot: as tryAcquire. */
    public boolean isPreemptAllowed(AdContent adContent) {
        return tryAcquire(adContent);
    }

    /**
     * loadAd posts this before every load, so reportVideoComplete sends it too.
     */
    public void reportRewardClose(){
        EventBus.getDefault().post(new SpeechControlEvent("rewardclose",0));
    }

    /**
     * Links one view to one site id; one view can own several slots, one for each site.
     */
    private static class Slot {

        private BaseAdView view;

        private int siteId;

        /**
         * A suspended slot stays in the list, but every routing loop except dispatchContext skips
         * it.
         */
        private boolean suspended;

        /**
         * The busy flag is written only in the synchronized tryAcquire and release and read in
         * isAcquired.
         */
        private volatile boolean acquired;

        Slot(BaseAdView adView, int siteId) {
            this.view = adView;
            this.siteId = siteId;
            this.suspended = false;
            this.acquired = false;
        }
    }

}
