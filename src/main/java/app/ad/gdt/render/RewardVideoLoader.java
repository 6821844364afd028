/*
 * Loads one GDT rewarded video for a placement. It either plays the video as soon as it loads or
 * gives the tracker a callback that plays it later. The RewardVideoAD is kept in a field because
 * the listener reads it to call showAD. Events go to AdEventTracker: exposure counts as a display,
 * the reward triggers an optional book and chapter notice plus a context dispatch, closing calls
 * loadAd, and errors go to dispatchFailure along with showNow.
 */
package app.ad.gdt.render;

import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.evveza.adreader.bean.ad.AdContent;

import ad.request.AdManager;
import ad.view.manager.AdEventTracker;

public class RewardVideoLoader {
    private RewardVideoAD rewardVideoAd;

    public void loadRewardVideo(Context context, AdContent content, String submitCruise, int s, String submitPayType, boolean showNow) {
        rewardVideoAd = new RewardVideoAD(context, content.getPlaceId(), new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // 广告加载成功，可在此回调后进行广告展示
                if (showNow) {
                    // With showNow, the tracker is told first and the video plays at once.
                    // Otherwise the tracker gets a lambda that calls showAD whenever the tracker
                    // runs it.
                    AdEventTracker.getInstance().showAd(content, null, null);
                    rewardVideoAd.showAD();
                } else {
                    //预加载完成后的回调时机
                    AdEventTracker.getInstance().showAdWithListener(content, null, null,() -> rewardVideoAd.showAD());
                }
            }

            @Override
            public void onVideoCached() {
                //视频素材加载完成，在loadAD 成功后随时可调用showAD()
            }

            @Override
            public void onADShow() {
                // 广告展示
                AdEventTracker.getInstance().reportRewardPlay();
            }

            @Override
            public void onADExpose() {
                AdEventTracker.getInstance().displayAd(content, null, null);
            }

            @Override
            public void onReward() {
                // 激励视频广告已达到激励条件，可下发奖励
                try {
                    // The notice needs both ids. A zero or negative book or chapter id skips the
                    // notice, but the context is still dispatched.
                    if (content.getBookId() > 0 && content.getChapterId() > 0) {
                        AdManager.getInstance().reportAdNotify(context, content.getBookId(), content.getChapterId());
                    }
                    AdEventTracker.getInstance().dispatchContext(context, content);
                } catch (Exception e) {
                    // Any exception during reward handling is printed and swallowed, so the SDK
                    // callback still returns normally.
                    e.printStackTrace();
                }
            }

            @Override
            public void onADClick() {
                // 广告点击
                AdEventTracker.getInstance().open(content);
            }

            @Override
            public void onVideoComplete() {
                // 视频素材播放完毕

            }

            @Override
            public void onADClose() {
                // 广告被关闭
                AdEventTracker.getInstance().loadAd(content);
            }

            @Override
            public void onError(AdError adError) {
                AdEventTracker.getInstance().dispatchFailure(context, content, showNow, adError.getErrorCode(), adError.getErrorMsg());
            }

        });

        // Starts the asynchronous load. Every callback above fires later, and onADLoad decides
        // when showAD runs.
        rewardVideoAd.loadAD();
    }
}
