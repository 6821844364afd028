/*
 * Loads one reward video through KsAdSDK. Depending on immeShow, it either shows the video at once
 * or leaves the show step with AdEventTracker to run later. Playback callbacks drive the tracker:
 * play start counts a reward play and an impression, a verified reward calls dispatchContext, play
 * end calls loadAd and clicks record opens. The context must be an Activity, because both show
 * paths cast it.
 */
package app.ad.kuaishou;

import android.app.Activity;
import android.content.Context;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsRewardVideoAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.evveza.adreader.bean.ad.AdContent;

import ad.view.manager.AdEventTracker;

import java.util.List;

public class RewardVideoAdLoader {
    public static void loadRewardVideo(Context context, AdContent adContent, String msg, int rewardStatus, String sid, boolean immeShow) {

        // Unlike the other loaders, this setup is not wrapped in a try, so a non-numeric place id
        // throws to the caller.
        AdScene adScene = new AdScene(Long.parseLong(adContent.getPlaceId()));
        KsAdSDK.getAdManager().loadRewardVideoAd(adScene, new IAdRequestManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String errorMsg) {
                // Load errors go through dispatchFailure, which receives the context and immeShow,
                // rather than through reportFailure.
                AdEventTracker.getInstance().dispatchFailure(context, adContent, immeShow, code, errorMsg);
            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList) {
                // An empty list, or a first ad that is null or not enabled, ends the load with
                // nothing sent to the tracker.
                if (adList == null || adList.size() <= 0) {
                    return;
                }

                KsRewardVideoAd ks = adList.get(0);
                if (ks == null || !ks.isAdEnable()) {
                    return;
                }

                // The listener is attached before either show path runs, so it is already in place
                // once playback can start.
                ks.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        AdEventTracker.getInstance().open(adContent);
                    }

                    @Override
                    public void onPageDismiss() {

                    }

                    @Override
                    public void onVideoPlayError(int code, int extra) {

                    }

                    @Override
                    public void onVideoPlayEnd() {
                        // Page dismissal and play errors are ignored; only the end of playback
                        // calls the tracker's loadAd with the same content.
                        AdEventTracker.getInstance().loadAd(adContent);
                    }

                    @Override
                    public void onVideoPlayStart() {
                        AdEventTracker.getInstance().reportRewardPlay();
                        AdEventTracker.getInstance().displayAd(adContent, null, null);
                    }

                    @Override
                    public void onRewardVerify() {
                        try {
                            // Wrapping the call means an exception from dispatchContext is printed
                            // instead of escaping into the SDK callback.
                            AdEventTracker.getInstance().dispatchContext(context, adContent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Show at once, or hand the show action over to be run later.
                if (immeShow) {
                    // In the immediate path, the tracker's showAd is called first with no
                    // container or view, and then the SDK shows the video on the Activity.
                    AdEventTracker.getInstance().showAd(adContent, null, null);
                    ks.showRewardVideoAd((Activity) context, null);

                } else {
                    // The lambda holds the loaded ad and the context until the tracker runs it,
                    // and each run shows the same loaded ad.
                    AdEventTracker.getInstance().showAdWithListener(adContent, null, null, () -> {
                        ks.showRewardVideoAd((Activity) context, null);
                    });
                }

            }
        });
    }

}
