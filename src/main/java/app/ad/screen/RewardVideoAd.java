/*
 * Wraps a reward video ad slot (14 by default) around the shared AdLoader. onDisplayWithListener
 * caches the show callback with a timestamp in seconds. show later plays that cached ad if it is
 * at most 30 minutes old, or otherwise loads afresh; either way the cache is emptied. preLoad
 * fills the cache at most three times per instance. onAttach handles completion for this slot and
 * forwards it to the optional VideoCompletionListener.
 */
package app.ad.screen;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.ReaderUtils;

import ad.view.manager.AdLoader;
import ad.view.manager.BaseAdView;
import ad.view.manager.ShowListener;
import app.landevex.SpeechPrefs;

public class RewardVideoAd extends BaseAdView {

    /**
     * 激励视频广告播放完毕回调
     */
    private VideoCompletionListener videoListener;
    public RewardVideoAd() {
        // Slot 14 is the one that onAttach also treats specially by updating SpeechPrefs.
        super(14);
    }

    /**
     * A reward video for another slot, e.g. 22 for the listening unlock.
     */
    public RewardVideoAd(int slotId) {
        super(slotId);
    }

    public void setVideoListener(VideoCompletionListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Plays a reward video for this slot at once, for the given book and chapter.
     */
    public void showVideo(String placeId, String title, int bookId, int chapterIndex, String extra) {
        // Bypasses the cache used by preLoad and show, and hands slotId straight to AdLoader with
        // null as the second argument.
        AdLoader.getInstance().loadVideoAd(slotId, null, placeId, title, bookId, chapterIndex, extra);
    }

    /**
     * Only incremented in this class, so once it reaches 3, preLoad never loads again for this
     * instance.
     */
    private int mCachedCount = 0;
    /**
     * Set by onDisplayWithListener and consumed by show; null means nothing is cached.
     */
    private ShowListener mAdCachedShower;
    /**
     * Epoch time in whole seconds at caching, compared against the 1800-second limit in show.
     */
    private long mCachedTimestamp;

    public  void preLoad(boolean screenOn) {
        // Returns without counting an attempt while the loader is not ready.
        if (!AdLoader.getInstance().isReady()) {
            return;
        }
        ReaderUtils.logInfo("AdRewardVideo", "preLoad: mCachedCount=" + mCachedCount);
        ReaderUtils.logInfo("AdRewardVideo", "preLoad: mAdCachedShower=" + mAdCachedShower);
        boolean reload = false;
        if (mAdCachedShower == null) { //当前广告没有缓存
            reload = true;
        }
        if (mCachedCount >= 3) { //最多预加载3次
            reload = false;
        }
        if (reload) {
            mCachedCount++;
            // A background preload passes false as the second argument, where show passes true,
            // and puts the screen state third.
            AdLoader.getInstance().load(null, false, screenOn);
        }

    }

    public void show() {
        if (mAdCachedShower != null) { //有缓存直接显示
            // Elapsed seconds; e.g. cached at 1000 and shown at 2900 gives 1900, which exceeds
            // 1800, so a fresh load is made instead.
            long l = System.currentTimeMillis() / 1000L - mCachedTimestamp;
            ReaderUtils.logInfo("AdRewardVideo", "show elapse=" + l);
            ReaderUtils.logInfo("AdRewardVideo", "show mAdCachedShower=" + mAdCachedShower);
            if (l <= 30 * 60) { //缓存超过30分钟则重新加载
                mAdCachedShower.show();
            } else {
                AdLoader.getInstance().load(null, true, false);
            }
            // Cleared in both branches so a cached ad is shown at most once.
            mAdCachedShower = null;
        } else { //没有缓存直接前台显示
            AdLoader.getInstance().load(null, true, false);
            mAdCachedShower = null;
        }
    }

    @Override
    public AdSize measure(AdContent ad, ViewGroup container) {
        // Non-positive sizes fall back on each axis separately, e.g. width 0 and height 400 give
        // 690 by 400.
        int w = ad.getWidth() > 0 ? ad.getWidth() : 690;
        int h = ad.getHeight() > 0 ? ad.getHeight() : 338;
        return new AdSize(w, h);
    }

    @Override
    public void onDisplayWithListener(AdContent ad, ViewGroup container, View view, ShowListener listener) {
        mAdCachedShower = listener;
        // Kept in seconds to match the elapsed-time check in show.
        mCachedTimestamp = System.currentTimeMillis() / 1000L;
        ReaderUtils.logInfo("AdRewardVideo", "adShowPre mCachedTimestamp=" + mCachedTimestamp);
        ReaderUtils.logInfo("AdRewardVideo", "adShowPre mAdCachedShower=" + mAdCachedShower);
    }

    @Override
    public void onAttach(Context context, AdContent ad) {
        // Acts only for ads of this slot. The reader's slot 14 also opens the ad-free window.
        if (ad.getSiteId() != slotId) {
            return;
        }
        if (ad.getSiteId() == 14) { //激励视频广告更新过期时间
            SpeechPrefs.setExpireTime(context, System.currentTimeMillis() + ad.getTime() * 1000);
            SpeechPrefs.clearExpireTime(context);
        }
        // The listener is optional; for slot 14 the SpeechPrefs update still happens without it.
        if (videoListener != null){
            videoListener.onVideoCompleted(context, ad);
        }
    }

    @Override
    public void onPrepare(Context context, AdContent ad, boolean screenOn) {
        // With no ad, an Activity context opens an in-app web page and any other context does
        // nothing.
        if (ad == null) {
            if (context instanceof Activity) {
                WebViewActivity.show((Activity) context, "https://app.example/h5/ucenter/privilegeAd?YYFullScreen=1", "account", "");
            }
        } else {
            // Here screenOn goes as the second argument with false third, the reverse of the order
            // preLoad uses.
            AdLoader.getInstance().load(ad, screenOn, false);
        }
    }


}
