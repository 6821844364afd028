/*
 * Requests one native express ad for an AdContent slot and reports what happens to it to the
 * shared AdEventTracker. loadExpressAd picks the accepted view size from the site id and size
 * type, builds an AdSlot, and asks a TTAdNative made from the manager to load. The first returned
 * ad gets its listener from bindExpressListener and is then rendered. Load errors, an empty result
 * and render failures go to reportFailure, while render success, show and click go to showAd,
 * displayAd and open.
 */
package app.ad.pangle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ConvertUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.DensityUtil;
import com.evveza.adreader.util.ReaderUtils;

import ad.view.manager.AdEventTracker;
import ad.view.manager.BaseAdView;

import java.util.List;

public class PangleAdLoader {

    /**
     * Sends the express ad's callbacks to the tracker for the given content. A render success
     * calls showAd and the later on-screen show calls displayAd, both with the ad's view and no
     * container, so the rendered view is passed to the tracker and not added to a container here.
     */
    private static void bindExpressListener(TTNativeExpressAd ad,AdContent content) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                DebugLog.logDebugDefault("loadNativeExpressAd onAdClicked:");
                AdEventTracker.getInstance().open(content);
            }

            @Override
            public void onAdShow(View view, int i) {
                DebugLog.logDebugDefault("loadNativeExpressAd onAdShow:" + content.getSiteId());
                AdEventTracker.getInstance().displayAd(content, null, view);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                DebugLog.logDebugDefault("loadNativeExpressAd onRenderFail:" + content.getSiteId());
                AdEventTracker.getInstance().reportFailure(content, code, msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                DebugLog.logDebugDefault("loadNativeExpressAd onRenderSuccess: " + content.getSiteId() + " width=" + width + " height=" + height);
                AdEventTracker.getInstance().showAd(content, null, view);
            }
        });
    }

    public static void loadExpressAd(Context context,
                                     TTAdManager manager,
                                     ViewGroup container,
                                     AdContent content) {
        // Measured before the site checks, but its size is used only by the site 11 branch and the
        // default branch.
        BaseAdView.AdSize adSize = AdEventTracker.getInstance().measureAd(content, container);

        // Screen width in dp less 40, which is the accepted width in every branch except site 11.
        float width = ConvertUtils.px2dp(DensityUtil.getScreenWidth(context)) - 40;
        AdSlot adSlot = null;
        // Site 15 with size type 2 sizes the ad from the whole screen. For a 360 by 780 dp screen,
        // width becomes 360 - 40 - 26 = 294 and height 780 - 160 = 620. Since 294 / 620 is about
        // 0.47, below 0.56, height drops to 294 / 0.56 = 525.
        if (content.getSiteId() == 15 && content.getSizeType() == 2) {
            width = width - 26;
            float height = ConvertUtils.px2dp(DensityUtil.getScreenHeight(context)) - 160;
            DebugLog.logDebugDefault("NativeExpressAd before width:" + width + "  height:" + height);
            // Cap the height so the width/height ratio stays at 0.56
            if (width / height < 0.56F) {
                height = width / 0.56F;
            } else if (height * 0.56F > width) {
                height = width / 0.56F;
            }
            DebugLog.logDebugDefault("NativeExpressAd after width:" + width + "  height:" + height);
            adSlot = new AdSlot.Builder()
                    .setCodeId(content.getPlaceId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(width, height)
                    .setImageAcceptedSize(640, 320)
                    .build();
        } else if (content.getSiteId() == 15) {
            // Any other site 15 size type keeps the screen-based width with a fixed height of 278.
            adSlot = new AdSlot.Builder()
                    .setCodeId(content.getPlaceId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(width, 278)
                    .setImageAcceptedSize(640, 320)
                    .build();
        } else if (content.getSiteId() == 11) {
            // Site 11 takes both dimensions from the tracker's measurement of the container.
            adSlot = new AdSlot.Builder()
                    .setCodeId(content.getPlaceId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(adSize.width, adSize.height)
                    .setImageAcceptedSize(640, 320)
                    .build();
         } else {
            // Other sites combine the screen-based width with the measured height.
            adSlot = new AdSlot.Builder()
                    .setCodeId(content.getPlaceId())
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(width, adSize.height)
                    .setImageAcceptedSize(640, 320)
                    .build();
        }


        // Each call creates a new TTAdNative from the manager, and every outcome is reported
        // against the content that asked.
        manager.createAdNative(context)
                .loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        DebugLog.logDebugDefault("loadNativeExpressAd onError:" + msg);
                        AdEventTracker.getInstance().reportFailure(content, code, msg);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // A null or empty list is reported as a failure with code 0, the same way
                        // onError reports one.
                        if (ads == null || ads.size() == 0) {
                            AdEventTracker.getInstance().reportFailure(
                                    content, 0, ReaderUtils.format2("onNativeAdLoad %d", 0));
                            return;
                        }
                        DebugLog.logDebugDefault("loadNativeExpressAd onNativeExpressAdLoad: " + content.getSiteId());
                        // Only the first ad is used, which matches the ad count of 1 requested in
                        // the slot.
                        TTNativeExpressAd nativeAd = ads.get(0);
                        // The listener is bound before render so that the render outcome callbacks
                        // reach the tracker.
                        bindExpressListener(nativeAd, content);
                        nativeAd.render();

                    }
                });
    }


}
