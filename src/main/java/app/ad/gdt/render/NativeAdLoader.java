/*
 * Requests one GDT unified native ad for a placement and renders it in the app's own views. When
 * the ad loads, the listener takes the first ad and asks AdEventTracker to build views from its
 * title, description and image. It then binds the ad to views[0] as a NativeAdContainer and makes
 * every built view clickable. Video ads also bind views[1] as a MediaView and may preload over
 * Wi-Fi. Exposure, click and error events go to AdEventTracker, and the AdListener handed to the
 * tracker lets the tracker resume or destroy the ad later.
 */
package app.ad.gdt.render;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.NetworkUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.ReaderUtils;
import com.evveza.adreaderwp.R;

import ad.view.manager.AdEventTracker;
import ad.view.manager.AdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeAdLoader {

    /**
     * This method only sets up and starts the request. Rendering happens later in onADLoaded, and
     * failures are reported from onNoAD or the empty-list check.
     */
    public static void loadNativeAd(Context activity, ViewGroup container, AdContent content, boolean isVideo) {
        ReaderUtils.logInfo("GDTNativeSelfRender", "show: start.........");
        NativeUnifiedAD mAdManager = new NativeUnifiedAD(activity, content.getPlaceId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // A null or empty result is reported with error code 0, so the tracker still
                // learns that the slot failed.
                if (list == null || list.isEmpty()) {
                    AdEventTracker.getInstance().reportFailure(content, 0, "list is null");
                    return;
                }
                // Only the first ad is used, which matches the single ad that loadData requests
                // below.
                NativeUnifiedADData nativeUnifiedADData = list.get(0);
                ReaderUtils.logInfo("GDTNativeSelfRender", "loaded: nativeUnifiedADData=" + nativeUnifiedADData + " siteId=" + content.getSiteId()
                        + " nativeUnifiedADData.getAdPatternType():" + nativeUnifiedADData.getAdPatternType());
                // The pattern type chooses the rendering path. NATIVE_VIDEO needs a media view,
                // and every other type is rendered as an image ad.
                if (nativeUnifiedADData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                    // Preloading runs only when NetworkUtils.isWifiConnected() returns true. A cache failure is ignored,
                    // and the media view is still bound below.
                    if (NetworkUtils.isWifiConnected()) {
                        nativeUnifiedADData.preloadVideo(new VideoPreloadListener() {
                            @Override
                            public void onVideoCached() {
                                ReaderUtils.logInfo("GDTNativeSelfRender", "loaded: nativeUnifiedADData onVideoCached");
                            }

                            @Override
                            public void onVideoCacheFailed(int i, String s) {
                            }
                        });
                    }

                    // The video path sends the image URL with a "gdt_video#" prefix, while the
                    // image path sends the bare URL. That prefix is the only difference in what
                    // the two paths pass to createViewsWithExtras.
                    View[] views = AdEventTracker.getInstance().createViewsWithExtras(content, container, nativeUnifiedADData.getTitle(), nativeUnifiedADData.getDesc(), null, "gdt_video#" + nativeUnifiedADData.getImgUrl(), new AdListener() {
                        @Override
                        public void onViewBound(View adView) {
                        }

                        @Override
                        public void release() {
                            // release and resume let the tracker drive the ad's lifecycle. release
                            // destroys the GDT ad data, and resume forwards to the ad's own
                            // resume. Both steps are logged.
                            nativeUnifiedADData.destroy();
                            ReaderUtils.logInfo("GDTNativeSelfRender", "release: " + nativeUnifiedADData);
                        }

                        @Override
                        public void resume() {
                            nativeUnifiedADData.resume();
                            ReaderUtils.logInfo("GDTNativeSelfRender", "resume: " + nativeUnifiedADData);
                        }
                    });

                    // With no views there is nothing to bind, so the ad is dropped without a
                    // failure report.
                    if (views == null || views.length == 0) {
                        return;
                    }

                    List<View> clickableViews =  new ArrayList<>();
                    clickableViews = Arrays.asList(views);
                    views[0].findViewById(R.id.img_logo);
                    // views[0] must be a NativeAdContainer or this cast throws. The whole array is
                    // passed as clickable views, so a tap on any built view counts as an ad click.
                    nativeUnifiedADData.bindAdToView(activity, (NativeAdContainer) views[0], null, clickableViews);
                    // Exposure is reported to the tracker as a display, a click opens the content
                    // through the tracker, and an SDK error is reported with its own code and
                    // message.
                    nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADExposed() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "GDT onADExposed");
                            AdEventTracker.getInstance().displayAd(content, null, null);
                        }

                        @Override
                        public void onADClicked() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "GDT onADClicked");
                            AdEventTracker.getInstance().open(content);
                        }

                        @Override
                        public void onADError(AdError adError) {
                            AdEventTracker.getInstance().reportFailure(content, adError.getErrorCode(), adError.getErrorMsg());
                        }

                        @Override
                        public void onADStatusChanged() {

                        }

                    });
                    // Every media callback only logs, except onVideoClicked, which also opens the
                    // content just as onADClicked does.
                    NativeADMediaListener listener = new NativeADMediaListener() {
                        @Override
                        public void onVideoInit() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "gdt onVideoInit");
                        }

                        @Override
                        public void onVideoLoading() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "gdt onVideoLoading");
                        }

                        @Override
                        public void onVideoReady() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "gdt onVideoReady");
                        }

                        @Override
                        public void onVideoLoaded(int videoDuration) {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "gdt onVideoLoaded");
                        }

                        @Override
                        public void onVideoStart() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "gdt onVideoStart");
                        }

                        @Override
                        public void onVideoPause() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "gdt onVideoPause");
                        }

                        @Override
                        public void onVideoResume() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "gdt onVideoResume");
                        }

                        @Override
                        public void onVideoCompleted() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "gdt onVideoCompleted");
                        }

                        @Override
                        public void onVideoError(AdError adError) {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "gdt aderror:" + adError.getErrorCode() + " " + adError.getErrorMsg());

                        }

                        @Override
                        public void onVideoStop() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "gdt onVideoStop");

                        }

                        @Override
                        public void onVideoClicked() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "gdt onVideoClicked");
                            AdEventTracker.getInstance().open(content);
                        }
                    };
                    // This path needs at least two views, and views[1] must be a MediaView.
                    // Autoplay is muted. The policy depends on SDK_INT: at 19 or below it is NEVER
                    // (19 gives NEVER), and above that it is WIFI (21 gives WIFI).
                    nativeUnifiedADData.bindMediaView((MediaView) views[1], new VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(Build.VERSION.SDK_INT <= 19 ? VideoOption.AutoPlayPolicy.NEVER : VideoOption.AutoPlayPolicy.WIFI).build(), listener);


                } else {
                    String imgUrl = nativeUnifiedADData.getImgUrl();

                    // Image ads get the same release and resume wiring as video ads but receive
                    // the bare image URL.
                    View[] views = AdEventTracker.getInstance().createViewsWithExtras(content, container, nativeUnifiedADData.getTitle(), nativeUnifiedADData.getDesc(), null, imgUrl, new AdListener() {
                        @Override
                        public void onViewBound(View adView) {

                        }

                        @Override
                        public void release() {
                            nativeUnifiedADData.destroy();
                            ReaderUtils.logInfo("GDTNativeSelfRender", "release: " + nativeUnifiedADData);
                        }

                        @Override
                        public void resume() {
                            nativeUnifiedADData.resume();
                            ReaderUtils.logInfo("GDTNativeSelfRender", "resume: " + nativeUnifiedADData);
                        }
                    });

                    if (views == null || views.length == 0) {
                        return;
                    }

                    List<View> clickableViews =  new ArrayList<>();
                    clickableViews = Arrays.asList(views);

                    // The image path binds only the container and no media view, so a single
                    // returned view is enough here.
                    nativeUnifiedADData.bindAdToView(activity, (NativeAdContainer) views[0], null, clickableViews);
                    // The forwarding is the same as in the video path, except that each event,
                    // including status changes, is also logged with content.getCp().
                    nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADExposed() {
                            AdEventTracker.getInstance().displayAd(content, null, null);
                            ReaderUtils.logInfo("GDTNativeSelfRender", "onADExposed: " + content.getCp());
                        }

                        @Override
                        public void onADClicked() {
                            AdEventTracker.getInstance().open(content);
                            ReaderUtils.logInfo("GDTNativeSelfRender", "onADClicked: " + content.getCp());
                        }

                        @Override
                        public void onADError(AdError adError) {
                            AdEventTracker.getInstance().reportFailure(content, adError.getErrorCode(), adError.getErrorMsg());
                            ReaderUtils.logInfo("GDTNativeSelfRender", "onADError: " + content.getCp());
                        }

                        @Override
                        public void onADStatusChanged() {
                            ReaderUtils.logInfo("GDTNativeSelfRender", "onADStatusChanged: " + content.getCp());
                        }

                    });
                }

            }

            @Override
            public void onNoAD(AdError adError) {
                // A no-fill or request error is reported with the SDK's own code and message.
                AdEventTracker.getInstance().reportFailure(content, adError.getErrorCode(), adError.getErrorMsg());
            }
        });
        // These settings must be made before loadData so they apply to this request. The numeric
        // arguments are passed to the SDK unchanged.
        mAdManager.setVideoPlayPolicy(2);
        mAdManager.setVideoADContainerRender(1);
        mAdManager.setMaxVideoDuration(60); // 最大时长，示例60s
        mAdManager.setMinVideoDuration(5); //最小时长，示例5s
        // Requests a single ad, which is why onADLoaded reads only index 0.
        mAdManager.loadData(1);
    }
}
