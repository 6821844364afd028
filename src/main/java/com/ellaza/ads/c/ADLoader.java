/*
 * Holds the configuration and state of one ad request, built through the nested Builder, and
 * starts loading through service lookups. A caller first runs init, which the load methods verify
 * through check, then builds a loader with a non-empty code id and calls one load method. Each
 * load method stamps the ad type, validates the activity or context, records the listener and load
 * time, then hands itself and a wrapped listener to AdLoadService. Extra parameters hold integer
 * bit flags that hasParameterBitValue queries. release schedules teardown of the recycler, retry
 * policy, bitmap, parameters and listener on the main thread.
 */
package com.ellaza.ads.c;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ellaza.ads.base.core.ListenerWrapper;
import com.ellaza.ads.base.core.Recycler;
import com.ellaza.ads.base.exception.AdSdkRuntimeException;
import com.ellaza.ads.base.log.Logger;
import com.ellaza.ads.base.recycle.Recyclable;
import com.ellaza.ads.base.thread.MainThreadHandler;
import com.ellaza.ads.client.banner.BannerADListener;
import com.ellaza.ads.client.feedlist.ADSize;
import com.ellaza.ads.client.feedlist.FeedListADListener;
import com.ellaza.ads.client.feedlist.FeedListNativeADListener;
import com.ellaza.ads.c.interstitial.InterstitialADListener;
import com.ellaza.ads.c.splash.SplashADListener;
import com.ellaza.ads.c.video.RewardVideoADListener;
import com.ellaza.ads.lifecycle.LoaderTracker;
import com.ellaza.ads.policy.retry.RetryPolicy;
import com.ellaza.ads.service.ServiceLocator;
import com.ellaza.ads.service.container.AdService;
import com.ellaza.ads.service.loader.AdLoadService;

import java.util.UUID;

public class ADLoader extends Recyclable {
    /**
     * Default number of ads per request; the load methods also pass it as the third argument to
     * Logger.log.
     */
    static final int BRCOUNT = 1;
    /**
     * Default request timeout in milliseconds, used by the constructor and all three Builder
     * constructors.
     */
    static final int DEFAULT_TIMEOUT_MS = 5000;
    static final String TAG = "adLoader";
    private Activity activity;
    /**
     * Listener from the last load call; release replaces it with AdListeneable.EMPTY.
     */
    private AdListeneable adClientListener;
    private ViewGroup adContainer;
    /**
     * Package-visible, and each load method overwrites it with the type that matches that method.
     */
    AdType adType;
    /**
     * Never left EMPTY by build, since an EMPTY policy is swapped for a factory-made one there.
     */
    private RetryPolicy adRetryPolicy;

    private AdCallback adCallback;
    private Context context;
    /**
     * Package-visible; build guarantees it is non-empty, and equals and hashCode depend on it.
     */
    String codeId;
    /**
     * A random UUID made in the constructor, so two loaders built from the same builder are still
     * unequal under equals.
     */
    private String requestId;
    private ADSize adSize;
    private int rewardAmount;
    private String rewardName;
    private String userID;
    private int refresh;
    private int adRequestCount;
    private AdParameters extParameters;
    /**
     * Set from outside through setRecycler; recycleBiz releases it and drops the reference.
     */
    private Recycler recycler;
    /**
     * Set once when the loader is constructed, whereas loadTime is reset on every load call.
     */
    private long requestTime;
    private boolean isVolumnOn;
    private long loadTime;
    private int timeoutMs;
    private Bitmap splashBottomLogo;
    private View skipContainer;
    private FrameLayout.LayoutParams skipContainerLayoutParams;
    /**
     * Stays VIEW_TEMPLATE unless loadFeedListNativeAd switches it to NATIVE_SELF_RENDER; the
     * builder has no setter for it.
     */
    private AdDataType adDataType;
    private LayoutStyle layoutStyle;
    private boolean loadOnly;
    private boolean isSupportDownloadDialog;
    private VideoConfig videoConfig;
    private boolean isSupportVideo;

    /**
     * Collects settings and makes a new loader on each build call, so one builder can produce
     * several loaders.
     */
    public static class Builder {
        private Activity activity;
        private Bitmap splashBottomLogo;
        private Context context;
        private ViewGroup adContainer;
        private String codeId;
        private FrameLayout.LayoutParams skipContainerLayoutParams;

        private AdType adType;
        private RetryPolicy adRetryPolicy;
        private boolean isVolumnOn = true;
        private boolean isSupportDownloadDialog;
        private boolean isSupportVideo;
        private boolean loadOnly;
        private VideoConfig videoConfig;
        private AdParameters extParameters;
        private LayoutStyle layoutStyle;
        private int rewardAmount;
        private String rewardName;
        private String userID;
        private int refresh;
        private ADSize adSize;
        private int adRequestCount;
        private int timeoutMs;
        private View skipContainer;

        /**
         * Starts from the same defaults as the other constructors, then overwrites them with the
         * given loader's values, so a request can be repeated with its settings. The extra
         * parameters, and the video config when it is non-null, are put into new objects rather
         * than shared with the source loader.
         */
        public Builder(ADLoader loader) {
            this.adType = AdType.UNKNOWN;
            this.adSize = ADSize.AUTO;
            this.adRequestCount = BRCOUNT;
            this.timeoutMs = DEFAULT_TIMEOUT_MS;
            this.isVolumnOn = true;
            this.adRetryPolicy = RetryPolicy.EMPTY;
            this.videoConfig = VideoConfig.DEFAULT;
            this.refresh = 0;
            this.layoutStyle = LayoutStyle.EMPTY;
            this.isSupportVideo = false;
            this.extParameters = new AdParameters();
            adType = loader.getAdType();
            this.activity = loader.getActivity();
            this.context = loader.getContext();
            this.videoConfig = loader.getVideoConfig();
            adRequestCount = loader.getAdRequestCount();
            adSize = loader.getAdSize();
            codeId = loader.getCodeId();
            timeoutMs = loader.getTimeoutMs();
            adRetryPolicy = loader.getAdRetryPolicy();
            splashBottomLogo = loader.getSplashBottomLogo();
            adContainer = loader.getAdContainer();
            rewardAmount = loader.getRewardAmount();
            rewardName = loader.getRewardName();
            userID = loader.getUserID();
            refresh = loader.getRefresh();
            layoutStyle = loader.getLayoutStyle();
            extParameters = new AdParameters(loader.getExtParameters());
            skipContainer = loader.getSkipContainer();
            isVolumnOn = loader.isVolumnOn();
            if (loader.getVideoConfig() != null) {
                videoConfig = new VideoConfig.Builder(loader.getVideoConfig()).build();
            }
            isSupportVideo = loader.isSupportVideo();
        }

        /**
         * Takes the application context of the activity as the context, so both checkActivity and
         * checkContext pass on the built loader.
         */
        public Builder(Activity activity) {
            this.adType = AdType.UNKNOWN;
            this.adSize = ADSize.AUTO;
            this.adRequestCount = BRCOUNT;
            this.timeoutMs = DEFAULT_TIMEOUT_MS;
            this.isVolumnOn = true;
            this.adRetryPolicy = RetryPolicy.EMPTY;
            this.videoConfig = VideoConfig.DEFAULT;
            this.refresh = 0;
            this.layoutStyle = LayoutStyle.EMPTY;
            this.isSupportVideo = false;
            this.extParameters = new AdParameters();
            this.activity = activity;
            context = activity.getApplicationContext();
        }

        /**
         * Leaves the activity null. Only loadFeedListNativeAd, which checks just the context, can
         * then proceed; the other load methods throw.
         */
        public Builder(Context context) {
            this.adType = AdType.UNKNOWN;
            this.adSize = ADSize.AUTO;
            this.adRequestCount = BRCOUNT;
            this.timeoutMs = DEFAULT_TIMEOUT_MS;
            this.isVolumnOn = true;
            this.adRetryPolicy = RetryPolicy.EMPTY;
            this.videoConfig = VideoConfig.DEFAULT;
            this.refresh = 0;
            this.layoutStyle = LayoutStyle.EMPTY;
            this.isSupportVideo = false;
            this.extParameters = new AdParameters();
            this.context = context;
        }

        public Builder appendParameter(String parameter, String defaultVal) {
            extParameters.putString(parameter, defaultVal);
            return this;
        }

        public Builder appendParameters(Bundle bundle) {
            extParameters.putAll(bundle);
            return this;
        }

        /**
         * Integers stored here are what hasParameterBitValue tests as bit flags. For example,
         * KEY_ESP set to VALUE_ESP_2 (32) makes isSupportCache return true.
         */
        public Builder appendParameter(String parameter, int defaultVal) {
            extParameters.putInt(parameter, defaultVal);
            return this;
        }

        public Builder appendParameter(String parameter, boolean defaultVal) {
            extParameters.putBoolean(parameter, defaultVal);
            return this;
        }

        /**
         * The loader, including its request id, is constructed before codeId is validated; an
         * empty or null code id throws AdSdkRuntimeException. adDataType is not set here, so it
         * keeps the constructor's value.
         */
        public ADLoader build() {
            ADLoader loader = new ADLoader(adType);
            if (TextUtils.isEmpty(codeId)) {
                throw new AdSdkRuntimeException("codeId is empty");
            }
            loader.context = context;
            loader.activity = activity;
            loader.adRequestCount = adRequestCount;
            loader.adSize = adSize;
            loader.codeId = codeId;
            loader.timeoutMs = timeoutMs;
            loader.splashBottomLogo = splashBottomLogo;
            loader.adContainer = adContainer;
            loader.rewardAmount = rewardAmount;
            loader.rewardName = rewardName;
            loader.userID = userID;
            loader.refresh = refresh;
            loader.layoutStyle = layoutStyle;
            // The builder's AdParameters is copied, so each loader built gets its own parameter
            // set.
            loader.extParameters = new AdParameters(extParameters);
            loader.skipContainer = skipContainer;
            loader.skipContainerLayoutParams = skipContainerLayoutParams;
            loader.isVolumnOn = isVolumnOn;
            loader.videoConfig = videoConfig;
            loader.isSupportVideo = isSupportVideo;
            loader.adRetryPolicy = adRetryPolicy;
            loader.loadOnly = loadOnly;
            loader.isSupportDownloadDialog = isSupportDownloadDialog;
            // An EMPTY policy, which is also what setAdRetryPolicy(null) stores, is replaced with
            // one from RetryPolicy.Factory, so a built loader never holds EMPTY.
            if (loader.adRetryPolicy == RetryPolicy.EMPTY) {
                loader.adRetryPolicy = RetryPolicy.Factory.create();
            }
            return loader;
        }

        public Builder setAdContainer(ViewGroup adContainer) {
            this.adContainer = adContainer;
            return this;
        }

        /**
         * No range check is made; the value is stored as given and copied to the loader by build.
         */
        public Builder setAdRequestCount(int n) {
            adRequestCount = n;
            return this;
        }

        public Builder setAdRetryPolicy(RetryPolicy adRetryPolicy) {
            this.adRetryPolicy = adRetryPolicy == null ? RetryPolicy.EMPTY : adRetryPolicy;
            return this;
        }

        public Builder setAdSize(ADSize size) {
            // A null size falls back to AUTO rather than being stored.
            this.adSize = size == null ? ADSize.AUTO : size;
            return this;
        }

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setLayoutStyle(LayoutStyle layoutStyle) {
            this.layoutStyle = layoutStyle;
            return this;
        }

        public Builder setLoadOnly(boolean loadOnly) {
            this.loadOnly = loadOnly;
            return this;
        }

        public Builder setRefresh(int n) {
            refresh = n;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setSkipContainer(View view, FrameLayout.LayoutParams layoutParams) {
            skipContainer = view;
            skipContainerLayoutParams = layoutParams;
            return this;
        }

        public Builder setSplashBottomLogo(Bitmap bitmap) {
            splashBottomLogo = bitmap;
            return this;
        }

        public Builder setSupportDownloadDialog(boolean b) {
            isSupportDownloadDialog = b;
            return this;
        }

        public Builder setSupportVideo(boolean b) {
            isSupportVideo = b;
            return this;
        }

        /**
         * Stored without validation; without a call it stays DEFAULT_TIMEOUT_MS (5000).
         */
        public Builder setTimeoutMs(int n) {
            timeoutMs = n;
            return this;
        }

        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        public Builder setVideoConfig(VideoConfig videoConfig) {
            this.videoConfig = videoConfig;
            return this;
        }

        public Builder setVolumnOn(boolean b) {
            isVolumnOn = b;
            return this;
        }
    }

    /**
     * Keys and bit values for the extra parameters. Each VALUE_ constant is a single power-of-two
     * bit, so several can be ORed into one int under KEY_ESP or KEY_SIPL.
     */
    public interface Parameters {
        int VALUE_ESP_10 = 8192;
        int VALUE_ESP_11 = 16384;
        int VALUE_ESP_12 = 32768;
        int VALUE_ESP_9 = 4096;
        int VALUE_SIPL_1 = 65536;
        int VALUE_SIPL_2 = 131072;
        int VALUE_SIPL_3 = 262144;
        int VALUE_SIPL_4 = 524288;
        int VALUE_SIPL_5 = 1048576;
        int VALUE_ESP_1 = 16;
        int VALUE_ESP_2 = 32;
        int VALUE_ESP_3 = 64;
        int VALUE_ESP_4 = 128;
        int VALUE_ESP_5 = 256;
        int VALUE_ESP_6 = 512;
        int VALUE_ESP_7 = 1024;
        int VALUE_ESP_8 = 2048;
        int DEFAULT_VALUE = -1;
        int DEFAULT_VALUE_ESP = -1;
        int DEFAULT_VALUE_SIPL = -1;
        String KEY_ESP = "com.sdk.key.ESP";
        String KEY_SIPL = "com.sdk.key.SIPL";
    }

    /**
     * Private, so loaders come only from Builder.build. Field defaults are set first, then the
     * given type and a fresh random request id.
     */
    private ADLoader(AdType adType) {
        this.adCallback = new AdCallback();
        this.adType = AdType.UNKNOWN;
        this.adSize = ADSize.AUTO;
        this.adRequestCount = BRCOUNT;
        this.timeoutMs = DEFAULT_TIMEOUT_MS;
        this.requestTime = System.currentTimeMillis();
        this.isVolumnOn = true;
        this.adDataType = AdDataType.VIEW_TEMPLATE;
        this.videoConfig = VideoConfig.DEFAULT;
        this.refresh = 0;
        this.layoutStyle = LayoutStyle.EMPTY;
        this.extParameters = new AdParameters();
        this.isSupportVideo = false;
        this.adType = adType;
        this.requestId = UUID.randomUUID().toString();
    }

    /**
     * Initialises the shared client context only when it is not already ready, so repeated calls
     * are ignored.
     */
    public static void init(Context context, AdClientConfig config) {
        Logger.debug(TAG, "init enter");
        if (!AdClientContext.isRealy()) {
            AdClientContext.init(context, config);
        }
    }

    /**
     * ORs the bit into the stored int and treats a missing key as 0. For example, a stored 32 plus
     * bit 64 gives 96. It always returns true.
     */
    boolean addParameterBitValue(String str, int n) {
        getExtParameters().putInt(str, getExtParameters().getInt(str, 0) | n);
        return true;
    }

    void attach(Activity activity) {
        this.activity = activity;
    }

    /**
     * Throws unless init has completed; every public load method calls this before changing any
     * state.
     */
    void check() {
        if (!AdClientContext.isRealy()) {
            throw new AdSdkRuntimeException("please invoke init");
        }
    }

    /**
     * The message includes the current ad type, which most load methods set just before this call.
     */
    void checkActivity() {
        if (activity == null) {
            throw new AdSdkRuntimeException("activity is null(" + adType.getStringValue() + ")");
        }
    }

    void checkContext() {
        if (context == null) {
            throw new AdSdkRuntimeException("context is null(" + adType.getStringValue() + ")");
        }
    }

    /**
     * Returns true only for two instances of exactly ADLoader with the same request id and code
     * id; a subclass instance never matches.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null && ADLoader.class == object.getClass()) {
            ADLoader loader = (ADLoader) object;
            if (!getRequestId().equals(loader.getRequestId())) {
                return false;
            }
            return getCodeId().equals(loader.getCodeId());
        }
        return false;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public AdCallback getAdCallback() {
        return adCallback;
    }

    public AdListeneable getAdClientListener() {
        return this.adClientListener;
    }

    public ViewGroup getAdContainer() {
        return this.adContainer;
    }

    public AdDataType getAdDataType() {
        return this.adDataType;
    }

    public int getAdRequestCount() {
        return this.adRequestCount;
    }

    /**
     * Falls back to EMPTY when the field is null, so callers need no null check.
     */
    public RetryPolicy getAdRetryPolicy() {
        if (this.adRetryPolicy == null) {
            return RetryPolicy.EMPTY;
        }
        return this.adRetryPolicy;
    }

    public ADSize getAdSize() {
        return this.adSize;
    }

    public AdType getAdType() {
        return this.adType;
    }

    public String getCodeId() {
        return this.codeId;
    }

    public Context getContext() {
        return context;
    }

    public AdParameters getExtParameters() {
        return extParameters;
    }

    public LayoutStyle getLayoutStyle() {
        return this.layoutStyle;
    }

    public long getLoadTime() {
        return this.loadTime;
    }

    public int getRefresh() {
        return this.refresh;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public long getRequestTime() {
        return this.requestTime;
    }

    public int getRewardAmount() {
        return this.rewardAmount;
    }

    public String getRewardName() {
        return this.rewardName;
    }

    public View getSkipContainer() {
        return this.skipContainer;
    }

    public FrameLayout.LayoutParams getSkipContainerLayoutParams() {
        return this.skipContainerLayoutParams;
    }

    public Bitmap getSplashBottomLogo() {
        return this.splashBottomLogo;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    public String getUserID() {
        return this.userID;
    }

    public VideoConfig getVideoConfig() {
        return this.videoConfig;
    }

    public boolean hasParameter(String str) {
        return this.extParameters.containsKey(str);
    }

    /**
     * Returns false once the loader is recycled or when the key is missing. Otherwise it returns
     * true when any bit of n is set in the stored int; for example, a stored 96 with n 32 gives
     * true, and with n 16 gives false.
     */
    public boolean hasParameterBitValue(String str, int n) {
        return !isRecycled() && hasParameter(str) && (getExtParameters().getInt(str, -1) & n) != 0;
    }

    public boolean hasSplashSkipView() {
        return skipContainer != null;
    }

    /**
     * Built from the same two ids as equals, which keeps the two methods consistent.
     */
    @Override
    public int hashCode() {
        return getRequestId().hashCode() * 31 + getCodeId().hashCode();
    }

    public boolean isLoadOnly() {
        return this.loadOnly;
    }

    /**
     * True when the ESP flag holds bit 32 or bit 64, the values of VALUE_ESP_2 and VALUE_ESP_3.
     */
    public boolean isSupportCache() {
        return hasParameterBitValue("com.sdk.key.ESP", 32) || hasParameterBitValue("com.sdk.key.ESP", 64);
    }

    public boolean isSupportDownloadDialog() {
        return this.isSupportDownloadDialog;
    }

    public boolean isSupportVideo() {
        return this.isSupportVideo;
    }

    public boolean isVolumnOn() {
        return this.isVolumnOn;
    }

    /**
     * Follows the same flow as the other load methods, but also resets the "ad_stat" parameter to
     * 0 before handing the request to AdLoadService.
     */
    public ADLoader loadAndShowRewardVideoAd(RewardVideoADListener rewardVideoADListener) {
        Logger.log(TAG, "loadRewardVideoAd enter , " + this, BRCOUNT);
        // check runs before anything is assigned, so an uninitialised client throws without
        // altering the loader.
        check();
        this.adType = AdType.REWARD_VIDEO;
        checkActivity();
        this.adClientListener = rewardVideoADListener;
        this.loadTime = System.currentTimeMillis();
        getExtParameters().putInt("ad_stat", 0);
        ((AdLoadService) ServiceLocator.get(AdLoadService.class)).load(this, ListenerWrapper.wrap(rewardVideoADListener));
        return this;
    }

    public ADLoader loadBannerAd(BannerADListener bannerADListener) {
        Logger.log(TAG, "loadBannerAd enter , " + this, BRCOUNT);
        check();
        this.adType = AdType.BANNER;
        checkActivity();
        this.adClientListener = bannerADListener;
        this.loadTime = System.currentTimeMillis();
        AdLoadService loadService = (AdLoadService) ServiceLocator.get(AdLoadService.class);
        // A container made by AdService replaces any container set on the builder, and it is
        // created before load is called.
        this.adContainer = ((AdService) ServiceLocator.get(AdService.class)).createAdContainer(this);
        loadService.load(this, ListenerWrapper.wrap(bannerADListener));
        return this;
    }

    /**
     * Here checkActivity runs before adType is assigned, so its exception message names the type
     * the loader had before this call.
     */
    public ADLoader loadFeedListAd(FeedListADListener feedListADListener) {
        Logger.log(TAG, "loadFeedListAd enter , " + this, BRCOUNT);
        check();
        checkActivity();
        this.adType = AdType.INFORMATION_FLOW;
        this.adClientListener = feedListADListener;
        this.loadTime = System.currentTimeMillis();
        ((AdLoadService) ServiceLocator.get(AdLoadService.class)).load(this, ListenerWrapper.wrap(feedListADListener));
        return this;
    }

    /**
     * The only load method that needs just a context; it also switches the data type to native
     * self-render.
     */
    public ADLoader loadFeedListNativeAd(FeedListNativeADListener feedListNativeADListener) {
        Logger.log(TAG, "loadFeedListNativeAd enter , " + this, BRCOUNT);
        check();
        this.adType = AdType.INFORMATION_FLOW;
        checkContext();
        this.adDataType = AdDataType.NATIVE_SELF_RENDER;
        this.adClientListener = feedListNativeADListener;
        this.loadTime = System.currentTimeMillis();
        ((AdLoadService) ServiceLocator.get(AdLoadService.class)).load(this, ListenerWrapper.wrap(feedListNativeADListener));
        return this;
    }

    public ADLoader loadInterstitialAd(InterstitialADListener interstitialADListener) {
        Logger.log(TAG, "loadInterstitialAd enter , " + this, BRCOUNT);
        check();
        this.adType = AdType.INTERSTITIAL;
        checkActivity();
        this.adClientListener = interstitialADListener;
        this.loadTime = System.currentTimeMillis();
        ((AdLoadService) ServiceLocator.get(AdLoadService.class)).load(this, ListenerWrapper.wrap(interstitialADListener));
        return this;
    }

    public ADLoader loadSplashAd(SplashADListener splashADListener) {
        Logger.log(TAG, "loadSplashAd enter , " + this, BRCOUNT);
        check();
        // Runs before any state changes, so a call from another thread leaves the loader
        // untouched.
        throwIfNotOnMainThread();
        this.adType = AdType.SPLASH;
        checkActivity();
        this.adClientListener = splashADListener;
        this.loadTime = System.currentTimeMillis();
        AdService adService = (AdService) ServiceLocator.get(AdService.class);
        AdLoadService loadService = (AdLoadService) ServiceLocator.get(AdLoadService.class);
        // As with banners, AdService supplies the container and replaces any builder container
        // before loading starts.
        this.adContainer = adService.createAdContainer(this);
        loadService.load(this, ListenerWrapper.wrap(splashADListener));
        return this;
    }

    /**
     * Releases the recycler and drops it, so a second call does nothing.
     */
    void recycleBiz() {
        if (this.recycler != null) {
            this.recycler.release();
            this.recycler = null;
        }
    }

    /**
     * Recycles the bitmap only when it is present and not yet recycled, then clears all extra
     * parameters. The builder's AdParameters is a separate copy and is left as it is.
     */
    void recycleClientData() {
        if (!(splashBottomLogo == null || splashBottomLogo.isRecycled())) {
            splashBottomLogo.recycle();
            splashBottomLogo = null;
        }
        extParameters.clear();
    }

    /**
     * Installs the EMPTY listener instead of null, so code that reads the listener after release
     * never gets null.
     */
    void recycleClientRelation() {
        this.adClientListener = AdListeneable.EMPTY;
        Logger.info(TAG, "recycleClientRelation");
    }

    /**
     * Releases the policy only when it is not EMPTY and LoaderTracker does not report this loader
     * as active. Either way the field is reset to EMPTY, so later calls skip the release.
     */
    void recycleRetryPolicy() {
        if (!(getAdRetryPolicy() == RetryPolicy.EMPTY || LoaderTracker.isActive(this))) {
            getAdRetryPolicy().release();
        }
        this.adRetryPolicy = RetryPolicy.EMPTY;
    }

    /**
     * Marks the loader recycled through the superclass at once, then posts the cleanup; the
     * listener is cleared last, after the policy and data. It returns true in every case.
     */
    @Override
    public boolean release() {
        super.release();
        // The cleanup runs on the main thread even when release is called from elsewhere, so the
        // fields stay readable until the posted task runs.
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                recycleBiz();
                recycleRetryPolicy();
                recycleClientData();
                recycleClientRelation();
                Logger.debug("Recycler", "adLoader release enter , codeId = " + codeId);
            }
        });
        return true;
    }

    /**
     * Package-visible way to change the request count after the loader is built.
     */
    void resetAdRequestCount(int n) {
        adRequestCount = n;
    }

    public void setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    void setAdType(AdType adType) {
        this.adType = adType;
    }

    public void setRecycler(Recycler recycler) {
        this.recycler = recycler;
    }

    /**
     * Compares the caller's looper with the main looper, so a thread without a looper fails as
     * well.
     */
    void throwIfNotOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be invoked from the main thread.");
        }
    }

    /**
     * Short keys keep the log line compact; the listener, the parameters and the container are
     * left out.
     */
    @Override
    public String toString() {
        return "ceid='" + this.codeId + '\'' + ", rid=" + this.requestId + ", act=" + this.activity + ", aty=" + this.adType + ", ads=" + this.adSize + ", adrc=" + this.adRequestCount + ", tims=" + this.timeoutMs + ", sbl=" + this.splashBottomLogo + ", rdact=" + this.rewardAmount + ", rwnm=" + this.rewardName + ", uid=" + this.userID + '}';
    }
}
