/*
 * Requests one feed ad through KsAdSDK for the slot's numeric place id and, on success, hands the
 * first ad's view to AdEventTracker for placement. SDK callbacks map onto tracker events: errors
 * become failures carrying the SDK's code, clicks become opens and shows become impressions. Each
 * of these steps is also logged under the FeedAd tag. Only the request setup sits inside the try,
 * so exceptions raised later inside the callbacks are not caught here.
 */
package app.ad.kuaishou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsFeedAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.ReaderUtils;

import ad.view.manager.AdEventTracker;

import java.util.List;

public class FeedAdLoader {
    public static void loadFeedAd2(Context context, ViewGroup appChannelAdContainer, AdContent adContent) {
        try {
            // A non-numeric place id throws here. The exception is only printed, so the tracker
            // hears nothing about that slot.
            AdScene adScene = new AdScene(Long.parseLong(adContent.getPlaceId()));
            adScene.adNum = 1;
            ReaderUtils.logInfo("FeedAd", "show siteId=" + adContent.getSiteId() + " cp=" + adContent.getCp());

            KsAdSDK.getAdManager().loadFeedAd(adScene, new IAdRequestManager.FeedAdListener() {
                @Override
                public void onError(int code, String msg) {
                    ReaderUtils.logInfo("FeedAd", "onError code=" + code + " msg=" + msg);
                    AdEventTracker.getInstance().reportFailure(adContent, code, msg);
                }

                @Override
                public void onFeedAdLoad(List<KsFeedAd> adList) {
                    // A null or empty list is reported as a failure with code 0, while onError
                    // passes the SDK's own code through.
                    if (adList != null && !adList.isEmpty()) {
                        ReaderUtils.logInfo("FeedAd", "onFeedAdLoad adList.size=" + adList.size());

                        // Only the first ad is shown.
                        KsFeedAd ad = adList.get(0);
                        View view = ad.getFeedView(context);

                        AdEventTracker.getInstance().showAd(adContent, appChannelAdContainer, view);

                        ad.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked() {
                                ReaderUtils.logInfo("FeedAd", "onAdClicked");
                                AdEventTracker.getInstance().open(adContent);
                            }

                            @Override
                            public void onAdShow() {
                                ReaderUtils.logInfo("FeedAd", "onAdShow");
                                AdEventTracker.getInstance().displayAd(adContent, null, null);
                            }

                            // A dislike is only logged; the ad stays in place and the tracker is
                            // not told.
                            @Override
                            public void onDislikeClicked() {
                                ReaderUtils.logInfo("FeedAd", "onDislikeClicked");
                            }
                        });

                    } else {
                        AdEventTracker.getInstance().reportFailure(adContent, 0, "onFeedAdLoad adList is null");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
