/*
 * Requests one draw ad for the slot's place id through KsAdSDK. The first returned view is placed
 * into the container through AdEventTracker. The SDK's click and show callbacks are forwarded to
 * the tracker as opens and impressions. Load errors and empty results become tracker failures,
 * while exceptions thrown during request setup are only printed.
 */
package app.ad.kuaishou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsDrawAd;
import com.kwad.sdk.protocol.model.AdScene;
import com.evveza.adreader.bean.ad.AdContent;

import ad.view.manager.AdEventTracker;

import java.util.List;

public class DrawAdLoader {
    public static void loadDrawAd2( Context context, ViewGroup appChannelAdContainer, AdContent adContent) {
        try {
            // The place id must parse as a long. Otherwise parseLong throws, the request is never
            // made and the tracker hears nothing.
            AdScene adScene = new AdScene(Long.parseLong(adContent.getPlaceId()));
            adScene.adNum = 1;

            KsAdSDK.getAdManager().loadDrawAd(adScene, new IAdRequestManager.DrawAdListener() {
                @Override
                public void onError(int code, String msg) {
                    AdEventTracker.getInstance().reportFailure(adContent, code, msg);
                }

                @Override
                public void onDrawAdLoad(List<KsDrawAd> adList) {

                    if (adList != null && !adList.isEmpty()) {

                        // Only the first ad is used, matching the request for one ad.
                        KsDrawAd ad = adList.get(0);
                        View view = ad.getDrawView(context);

                        AdEventTracker.getInstance().showAd(adContent, appChannelAdContainer, view);

                        // The impression is recorded when the SDK reports onAdShow, not when
                        // showAd places the view.
                        ad.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked() {
                                AdEventTracker.getInstance().open(adContent);
                            }

                            @Override
                            public void onAdShow() {
                                AdEventTracker.getInstance().displayAd(adContent, null, null);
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
