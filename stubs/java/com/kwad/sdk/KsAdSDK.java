/* Stand-in for the Kuaishou ad SDK: loads no ad. */
package com.kwad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.protocol.model.AdScene;

/** init does nothing; every load request ends in onError (code 40003, no ad), posted on the main Looper. */
public class KsAdSDK {

    private static final int NO_AD = 40003;
    private static final String NO_AD_MSG = "no ad";

    /**
     * One shared manager ignores every AdScene, so posId and adNum never change the result, while
     * the Kuaishou SDK requests ads for that slot.
     */
    private static final IAdRequestManager MANAGER = new IAdRequestManager() {
        @Override
        public void loadDrawAd(AdScene scene, final DrawAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD, NO_AD_MSG);
                }
            });
        }

        @Override
        public void loadFeedAd(AdScene scene, final FeedAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD, NO_AD_MSG);
                }
            });
        }

        @Override
        public void loadNativeAd(AdScene scene, final NativeAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD, NO_AD_MSG);
                }
            });
        }

        @Override
        public void loadRewardVideoAd(AdScene scene, final RewardVideoAdListener listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NO_AD, NO_AD_MSG);
                }
            });
        }
    };

    private KsAdSDK() {
    }

    public static void init(Context context, SdkConfig config) {
    }

    public static IAdRequestManager getAdManager() {
        return MANAGER;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
