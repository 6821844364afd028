/* Stand-in for the Kuaishou ad SDK: loads no ad. */
package com.kwad.sdk.export.i;

import android.app.Activity;

import com.kwad.sdk.export.config.KSAdVideoPlayConfig;

/** One loaded reward video. The stand-in never loads one, so nothing implements this. */
public interface KsRewardVideoAd {

    boolean isAdEnable();

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity, KSAdVideoPlayConfig config);

    interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }
}
