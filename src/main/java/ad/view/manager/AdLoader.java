/*
 * Runs ad requests through a main-thread handler. A slot call builds a Request, and request()
 * checks the ad-free rules, fetches the site's config with a timeout and hands the first entry to
 * dispatch(). dispatch() routes that entry by provider and kind to a cached adapter, to Pangle's
 * express loader or to JD's own SDK. Per-site maps keep the last config and a generation counter
 * that discards config answers overtaken by a newer request or a release. Failover needs no new
 * fetch: a retry with the failed entry takes the next one from the cached config. A splash
 * instance keeps its own state and timers but borrows the shared instance's config fetch, context
 * and adapters.
 */
package ad.view.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.activity.base.YYActivityManager;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;
import com.evveza.adreader.service.ad.partner.ChuangShen.AdViewAdapter;
import com.evveza.adreader.service.ad.partner.JingZhunTong.ad.JDNativeAdManager;
import com.evveza.adreader.service.ad.partner.JingZhunTong.ad.NativeResponseBean;
import com.evveza.adreader.service.ad.partner.JingZhunTong.ad.SplashADListener;
import com.evveza.adreader.service.ad.partner.JingZhunTong.ad.SplashAd;
import com.evveza.adreader.util.ReaderUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import ad.request.AdManager;
import app.ad.banner.BannerAdAdapter;
import app.ad.gdt.render.GdtAdSource;
import app.ad.kuaishou.KsAdAdapter;
import app.ad.pangle.PangleAdLoader;
import app.landevex.SpeechPrefs;
import app.reader.core.base.ad.partner.AdAdapter;

/**
 * The dispatcher between the app's ad slots and the ad providers. A slot asks for an ad; the
 * loader fetches the slot's configuration from the server (AdContent entries, tried in order),
 * picks the adapter of the entry's provider (cp) and asks it for the kind of ad the slot shows.
 * What the provider loads reaches the slot through AdEventTracker. When a provider fails, the
 * slot asks again with the failed entry and the loader goes on to the next entry; with none left
 * the slot stays empty. VIP users and users in an ad-free window get no display ads (reward
 * videos stay available).
 *
 * The shared loader is getInstance(). The launch splash uses its own instance, made with an
 * AdLoadListener: init(container), then loadAd(container, skipView); the listener hears
 * onAdShow when an ad is on screen and onAdFinish once the splash may close (no ad configured,
 * every provider failed or timed out, or the ad was dismissed).
 */
public class AdLoader {

    /** Site ids of the app's slots. */
    public static final int SITE_SPLASH = 1;
    public static final int SITE_CHAPTER_END = 3;
    public static final int SITE_IMAGE = 7;
    public static final int SITE_ALERT = 8;
    public static final int SITE_SHELF_COVER = 11;
    public static final int SITE_SHELF_BANNER = 12;
    public static final int SITE_HEADER = 13;
    public static final int SITE_STORE_BIG_IMAGE = 15;
    public static final int SITE_STORE_RIGHT_IMAGE = 16;
    public static final int SITE_STORE_THREE_IMAGES = 17;
    public static final int SITE_SHELF_FLOAT = 10;
    public static final int SITE_REWARD_VIDEO = 14;
    public static final int SITE_VIDEO_UNLOCK = 19;
    public static final int SITE_LISTEN_UNLOCK = 22;
    public static final int SITE_PAGE_SCREEN = 26;
    public static final int SITE_CHAPTER_END_DIALOG = 28;

    /** Provider names (AdContent.cp) that have an adapter in the app. */
    public static final String CP_GDT = "guangdiantong";
    public static final String CP_KUAISHOU = "kuaishou";
    public static final String CP_PANGLE = "toutiao";
    public static final String CP_OWN = "evveza";
    public static final String CP_CHUANGSHEN = "chuangshen";
    public static final String CP_JD = "jingzhuntong";

    /** Failure codes the loader itself reports. */
    public static final int CODE_NO_ADAPTER = -3;
    public static final int CODE_NO_ACTIVITY = -4;
    public static final int CODE_TIMEOUT = -5;

    /** How long a slot waits for its configuration before it counts as empty. */
    static final long CONFIG_TIMEOUT_MS = 3000;
    /** How long the splash waits for one provider when its entry gives no loadTimeout. */
    static final long SPLASH_LOAD_TIMEOUT_MS = 3000;

    /**
     * Kinds choose which adapter method dispatch calls; kindOf maps each site to one of them.
     */
    private static final int KIND_SPLASH = 1;
    private static final int KIND_BANNER = 2;
    private static final int KIND_SHELF = 3;
    private static final int KIND_CHAPTER = 4;
    private static final int KIND_SCREEN = 5;
    private static final int KIND_REWARD = 6;
    private static final int KIND_FEED = 8;
    /** The configuration entry is itself the ad (a text link, a poster): the slot shows it. */
    private static final int KIND_SELF = 7;

    /**
     * Within one loadAd, onAdShow fires at most once (guarded by splashShown) and onAdFinish at
     * most once (guarded by splashFinished).
     */
    public interface AdLoadListener {
        void onAdShow(AdContent content);

        void onAdFinish();
    }

    /** One slot's request: where the ad goes and what the provider is told. */
    private static class Request {
        ViewGroup container;
        View skipView;
        int bookId;
        int chapterId;
        boolean vipChapter;
        /**
         * True makes a reward or on-demand provider show the ad as soon as it loads; false only
         * preloads it.
         */
        boolean showNow;
        /**
         * Empty means no preferred placement, so the config's first entry is used.
         */
        String placeId = "";
        String title = "";
        String extra = "";
        /**
         * Set only by load(): 1 when screenOn is true, else 0; it is passed through to
         * loadRewardVideoAd.
         */
        int status;
    }

    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built loader.
     */
    private static volatile AdLoader instance;

    /**
     * All timeouts and config answers are posted here, so they run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // ---- shared loader state
    private WeakReference<Context> lastContext;
    /**
     * The application whose lifecycle callbacks are registered; comparing against it ensures
     * registration happens only once.
     */
    private Application watchedApp;
    /**
     * The activity the cached adapters were set up with; when it changes, the adapter cache is
     * cleared.
     */
    private Context adapterContext;
    private final Map<String, AdAdapter> adapters = new HashMap<>();
    /**
     * The site's last fetched config, used to find the next entry when a provider fails.
     */
    private final Map<Integer, AdContentList> configs = new HashMap<>();
    private final Map<Integer, AdContent> shown = new HashMap<>();
    /**
     * Counter per site, raised on each fresh request and on release; fetch answers carrying an
     * older value are dropped.
     */
    private final Map<Integer, Integer> generations = new HashMap<>();
    /**
     * Created on the first Pangle request and reused after that.
     */
    private TTAdManager pangleManager;

    // ---- splash instance state
    private final AdLoadListener splashListener;
    private ViewGroup splashContainer;
    private View splashSkipView;
    private SplashSlot splashSlot;
    private AdContentList splashConfig;
    private AdContent splashCurrent;
    private Runnable splashTimeout;
    private boolean splashShown;
    /**
     * Starts true, so splash callbacks arriving before loadAd are ignored by tryNextSplash and
     * onSplashShown.
     */
    private boolean splashFinished = true;

    /**
     * Used only by getInstance; this instance has no splash listener.
     */
    private AdLoader() {
        this.splashListener = null;
    }

    /**
     * A loader for the launch splash, reporting to listener.
     */
    public AdLoader(AdLoadListener listener) {
        this.splashListener = listener;
    }

    public static AdLoader getInstance() {
        if (instance == null) {
            synchronized (AdLoader.class) {
                if (instance == null) {
                    instance = new AdLoader();
                }
            }
        }
        return instance;
    }

    // =====================================================================================
    // Launch splash (instance made with a listener)
    // =====================================================================================

    public void init(ViewGroup container) {
        // Registers the container's activity with the shared loader, so that loader's context()
        // prefers it.
        splashContainer = container;
        if (container != null) {
            getInstance().remember(container.getContext());
        }
    }

    /**
     * Shows a splash ad in container. The listener hears onAdFinish at once when splash ads are
     * off for this user, and as soon as it is clear no ad will show.
     */
    public void loadAd(ViewGroup container, View skipView) {
        // A null container keeps the one given to init.
        if (container != null) {
            splashContainer = container;
        }
        splashSkipView = skipView;
        splashShown = false;
        splashFinished = false;
        splashCurrent = null;
        splashConfig = null;
        final AdLoader shared = getInstance();
        if (splashContainer != null) {
            shared.remember(splashContainer.getContext());
        }
        // The slot is created once; on a later loadAd, the slot that finishSplash suspended is
        // resumed.
        if (splashSlot == null) {
            splashSlot = new SplashSlot();
        } else {
            splashSlot.resume();
        }
        // When splash ads are off, the listener hears onAdFinish before any fetch happens.
        if (shared.isAdDisabled(SITE_SPLASH, false)) {
            finishSplash();
            return;
        }
        shared.fetchConfig(SITE_SPLASH, 0, 0, list -> {
            // Ignored if the splash already finished while the config was on its way.
            if (splashFinished) {
                return;
            }
            splashConfig = list;
            tryNextSplash(null);
        });
    }

    /**
     * Tries the entry that follows failed in the config, or the first entry when failed is null,
     * arming a per-provider timer that moves on if the provider stays silent.
     */
    private void tryNextSplash(AdContent failed) {
        if (splashFinished || splashShown) {
            return;
        }
        // Cancels the previous provider's timer, so it cannot skip the entry about to load.
        cancelSplashTimeout();
        AdContent next = splashConfig == null ? null : splashConfig.next(failed);
        if (next == null) {
            finishSplash();
            return;
        }
        splashCurrent = next;
        // The entry's own limit wins when it is positive: a loadTimeout of 1500 waits 1.5 s, while
        // 0 waits the default 3000 ms.
        long timeout = next.getLoadTimeout() > 0 ? next.getLoadTimeout() : SPLASH_LOAD_TIMEOUT_MS;
        final AdContent waited = next;
        splashTimeout = () -> {
            // The timer checks it still belongs to the entry being waited on, so a leftover timer
            // from a superseded entry does nothing.
            if (splashCurrent == waited && !splashShown) {
                ReaderUtils.logInfo("AdLoader", "splash timeout cp=" + waited.getCp());
                tryNextSplash(waited);
            }
        };
        handler.postDelayed(splashTimeout, timeout);
        Request request = new Request();
        request.container = splashContainer;
        request.skipView = splashSkipView;
        // Goes through the shared instance, which holds the adapters and the activity to load
        // into.
        getInstance().dispatch(next, KIND_SPLASH, request);
    }

    private void cancelSplashTimeout() {
        if (splashTimeout != null) {
            handler.removeCallbacks(splashTimeout);
            splashTimeout = null;
        }
    }

    /**
     * Idempotent: the first call notifies the listener, and later calls do nothing.
     */
    private void finishSplash() {
        if (splashFinished) {
            return;
        }
        splashFinished = true;
        cancelSplashTimeout();
        if (splashSlot != null) {
            // Suspending the slot stops late provider callbacks from reaching this splash.
            splashSlot.suspend();
        }
        if (splashListener != null) {
            splashListener.onAdFinish();
        }
    }

    /**
     * The splash's slot in AdEventTracker: it hears what the splash provider reports.
     */
    private class SplashSlot extends BaseAdView {
        SplashSlot() {
            super(SITE_SPLASH);
        }

        @Override
        public void onFailure(AdContent adContent) {
            // A late failure from an entry already given up after its timeout is ignored, so it
            // cannot skip the entry now loading.
            if (adContent == splashCurrent) {
                tryNextSplash(adContent);
            }
        }

        @Override
        public void onShow(AdContent adContent, ViewGroup container, View view) {
            onSplashShown(adContent, view);
        }

        @Override
        public void onDisplay(AdContent adContent, ViewGroup container, View view) {
            // A display report carries no view to add, but it still counts as the ad being shown.
            onSplashShown(adContent, null);
        }

        @Override
        public void onLoad(AdContent adContent) {
            // The provider closed its splash (skipped, clicked through or timed out).
            if (adContent == splashCurrent) {
                finishSplash();
            }
        }
    }

    /**
     * Attaches the provider's view to the splash container if it is not already attached, and
     * reports the first show of the current entry only.
     */
    private void onSplashShown(AdContent adContent, View view) {
        if (splashFinished || adContent != splashCurrent) {
            return;
        }
        if (view != null && splashContainer != null && view.getParent() == null) {
            splashContainer.addView(view);
        }
        if (!splashShown) {
            splashShown = true;
            // Once an ad is on screen, the load timer must not move on to the next provider.
            cancelSplashTimeout();
            if (splashListener != null) {
                splashListener.onAdShow(adContent);
            }
        }
    }

    // =====================================================================================
    // Slot requests (shared loader)
    // =====================================================================================

    /**
     * Chapter-end ad (site 3) into container.
     */
    public void loadAd(ViewGroup container, int bookId, int chapterId, boolean isVip, AdContent failed) {
        Request request = new Request();
        request.container = container;
        request.bookId = bookId;
        request.chapterId = chapterId;
        // A true isVip makes isAdDisabled return true, so no request is made.
        request.vipChapter = isVip;
        request(SITE_CHAPTER_END, failed, request);
    }

    /**
     * An ad for the slot whose site id is slotId (the reader's screen ad) into container.
     */
    public void loadAd(String slotId, AdContent failed, ViewGroup container) {
        // A failed entry's site wins over slotId; an unreadable slotId gives 0, and nothing is
        // loaded.
        int site = parseSite(slotId, failed);
        if (site <= 0) {
            return;
        }
        Request request = new Request();
        request.container = container;
        request(site, failed, request);
    }

    /**
     * Asks for the ad of the slot slotId that the slot shows on demand (the chapter-end dialog).
     * With preload the provider only loads and hands the slot a ShowListener; otherwise it shows
     * at once.
     */
    public void requestAd(String slotId, AdContent failed, boolean preload) {
        int site = parseSite(slotId, failed);
        if (site <= 0) {
            return;
        }
        Request request = new Request();
        // Without preload the provider shows at once; with it, the slot shows the ad later.
        request.showNow = !preload;
        request(site, failed, request);
    }

    /**
     * The reader's reward video (site 14; or the failed entry's site). Without showNow it only
     * preloads and the slot plays it later.
     */
    public void load(AdContent failed, boolean showNow, boolean screenOn) {
        Request request = new Request();
        request.showNow = showNow;
        request.status = screenOn ? 1 : 0;
        // A retry keeps the site of the failed entry, so a failover from site 19 stays on site 19.
        request(failed != null ? failed.getSiteId() : SITE_REWARD_VIDEO, failed, request);
    }

    /**
     * A reward video that unlocks something (video unlock 19, listening 22), shown at once. The
     * book and chapter go with the request and come back in the AdContent, so the reward can be
     * reported for them. A non-empty placeId picks that placement when the config has it.
     */
    public void loadVideoAd(int slotId, AdContent failed, String placeId, String title, int bookId, int chapterId,
                            String extra) {
        Request request = new Request();
        request.showNow = true;
        // Nulls become empty strings, so request() can test placeId and adapters always receive
        // non-null text.
        request.placeId = placeId == null ? "" : placeId;
        request.title = title == null ? "" : title;
        request.extra = extra == null ? "" : extra;
        request.bookId = bookId;
        request.chapterId = chapterId;
        request(slotId, failed, request);
    }

    public void loadBookShelfCoverAd(AdContent failed, ViewGroup container) {
        Request request = new Request();
        request.container = container;
        request(SITE_SHELF_COVER, failed, request);
    }

    /**
     * The banner in the shelf's header area (site 12).
     */
    public void loadBannerAd(AdContent failed, ViewGroup container) {
        Request request = new Request();
        request.container = container;
        request(SITE_SHELF_BANNER, failed, request);
    }

    /**
     * A feed ad of the store (sites 15 to 17) or the shelf's floating ad (site 10) into container.
     */
    public void loadSlotAd(int siteId, AdContent failed, ViewGroup container) {
        Request request = new Request();
        request.container = container;
        request(siteId, failed, request);
    }

    /**
     * The shelf header's text link (site 13): the config entry is the ad.
     */
    public void loadHeaderAd(ViewGroup container) {
        Request request = new Request();
        request.container = container;
        // Always a fresh fetch; the slot has no retry with a failed entry.
        request(SITE_HEADER, null, request);
    }

    /**
     * The image ad (site 7): the config entry is the poster and its link.
     */
    public void loadImageAd() {
        request(SITE_IMAGE, null, new Request());
    }

    /**
     * Whether ads of the site are off: for a VIP user, during an ad-free window, or when the
     * caller says the chapter is read as VIP. Reward videos are never off.
     */
    public boolean isAdDisabled(int siteId, boolean isVip) {
        // Reward sites are checked first, so even a VIP chapter or VIP user still gets reward
        // videos.
        if (isRewardSite(siteId)) {
            return false;
        }
        if (isVip) {
            return true;
        }
        // Prefers the application context; with no context at all, ads count as on.
        Context context = EvveZaApplication.getInstance();
        if (context == null) {
            context = context();
        }
        if (context == null) {
            return false;
        }
        return SpeechPrefs.isVip(context) || ReaderUtils.hasAdFreeAccess(context);
    }

    /**
     * Whether the reader's reward video may be offered: its config has providers.
     */
    public boolean isRewardVideoEnabled() {
        // False until the site's config has been fetched at least once, and after releaseSlot(14).
        AdContentList list = configs.get(SITE_REWARD_VIDEO);
        return list != null && !list.isEmpty();
    }

    /**
     * The site's configuration as last fetched; null before any request for it.
     */
    public AdContentList getConfig(int siteId) {
        return configs.get(siteId);
    }

    /**
     * Whether the loader has an activity to load ads into.
     */
    public boolean isReady() {
        return context() != null;
    }

    /**
     * Closes the alert-window ad: its config is dropped, so the next one is asked afresh.
     */
    public void dismiss() {
        releaseSlot(SITE_ALERT);
    }

    /**
     * The slot is gone: its config is dropped and answers still on their way are ignored.
     */
    public void releaseSlot(int siteId) {
        // Raising the generation makes any config answer still on its way for this site stale.
        configs.remove(siteId);
        shown.remove(siteId);
        nextGeneration(siteId);
    }

    /**
     * Called by AdEventTracker when an ad is shown.
     */
    public void onAdShown(AdContent adContent) {
        if (adContent != null) {
            shown.put(adContent.getSiteId(), adContent);
        }
    }

    /**
     * Called by AdEventTracker when a provider failed: the slot is free for the next provider.
     */
    public void onAdFailed(AdContent adContent) {
        if (adContent != null) {
            AdEventTracker.getInstance().release(adContent);
        }
    }

    // =====================================================================================
    // Internals
    // =====================================================================================

    private static boolean isRewardSite(int siteId) {
        // Site 28, the chapter-end dialog, counts as a reward site: it is never disabled and loads
        // as KIND_REWARD.
        return siteId == SITE_REWARD_VIDEO || siteId == SITE_VIDEO_UNLOCK || siteId == SITE_LISTEN_UNLOCK
                || siteId == SITE_CHAPTER_END_DIALOG;
    }

    private static int kindOf(int siteId) {
        switch (siteId) {
            case SITE_SPLASH:
                return KIND_SPLASH;
            case SITE_CHAPTER_END:
                return KIND_CHAPTER;
            case SITE_SHELF_COVER:
                return KIND_SHELF;
            case SITE_SHELF_BANNER:
            case SITE_SHELF_FLOAT:
                return KIND_BANNER;
            case SITE_STORE_BIG_IMAGE:
            case SITE_STORE_RIGHT_IMAGE:
            case SITE_STORE_THREE_IMAGES:
                return KIND_FEED;
            case SITE_PAGE_SCREEN:
                return KIND_SCREEN;
            case SITE_IMAGE:
            case SITE_ALERT:
            case SITE_HEADER:
                return KIND_SELF;
            default:
                // Unknown sites fall back to the chapter kind; for example, site 22 maps to
                // KIND_REWARD and site 5 to KIND_CHAPTER.
                return isRewardSite(siteId) ? KIND_REWARD : KIND_CHAPTER;
        }
    }

    private static int parseSite(String slotId, AdContent failed) {
        if (failed != null) {
            return failed.getSiteId();
        }
        try {
            // A null slotId throws NullPointerException and "abc" throws NumberFormatException;
            // both are caught and give 0.
            return Integer.parseInt(slotId.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private int nextGeneration(int siteId) {
        Integer g = generations.get(siteId);
        // The first request for a site gets generation 1.
        int next = g == null ? 1 : g + 1;
        generations.put(siteId, next);
        return next;
    }

    /**
     * The common path of every slot call: remember the activity, apply the ad-free rules, then
     * either fail over within the cached config or start a fresh fetch.
     */
    private void request(final int siteId, AdContent failed, final Request request) {
        if (request.container != null) {
            remember(request.container.getContext());
        }
        if (isAdDisabled(siteId, request.vipChapter)) {
            return;
        }
        // Failover never refetches. With no cached config (for example after releaseSlot) or no
        // entry left, nothing is dispatched and the slot stays empty.
        if (failed != null) {
            AdContentList list = configs.get(siteId);
            AdContent next = list == null ? null : list.next(failed);
            if (next != null) {
                dispatch(next, kindOf(siteId), request);
            }
            return;
        }
        // Taken before the fetch. If two requests for site 12 get generations 1 and 2, the answer
        // to the first sees current 2 and is dropped.
        final int generation = nextGeneration(siteId);
        fetchConfig(siteId, request.bookId, request.chapterId, list -> {
            Integer current = generations.get(siteId);
            if (current == null || current != generation) {
                return;
            }
            configs.put(siteId, list);
            AdContent first = null;
            // An entry whose placeId matches the request is used first; otherwise the config's own
            // first entry is used.
            if (!TextUtils.isEmpty(request.placeId)) {
                for (AdContent ad : list.getList()) {
                    if (request.placeId.equals(ad.getPlaceId())) {
                        first = ad;
                        break;
                    }
                }
            }
            if (first == null) {
                first = list.next(null);
            }
            if (first != null) {
                dispatch(first, kindOf(siteId), request);
            }
        });
    }

    interface ConfigCallback {
        void onConfig(AdContentList list);
    }

    /**
     * The slot's configuration from the server, on the main thread; an empty list when the server
     * has none, fails or does not answer within CONFIG_TIMEOUT_MS.
     */
    void fetchConfig(int siteId, int bookId, int chapterId, final ConfigCallback callback) {
        // One-element array so both lambdas can share the flag; whichever of the answer or the
        // timeout comes first delivers, and the other is ignored.
        final boolean[] done = new boolean[1];
        final Runnable timeout = () -> {
            if (!done[0]) {
                done[0] = true;
                callback.onConfig(new AdContentList(null));
            }
        };
        handler.postDelayed(timeout, CONFIG_TIMEOUT_MS);
        Context context = context();
        // With no activity, the empty result is posted rather than delivered inline, so the
        // callback is always asynchronous.
        if (context == null) {
            handler.removeCallbacks(timeout);
            handler.post(timeout);
            return;
        }
        try {
            AdManager.getInstance().loadAdContentList(context, siteId, (state, response) -> {
                // State 0 means the server answered; any other state yields an empty list.
                final AdContentList list = state == 0 ? AdContentList.parse(response) : new AdContentList(null);
                // Posted to the main thread, so callbacks and the config maps are only touched
                // there.
                handler.post(() -> {
                    if (!done[0]) {
                        done[0] = true;
                        handler.removeCallbacks(timeout);
                        callback.onConfig(list);
                    }
                });
            }, bookId, chapterId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            handler.removeCallbacks(timeout);
            handler.post(timeout);
        }
    }

    /**
     * Asks the provider of ad for the kind of ad the slot shows.
     */
    private void dispatch(AdContent ad, int kind, Request request) {
        ReaderUtils.logInfo("AdLoader", "dispatch site=" + ad.getSiteId() + " cp=" + ad.getCp() + " kind=" + kind);
        AdEventTracker tracker = AdEventTracker.getInstance();
        // A self-shown entry needs no provider, so it skips the activity check.
        if (kind == KIND_SELF) {
            tracker.displayAd(ad, request.container, null);
            return;
        }
        Context context = context();
        // Provider SDKs load into an Activity; without one, the failure lets the slot move on to
        // its next entry.
        if (!(context instanceof Activity)) {
            tracker.reportFailure(ad, CODE_NO_ACTIVITY, "no activity");
            return;
        }
        String cp = ad.getCp();
        if (CP_PANGLE.equals(cp)) {
            // Pangle only renders express ads into a container; splash, reward or container-less
            // requests are reported unsupported, so failover continues.
            if (kind == KIND_REWARD || kind == KIND_SPLASH || request.container == null) {
                tracker.reportFailure(ad, AdAdapter.CODE_UNSUPPORTED, "unsupported");
            } else {
                if (pangleManager == null) {
                    pangleManager = new TTAdManager();
                }
                PangleAdLoader.loadExpressAd(context, pangleManager, request.container, ad);
            }
            return;
        }
        if (CP_JD.equals(cp)) {
            loadJd(context, ad, kind, request);
            return;
        }
        AdAdapter adapter = adapterFor(context, ad);
        if (adapter == null) {
            tracker.reportFailure(ad, CODE_NO_ADAPTER, "no adapter for " + cp);
            return;
        }
        ViewGroup container = request.container;
        switch (kind) {
            case KIND_SPLASH:
                adapter.loadSplashAd(ad, container, request.skipView, false);
                break;
            case KIND_BANNER:
                adapter.loadBannerAd(ad, container);
                break;
            case KIND_SHELF:
                adapter.loadShelfAd(ad, container);
                break;
            case KIND_FEED:
                adapter.loadFeedAd(ad, container);
                break;
            case KIND_SCREEN:
                adapter.loadScreenAd(ad, container);
                break;
            case KIND_REWARD:
                adapter.loadRewardVideoAd(ad, container, request.title, request.status, request.extra,
                        request.showNow);
                break;
            case KIND_CHAPTER:
            default:
                adapter.loadChapterAd(ad, container);
                break;
        }
    }

    /**
     * The adapter of the entry's provider, set up with the current activity and the entry's app
     * key; null when the app has none for it.
     */
    private AdAdapter adapterFor(Context context, AdContent ad) {
        // A new activity clears the cache, so adapters set up with an earlier activity are not
        // reused.
        if (context != adapterContext) {
            adapters.clear();
            adapterContext = context;
        }
        String cp = ad.getCp();
        AdAdapter adapter = adapters.get(cp);
        if (adapter != null) {
            return adapter;
        }
        // A null key becomes an empty string before it reaches the SDK init.
        String appKey = ad.getAppKey() == null ? "" : ad.getAppKey();
        if (CP_GDT.equals(cp)) {
            GdtAdSource gdt = new GdtAdSource();
            gdt.initSdk(context, appKey);
            adapter = gdt;
        } else if (CP_KUAISHOU.equals(cp)) {
            KsAdAdapter ks = new KsAdAdapter();
            ks.initSdk(context, appKey);
            adapter = ks;
        } else if (CP_OWN.equals(cp)) {
            BannerAdAdapter own = new BannerAdAdapter();
            own.setContext(context);
            adapter = own;
        } else if (CP_CHUANGSHEN.equals(cp)) {
            AdViewAdapter chuangShen = new AdViewAdapter();
            chuangShen.init(context, appKey);
            adapter = chuangShen;
        }
        // An unknown cp is not cached and comes back null, which dispatch reports as
        // CODE_NO_ADAPTER.
        if (adapter != null) {
            adapters.put(cp, adapter);
        }
        return adapter;
    }

    /**
     * JD's DSP: its splash, or one native item rendered through the slot.
     */
    private void loadJd(Context context, final AdContent ad, int kind, Request request) {
        final AdEventTracker tracker = AdEventTracker.getInstance();
        final ViewGroup container = request.container;
        if (kind == KIND_SPLASH) {
            // The holder lets the listener reach the SplashAd that the same expression creates.
            final SplashAd[] holder = new SplashAd[1];
            holder[0] = new SplashAd(context, ad.getAppKey(), ad.getPlaceId(), new SplashADListener() {
                @Override
                public void onNoAD(int errCode, String errMsg) {
                    tracker.reportFailure(ad, errCode, errMsg);
                }

                @Override
                public void onADLoaded() {
                    // If the tracker will not hand over the slot, the loaded splash is not shown.
                    if (!tracker.tryAcquire(ad)) {
                        return;
                    }
                    tracker.showAd(ad, container, null);
                    holder[0].showAd(container);
                }

                @Override
                public void onADExposure() {
                    tracker.displayAd(ad, container, null);
                }

                @Override
                public void onADClicked() {
                    tracker.open(ad);
                }

                @Override
                public void onADDismissed() {
                    tracker.notifyAd(ad);
                }
            });
            // This only loads; the ad is shown in onADLoaded once the tracker grants the slot.
            holder[0].fetchAdOnly();
            return;
        }
        if (kind == KIND_REWARD || container == null) {
            tracker.reportFailure(ad, AdAdapter.CODE_UNSUPPORTED, "unsupported");
            return;
        }
        final JDNativeAdManager manager = new JDNativeAdManager(context, ad.getAppKey(), ad.getPlaceId());
        // Used when the entry gives no size of its own: 690 wide and 338 high.
        int width = ad.getWidth() > 0 ? ad.getWidth() : 690;
        int height = ad.getHeight() > 0 ? ad.getHeight() : 338;
        manager.loadFeedAd(width, height, new JDNativeAdManager.FeedAdListener() {
            @Override
            public void onAdFail(int code, String msg) {
                tracker.reportFailure(ad, code, msg);
            }

            @Override
            public void onNativeAdLoad(NativeResponseBean.SeatbidBean.BidBean.AdmBean.ItemsBean item) {
                // The tracker builds the slot's views from the item; with none, failure code 0 is
                // reported so the next entry can load.
                View[] views = tracker.createViews(ad, container, item.title, item.desc, "", item.img);
                if (views == null || views.length == 0) {
                    tracker.reportFailure(ad, 0, "views is null");
                    return;
                }
                // The impression is reported once the views exist, and each view's click both
                // opens the ad and reports the click to JD.
                manager.adShow(item);
                for (View view : views) {
                    view.setOnClickListener(v -> {
                        tracker.open(ad);
                        manager.adClick(item);
                    });
                }
            }
        });
    }

    /**
     * Only an Activity is stored; any other context leaves the previous one in place.
     */
    private void remember(Context context) {
        Activity activity = findActivity(context);
        if (activity != null) {
            lastContext = new WeakReference<>(activity);
        }
    }

    /**
     * The activity ads load into: the last one a slot's container belonged to, while it lives,
     * else the app's current activity.
     */
    private Context context() {
        // Called on every lookup, but registration happens only once per application.
        watchActivities();
        Context context = lastContext == null ? null : lastContext.get();
        // The remembered activity wins while it is alive; otherwise the app's current activity is
        // used, and null is returned when that one is gone too.
        if (context instanceof Activity && isAlive((Activity) context)) {
            return context;
        }
        Activity current = YYActivityManager.getInstance().getCurrentActivity();
        if (current != null && isAlive(current)) {
            return current;
        }
        return null;
    }

    /**
     * Follows the app's activities, so ads asked for without a container (reward videos) load
     * into the activity on screen.
     */
    private void watchActivities() {
        Application app = EvveZaApplication.getInstance();
        if (app == null || app == watchedApp) {
            return;
        }
        watchedApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The activity resumed most recently replaces the one remembered from a container.
                lastContext = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static boolean isAlive(Activity activity) {
        // A finishing or destroyed activity cannot host an ad view or an SDK load.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found; an Application or service
        // context ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
