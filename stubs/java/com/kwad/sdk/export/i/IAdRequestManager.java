/* Stand-in for the Kuaishou ad SDK: loads no ad. */
package com.kwad.sdk.export.i;

import com.kwad.sdk.protocol.model.AdScene;

import java.util.List;

public interface IAdRequestManager {

    void loadDrawAd(AdScene scene, DrawAdListener listener);

    void loadFeedAd(AdScene scene, FeedAdListener listener);

    void loadNativeAd(AdScene scene, NativeAdListener listener);

    void loadRewardVideoAd(AdScene scene, RewardVideoAdListener listener);

    interface DrawAdListener {
        void onError(int code, String msg);

        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }
}
