/*
 * Builds ad objects of several kinds (feed, splash, float, insert, self-rendering, banner) from
 * responses of one shared AdLoader, always loading with the stored adRequest through the private
 * fetchAd helper. Callers set the activity and request before fetching, and each fetch wraps the
 * response into an ad object for its own listener. When built with an AdManager the loader
 * registers at once and unregisters when a fetch ends: after each response for single loads, or
 * after the last response of a batch once a count above one has set retried. Splash adds a timeout
 * that races the load, and onDestroy cancels requests tagged with logTag and drops the activity.
 */
package com.evrovan.feedads.data.loader;

import android.app.Activity;

import com.evrovan.feedads.ChainSetter;
import com.evrovan.feedads.api.ExtraDatas;
import com.evrovan.feedads.api.ad.BannerAd;
import com.evrovan.feedads.api.ad.FeedAd;
import com.evrovan.feedads.api.ad.FloatAd;
import com.evrovan.feedads.api.ad.InsertAd;
import com.evrovan.feedads.api.ad.SelfRenderingAd;
import com.evrovan.feedads.api.ad.SplashAd;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAdNative;
import com.evrovan.feedads.api.opensdk.VideoOption;
import com.evrovan.feedads.api.view.CustomADView;
import com.evrovan.feedads.data.entity.request.AdRequest;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdResponse;
import com.evrovan.feedads.data.loader.AdLoader.AdLoadListener;
import com.evrovan.feedads.error.AdError;
import com.evrovan.feedads.lifecycle.AdLoaderLifecycle;
import com.evrovan.feedads.lifecycle.AdManager;
import com.evrovan.feedads.settings.AdSettings;
import com.evrovan.feedads.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地广告SDK的接口代理类，开发者穿件SGSDK广告对象的入口
 */
public class NativeAdLoader implements AdLoaderLifecycle {
    /**
     * Upper bound on concurrent loads in the batch fetches; for example a requested count of 8 is
     * clamped to 5.
     */
    private final static int MAX_AD_COUNT = 5;
    private AdRequest adRequest;
    private Activity activity;
    /**
     * One AdLoader serves every fetch on this instance, including all loads of a batch.
     */
    private AdLoader requester = new AdLoader();
    /**
     * Set by a batch fetch and never reset in this class, so later single fetches on the same
     * loader also skip the per-response unregister in fetchAd.
     */
    private boolean retried = false;
    private boolean showDownloadStatus = false;
    private AdSettings adSettings;
    private VideoOption videoOption;
    private AdManager adManager;
    /**
     * Identity-based tag passed with every load and used again in logDestroy to cancel this
     * loader's outstanding requests.
     */
    private String logTag = this.toString();

    public NativeAdLoader() {
    }

    /**
     * Registering here lets the manager deliver lifecycle calls; with the no-arg constructor
     * adManager stays null and notifyFetchFinished does nothing.
     */
    public NativeAdLoader(AdManager adManager) {
        this.adManager = adManager;
        this.adManager.register(this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * Only stores the settings; no load starts here.
     */
    public void requestAd(AdSettings adSettings) {
        this.adSettings = adSettings;
    }

    /**
     * 获取本地Feed广告
     */
    @ChainSetter
    public void fetchSGFeedAd(final SGAdNative.SGFeedAdListener sgFeedAdListener) {
        // A count of 1 keeps the single-load path, so retried is left unchanged.
        fetchSGFeedAd(sgFeedAdListener, 1);
    }

    /**
     * 获取一个本地Splash广告
     *
     * @param time 超时时间，取值2000ms到5000ms，超出范围时使用2000ms；在time时间内广告如果没有返回，或者加载不出来广告，就会调onError返回
     */
    @ChainSetter
    public void fetchSGSplashAd(final SGAdNative.SGSplashAdListener sgSplashAdListener, int time) {

        // Out-of-range values fall back to the lower bound: 1500 or 6000 becomes 2000, while 3000
        // is kept.
        if (time < 2000 || time > 5000) {
            time = 2000;
        }

        // A fresh Timer and flag per call; finished is the one flag that the timer and both load
        // callbacks race on with compareAndSet, so at most one outcome reaches the listener.
        final Timer timeoutTimer = new Timer();
        final AtomicBoolean finished = new AtomicBoolean(false);
        final TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {
                if (finished.compareAndSet(false, true) && sgSplashAdListener != null) {
                    // The timeout does not stop the load; a response that arrives later is
                    // dropped, so the listener gets only this timeout error.
                    sgSplashAdListener.onError(new SGAdError(AdError.FETCHADTIMEOUTERROR.code, AdError.FETCHADTIMEOUTERROR.message));
                }
                // Cancels this one-shot task, not the Timer.
                cancel();
            }
        };

        timeoutTimer.schedule(timeoutTask, time);

        fetchAd(new AdLoadListener() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                // Cancelling first stops a timeout that has not fired yet; the compareAndSet below
                // still handles a timeout that is already running.
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                }
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                // The timeout already reported an error, so this late response is dropped.
                if (!finished.compareAndSet(false, true)) {
                    return;
                }
                // Besides a missing or empty ad list, a status of 5 is also reported as no ad.
                if (adResponse == null || adResponse.getStatus() == 5 || adResponse.getAdInfoList() == null || adResponse.getAdInfoList().getAdInfos() == null || adResponse.getAdInfoList().getAdInfos().size() == 0) {
                    sgSplashAdListener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
                    return;
                }
                // The splash ad receives the whole ad list and the activity current at response
                // time.
                SplashAd splashAd = new SplashAd(adResponse.getAdInfoList(), activity);
                sgSplashAdListener.onSGSplashLoad(splashAd);
            }

            @Override
            public void onError(SGAdError error) {
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                }
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                // Same guard as onSuccess: an error after the timeout has fired is dropped.
                if (!finished.compareAndSet(false, true)) {
                    return;
                }
                if (sgSplashAdListener != null) {
                    sgSplashAdListener.onError(error);
                }
            }
        });

    }

    /**
     * 获取一个本地Splash广告
     */
    @ChainSetter
    public void fetchSGSplashAd(final SGAdNative.SGSplashAdListener sgSplashAdListener) {
        // Uses the lower bound of the allowed timeout range.
        fetchSGSplashAd(sgSplashAdListener, 2000);
    }

    /**
     * 获取浮窗广告
     */
    @ChainSetter
    public void fetchSGFloatAd(final SGAdNative.SGFloatAdListener sgFloatAdListener) {
        // Single load with no timeout; unregistration happens in fetchAd unless retried is set.
        fetchAd(new AdLoadListener() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                // Like the splash and feed paths, the float, insert and banner paths treat a null
                // response or ad list as no ad.
                if (adResponse == null || adResponse.getAdInfoList() == null || adResponse.getAdInfoList().getAdInfos() == null || adResponse.getAdInfoList().getAdInfos().size() == 0) {
                    sgFloatAdListener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
                    return;
                }
                FloatAd floatAd = new FloatAd(adResponse.getAdInfoList(), activity);
                sgFloatAdListener.onSGFloatLoad(floatAd);
            }

            @Override
            public void onError(SGAdError error) {
                sgFloatAdListener.onError(error);
            }
        });

    }


    /**
     * 获取插屏广告
     */
    @ChainSetter
    public void fetchSGInsertAd(final SGAdNative.SGInsertAdListener sgInsertAdListener) {
        fetchAd(new AdLoadListener() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                if (adResponse == null || adResponse.getAdInfoList() == null || adResponse.getAdInfoList().getAdInfos() == null || adResponse.getAdInfoList().getAdInfos().size() == 0) {
                    sgInsertAdListener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
                    return;
                }
                // Like float and banner, the whole ad list goes into one ad object.
                InsertAd insertAd = new InsertAd(adResponse.getAdInfoList(), activity);
                sgInsertAdListener.onSGInsertLoad(insertAd);
            }

            @Override
            public void onError(SGAdError error) {
                sgInsertAdListener.onError(error);
            }
        });
    }


    /**
     * 用当前的广告请求构造一个CustomADView
     */
    @ChainSetter
    public CustomADView getCustomADView() {
        // Only wraps the current request; no load is started here.
        return new CustomADView(this.adRequest);
    }

    /**
     * 获取自渲染广告
     */
    @ChainSetter
    public void fetchSGSelfRenderingAd(final SGAdNative.SGSelfRenderingADListener sgSelfRenderingADListener) {
        fetchSGSelfRenderingAd(sgSelfRenderingADListener, 1);
    }

    @Override
    public void onDestroy() {
        LogUtil.log("onDestroy");
        logDestroy();
        // Ads built from responses that arrive after this point receive a null activity.
        activity = null;
    }

    /**
     * 并发请求count个Feed广告（最多5个），全部返回后统一回调
     */
    @ChainSetter
    public void fetchSGFeedAd(final SGAdNative.SGFeedAdListener sgFeedAdListener, int count) {
        // Clamps count into 1..MAX_AD_COUNT; 0 becomes 1 and 8 becomes 5.
        if (count < 1) {
            count = 1;
        }
        if (count > MAX_AD_COUNT) {
            count = MAX_AD_COUNT;
        }
        // With more than one load, per-response unregistration in fetchAd is turned off so it
        // waits for the last response of the batch.
        if (count > 1) {
            retried = true;
        }
        // A one-element array lets the anonymous listeners update a shared counter; total is the
        // clamped count they compare against.
        final int[] current = new int[]{0};
        final int total = count;
        // Collects one ad per usable response; responses with a non-zero status or an empty list
        // only advance the counter.
        final List tmpLoadList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            fetchAd(new AdLoadListener() {
                @Override
                public void onSuccess(AdResponse adResponse) {
                    // Both callbacks count, so the batch ends when successes plus errors reach
                    // total; with total 3, two ads and one error deliver a list of two.
                    current[0] = current[0] + 1;
                    if (adResponse != null && adResponse.getStatus() == 0 && adResponse.getAdInfoList() != null
                            && adResponse.getAdInfoList().getAdInfos() != null && adResponse.getAdInfoList().getAdInfos().size() != 0) {
                        final FeedAd feedAd = new FeedAd(adResponse.getAdInfoList(), activity, videoOption);
                        tmpLoadList.add(feedAd);
                    }
                    if (current[0] == total) {
                        // Unregisters once for the whole batch before the listener is called.
                        notifyFetchFinished();
                        if (tmpLoadList.size() != 0) {
                            sgFeedAdListener.onSGFeedLoad(tmpLoadList);
                        } else {
                            // Individual errors are not forwarded; an empty batch always ends in a
                            // single no-ad error.
                            sgFeedAdListener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
                        }
                    }
                }

                @Override
                public void onError(SGAdError error) {
                    // Errors add nothing to the list but still count toward completing the batch.
                    current[0] = current[0] + 1;
                    if (current[0] == total) {
                        notifyFetchFinished();
                        if (tmpLoadList.size() != 0) {
                            sgFeedAdListener.onSGFeedLoad(tmpLoadList);
                        } else {
                            sgFeedAdListener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
                        }
                    }

                }
            });
        }
    }


    /**
     * 并发请求count个自渲染广告（最多5个），全部返回后统一回调
     */
    @ChainSetter
    public void fetchSGSelfRenderingAd(final SGAdNative.SGSelfRenderingADListener sgSelfRenderingADListener, int count) {
        // Marks the shared request as self-rendering before loading; nothing in this class clears
        // the flag, so later fetches through this loader keep it.
        adRequest.setIs_self_render(1);
        if (count < 1) {
            count = 1;
        }
        if (count > MAX_AD_COUNT) {
            count = MAX_AD_COUNT;
        }
        if (count > 1) {
            retried = true;
        }
        final int[] current = new int[]{0};
        final int total = count;
        final List tmpLoadList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            fetchAd(new AdLoadListener() {
                @Override
                public void onSuccess(AdResponse adResponse) {
                    current[0] = current[0] + 1;
                    if (adResponse != null && adResponse.getStatus() == 0 && adResponse.getAdInfoList() != null
                            && adResponse.getAdInfoList().getAdInfos() != null && adResponse.getAdInfoList().getAdInfos().size() != 0) {
                        // Only the first AdInfo of each response is used, whereas FeedAd wraps the
                        // whole list.
                        final SelfRenderingAd selfRenderingAd = new SelfRenderingAd(activity, (AdInfo) adResponse.getAdInfoList().getAdInfos().get(0), videoOption);
                        tmpLoadList.add(selfRenderingAd);
                    }
                    if (current[0] == total) {
                        notifyFetchFinished();
                        if (tmpLoadList.size() != 0) {
                            sgSelfRenderingADListener.onSGSelfRenderingLoad(tmpLoadList);
                        } else {
                            sgSelfRenderingADListener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
                        }
                    }
                }

                @Override
                public void onError(SGAdError error) {
                    // Same completion rule as the feed batch: the last callback, success or error,
                    // decides between the list and a no-ad error.
                    current[0] = current[0] + 1;
                    if (current[0] == total) {
                        notifyFetchFinished();
                        if (tmpLoadList.size() != 0) {
                            sgSelfRenderingADListener.onSGSelfRenderingLoad(tmpLoadList);
                        } else {
                            sgSelfRenderingADListener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取一个banner广告对象
     */
    @ChainSetter
    public void fetchSGBannerAd(final SGAdNative.SGBannerAdListener sgBannerAdListener) {
        fetchAd(new AdLoadListener() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                // Banner responses have no status check here, only the empty-list check.
                if (adResponse == null || adResponse.getAdInfoList() == null || adResponse.getAdInfoList().getAdInfos() == null || adResponse.getAdInfoList().getAdInfos().size() == 0) {
                    sgBannerAdListener.onError(new SGAdError(AdError.NOADERROR.code, AdError.NOADERROR.message));
                    return;
                }
                BannerAd bannerAd = new BannerAd(adResponse.getAdInfoList(), activity);

                sgBannerAdListener.onSGBannerLoad(bannerAd);
            }

            @Override
            public void onError(SGAdError error) {
                sgBannerAdListener.onError(error);
            }
        });

    }

    @Override
    public void onStart() {
        LogUtil.log("onStart");
    }

    @Override
    public void onStop() {
        LogUtil.log("onStop");
    }


    private void notifyFetchFinished() {
        // Without a manager there is nothing to unregister from.
        if (adManager != null) {
            adManager.unregister(this);
        }
    }

    /**
     * Shared by every fetch method. AdLoader reports a failure to start the load to the listener
     * itself; this catch only logs what a listener throws.
     */
    private void fetchAd(final AdLoadListener adLoadListener) {

        try {
            // Wraps the caller's listener: unregisters for single loads, stamps the
            // download-status flag onto every AdInfo, then forwards.
            requester.load(adRequest, new AdLoadListener() {
                @Override
                public void onSuccess(AdResponse adResponse) {
                    if (!retried) {
                        notifyFetchFinished();
                    }
                    // A null response or list skips the stamping but is still forwarded; each
                    // caller does its own null checks.
                    if (adResponse != null && adResponse.getAdInfoList() != null) {

                        if (adResponse.getAdInfoList().getAdInfos() != null) {
                            for (AdInfo adInfo : adResponse.getAdInfoList().getAdInfos()) {
                                // showDownloadStatus is read when the response arrives, not when
                                // the fetch starts.
                                adInfo.getStyle_config().setShowNotifyDownLoadStatus(showDownloadStatus);
                            }
                        }

                    }
                    adLoadListener.onSuccess(adResponse);
                }

                @Override
                public void onError(SGAdError error) {
                    // Errors unregister under the same rule as successes.
                    if (!retried) {
                        notifyFetchFinished();
                    }
                    adLoadListener.onError(error);
                }
            }, logTag);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }


    @ChainSetter
    public NativeAdLoader muti(int index) {
        // Writes the index into the current request, so setAdRequest must have been called first.
        this.adRequest.index(index);
        return this;
    }

    /**
     * 设置广告请求的附加数据
     */
    @ChainSetter
    public NativeAdLoader setExtraData(ExtraDatas extraDatas) {
        // A null argument leaves the request untouched; otherwise all ten fields are overwritten
        // from the extras.
        if (extraDatas != null) {
            this.adRequest.setAdpos(extraDatas.getAd_pos());
            this.adRequest.setSeqnum(extraDatas.getSeq_num());
            this.adRequest.setExt_file(extraDatas.getExtFile());
            this.adRequest.setAge(extraDatas.getAge());
            this.adRequest.setGender(extraDatas.getGender());
            this.adRequest.setTitle(extraDatas.getTitle());
            this.adRequest.setRcat(extraDatas.getRcat());
            this.adRequest.setRtag(extraDatas.getRtag());
            this.adRequest.setRtitle(extraDatas.getRtitle());
            this.adRequest.setKeyWords(extraDatas.getKeywords());
        }
        return this;
    }

    /**
     * 设置视频播放选项
     */
    @ChainSetter
    public NativeAdLoader setVideoOption(VideoOption videoOption) {
        // Read when FeedAd or SelfRenderingAd objects are built, so it applies to every response
        // that arrives after this call.
        this.videoOption = videoOption;
        return this;
    }

    /**
     * 设置是否显示下载状态提示
     */
    @ChainSetter
    public NativeAdLoader isShowNotifyDownLoadStatus(boolean showDownloadStatus) {
        // Applied inside fetchAd as each response arrives, so it affects loads still in flight.
        this.showDownloadStatus = showDownloadStatus;
        return this;
    }

    private void logDestroy() {
        // Cancels requests tagged with logTag, the same tag fetchAd passes to every load.
        NetRequests.cancelRequests((Object) logTag);

    }
}
