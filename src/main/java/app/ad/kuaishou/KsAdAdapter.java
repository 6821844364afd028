/*
 * Maps AdAdapter slot methods onto KsAdSDK loaders. initSdk must run first, because it stores the
 * context every loader receives and initializes the SDK with the given app id. Each slot then
 * picks a loader from the content's type and, for some slots, its size type. Reward videos go to
 * RewardVideoAdLoader with the reward arguments passed through unchanged, and splash and exit
 * slots load nothing.
 */
package app.ad.kuaishou;

import android.content.Context;
import android.view.ViewGroup;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.SdkConfig;
import com.evveza.adreader.bean.ad.AdContent;

import app.reader.core.base.ad.partner.AdAdapter;

public class KsAdAdapter extends AdAdapter {

    /**
     * Null until initSdk runs; any loader called before that receives a null context.
     */
    private Context context;

    public void initSdk(Context context, String appId) {
        this.context = context;

        // Initialization enables SDK notifications and sends a fixed app name alongside the
        // caller's app id.
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(appId)
                .appName("Example Reader")
                .showNotification(true)
                .build());
    }


    @Override
    public void loadRewardVideoAd(AdContent adContent, ViewGroup appChannelAdContainer, String msg, int rewardStatus, String sid, boolean immeShow) {
        // The container is not passed on; the reward loader shows the ad through the stored
        // context instead.
        RewardVideoAdLoader.loadRewardVideo(context, adContent, msg, rewardStatus, sid, immeShow);
    }


    // Content type 2 loads a feed ad, any other type a native ad.
    @Override
    public void loadInterstitialAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        if (adContent.getType() == 2) {
            FeedAdLoader.loadFeedAd2(context, appChannelAdContainer, adContent);
        } else {
            NativeAdLoader.loadNativeAd2(context, appChannelAdContainer, adContent);
        }
    }


    @Override
    public void loadFeedAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        // Feed slots use the same type rule as interstitial slots.
        if (adContent.getType() == 2) {
            FeedAdLoader.loadFeedAd2(context, appChannelAdContainer, adContent);
        } else {
            NativeAdLoader.loadNativeAd2(context, appChannelAdContainer, adContent);
        }
    }

    // A feed ad of size type 2 is loaded as a draw ad.
    @Override
    public void loadPageAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        // Worked example: type 2 with size type 2 gives a draw ad, type 2 with size type 1 gives a
        // feed ad, and type 1 gives a native ad whatever its size type.
        if (adContent.getType() == 2) {
            if (adContent.getSizeType() == 2) {
                DrawAdLoader.loadDrawAd2(context, appChannelAdContainer, adContent);
            } else {
                FeedAdLoader.loadFeedAd2(context, appChannelAdContainer, adContent);
            }
        } else {
            NativeAdLoader.loadNativeAd2(context, appChannelAdContainer, adContent);
        }
    }

    @Override
    public void loadExitAd(AdContent adContent, ViewGroup appChannelAdContainer) {

    }

    @Override
    public void loadShelfAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        // Shelf slots never load draw ads, even when the size type is 2.
        if (adContent.getType() == 2) {
            FeedAdLoader.loadFeedAd2(context, appChannelAdContainer, adContent);
        } else {
            NativeAdLoader.loadNativeAd2(context, appChannelAdContainer, adContent);
        }
    }

    @Override
    public void loadSplashAd(AdContent adContent, ViewGroup appChannelAdContainer) {

    }


    @Override
    public void loadChapterAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        // Chapter slots use the same three-way choice as page slots.
        if (adContent.getType() == 2) {
            if (adContent.getSizeType() == 2) {
                DrawAdLoader.loadDrawAd2(context, appChannelAdContainer, adContent);
            } else {
                FeedAdLoader.loadFeedAd2(context, appChannelAdContainer, adContent);
            }
        } else {
            NativeAdLoader.loadNativeAd2(context, appChannelAdContainer, adContent);
        }
    }

    @Override
    public void loadScreenAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        // Screen slots repeat the same routing, so changing the rule for all slots means editing
        // each copy.
        if (adContent.getType() == 2) {
            if (adContent.getSizeType() == 2) {
                DrawAdLoader.loadDrawAd2(context, appChannelAdContainer, adContent);
            } else {
                FeedAdLoader.loadFeedAd2(context, appChannelAdContainer, adContent);
            }
        } else {
            NativeAdLoader.loadNativeAd2(context, appChannelAdContainer, adContent);
        }
    }
}
