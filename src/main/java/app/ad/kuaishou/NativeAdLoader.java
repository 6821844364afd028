/*
 * Requests one native ad through KsAdSDK and builds its views through AdEventTracker, choosing a
 * video or image layout from the ad's material type. The built views are then registered with the
 * SDK, which tracks clicks and impressions on them. Those callbacks are forwarded to the tracker
 * as opens and impressions. Load errors and an empty result become tracker failures, while
 * exceptions during request setup are only printed.
 */
package app.ad.kuaishou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.config.KSAdVideoPlayConfig;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsNativeAd;
import com.kwad.sdk.nativead.KsImage;
import com.kwad.sdk.protocol.model.AdScene;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.ReaderUtils;

import ad.view.manager.AdEventTracker;

import java.util.Arrays;
import java.util.List;

public class NativeAdLoader {
    public static void loadNativeAd2(Context context, ViewGroup appChannelAdContainer, AdContent adContent) {
        try {
            // The place id is parsed as a long. A non-numeric id throws and ends the call with
            // only a printed stack trace.
            AdScene adScene = new AdScene(Long.parseLong(adContent.getPlaceId()));
            adScene.adNum = 1;
            ReaderUtils.logInfo("NativeFeedAd", "show siteId=" + adContent.getSiteId() + " cp=" + adContent.getCp());

            KsAdSDK.getAdManager().loadNativeAd(adScene, new IAdRequestManager.NativeAdListener() {
                @Override
                public void onError(int code, String msg) {
                    ReaderUtils.logInfo("NativeFeedAd", "onError code=" + code + " msg=" + msg);
                    AdEventTracker.getInstance().reportFailure(adContent, code, msg);
                }

                @Override
                public void onNativeAdLoad(List<KsNativeAd> adList) {
                    if (adList != null && !adList.isEmpty()) {
                        ReaderUtils.logInfo("NativeFeedAd", "onNativeAdLoad adList.size=" + adList.size());

                        KsNativeAd ad = adList.get(0);

                        // Material type 1 is shown as a video, 2 as an image.
                        View[] viewArr = new View[0];
                        // Because the array starts empty, any other material type, or an image
                        // that fails the checks, leaves nothing to register. In that case the ad
                        // is not shown and no failure is reported.
                        if (ad.getMaterialType() == 1) {
                            // The SDK supplies a muted video view, and the tracker wraps it with
                            // the app name, description and action text.
                            View view = ad.getVideoView(context, new KSAdVideoPlayConfig.Builder().setVideoSoundEnable(false).build());
                            viewArr = AdEventTracker.getInstance().createViewsWithView(adContent, appChannelAdContainer, ad.getAppName(), ad.getAdDescription(), ad.getActionDescription(), view);
                        } else if (ad.getMaterialType() == 2) {

                            // Only the first image is considered, and it is used only if the SDK
                            // marks it valid.
                            if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                                KsImage image = ad.getImageList().get(0);
                                if (image != null && image.isValid()) {
                                    viewArr = AdEventTracker.getInstance().createViews(adContent, appChannelAdContainer, ad.getAppName(), ad.getAdDescription(), ad.getActionDescription(), image.getImageUrl());
                                } else {
                                    ReaderUtils.logInfo("NativeFeedAd", "image is invalid");
                                }

                            }
                        }

                        // The first view is cast to a ViewGroup for registration, so it must be
                        // one. The whole array becomes the list of clickable views.
                        if (viewArr != null && viewArr.length > 0) {
                            ad.registerViewForInteraction((ViewGroup) viewArr[0], Arrays.asList(viewArr), new KsNativeAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                                    ReaderUtils.logInfo("NativeFeedAd", "onAdClicked");
                                    AdEventTracker.getInstance().open(adContent);
                                }

                                @Override
                                public void onAdShow(KsNativeAd ksNativeAd) {
                                    ReaderUtils.logInfo("NativeFeedAd", "onAdShow");
                                    AdEventTracker.getInstance().displayAd(adContent, null, null);
                                }

                            });
                        }

                    } else {
                        // An empty or null result is reported with code 0 and a message formatted
                        // with 0 through ReaderUtils.format2.
                        AdEventTracker.getInstance().reportFailure(adContent, 0, ReaderUtils.format2("onNativeAdLoad %d", 0));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
