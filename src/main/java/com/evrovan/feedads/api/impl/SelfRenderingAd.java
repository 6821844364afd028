/*
 * Exposes one AdInfo to host apps that draw their own layout, and turns events on the host's
 * container into impression, click and download reports. registerViewForInteraction stores the
 * host listener, hooks the container's status callbacks and wires the click and download views.
 * The status callbacks use isViewVisible and call onAdShow, which reports impressions at most once
 * per second. Clicks report the click URL and open a page built with touch data. destroy releases
 * the video and drops the listener.
 */
package com.evrovan.feedads.api.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.feedads.adpage.WebViewActivity;
import com.evrovan.feedads.anticheat.AntiCheatInfo;
import com.evrovan.feedads.api.AdClient;
import com.evrovan.feedads.api.listener.ViewStatusListener;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingContainer;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingData;
import com.evrovan.feedads.api.opensdk.VideoOption;
import com.evrovan.feedads.api.view.SogouVideoView;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.loader.HostSwitch;
import com.evrovan.feedads.data.loader.NetRequests;
import com.evrovan.feedads.download.ApkDownloader;
import com.evrovan.feedads.util.BitmapProvider;
import com.evrovan.feedads.util.DeviceUtil;
import com.evrovan.feedads.util.LogUtil;

import java.util.List;

public class SelfRenderingAd implements SGSelfRenderingData, SGSelfRenderingData.AdInteractionListener {

    private Context context;
    private AdInfo adInfo;
    private AdInteractionListener listener;
    private VideoOption videoOption;
    private SogouVideoView videoView;

    /**
     * These fields hold state shared by the status callbacks. viewStatus follows attach and
     * detach, visibilityState holds the last reported visibility, and wasVisible holds the
     * previous isViewVisible result, where true means hidden or covered.
     */
    private SGSelfRenderingContainer.ViewStatus viewStatus = SGSelfRenderingContainer.ViewStatus.INIT;
    private int visibilityState = View.VISIBLE;
    private boolean wasVisible = false;

    /**
     * This is set when onPreDraw sends the first impression and is never reset, so that branch
     * runs at most once per instance.
     */
    private boolean impressionSent = false;

    /**
     * Message code that handler uses only as a one-second timer to throttle onAdShow.
     */
    private int impressionMessage = 1;

    public SelfRenderingAd(Context context, AdInfo adInfo, VideoOption videoOption) {
        this.adInfo = adInfo;
        this.videoOption = videoOption;
        this.context = context;
    }

    /**
     * Built with no Looper argument, so it binds to the constructing thread's Looper.
     * handleMessage does nothing because the queued message only marks that an impression was sent
     * within the last second.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Sets the listener that every forwarded event reaches, then hooks the container status and
     * the click views. Calling it again replaces the listener and registers the handlers again.
     */
    @Override
    public void registerViewForInteraction(final SGSelfRenderingContainer container, final List<View> clickViews, List<View> downloadViews, final AdInteractionListener listener) {
        this.listener = listener;
        container.setViewStatusListener(new ViewStatusListener() {
            @Override
            public void onAttached() {
                viewStatus = SGSelfRenderingContainer.ViewStatus.ATTACHED;
            }

            @Override
            public void onDetached() {
                viewStatus = SGSelfRenderingContainer.ViewStatus.DETACHED;
            }

            @Override
            public void onPreDraw() {
                // isViewVisible returns false when the container is fully shown and uncovered, so
                // !visible means the container is on screen.
                boolean visible = isViewVisible(container);
                // The first time the container is shown, the impression is sent without checking
                // visibilityState, and the method returns without updating wasVisible. wasVisible
                // stays false, so the next frame with the container hidden sets it to true and a
                // later shown frame counts again.
                if (!impressionSent && !visible) {
                    impressionSent = true;
                    onAdShow();
                    return;
                }
                // Later impressions need a hidden-to-shown change while the container reports
                // VISIBLE. For example, wasVisible is true and visible is now false, so onAdShow
                // runs, still subject to its throttle.
                if (!visible && wasVisible && visibilityState == View.VISIBLE) {
                    onAdShow();
                }
                wasVisible = visible;
            }

            @Override
            public void onScrollChanged() {
                boolean visible = isViewVisible(container);
                if (!visible && wasVisible && visibilityState == View.VISIBLE) {
                    onAdShow();
                }
                wasVisible = visible;
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                // Regaining focus while the container is shown, VISIBLE and attached counts as an
                // impression. wasVisible is not updated here.
                if (!isViewVisible(container) && hasFocus && visibilityState == View.VISIBLE && viewStatus == SGSelfRenderingContainer.ViewStatus.ATTACHED) {
                    onAdShow();
                }
            }

            @Override
            public void onVisibilityChanged(int visibility) {
                visibilityState = visibility;
            }
        });

        // With no click views the whole container is clickable. Otherwise only the listed views
        // get a listener, and the container itself is not given one.
        if (clickViews == null || clickViews.size() == 0) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClick();
                }
            });
        } else {
            for (View clickView : clickViews) {
                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleClick();
                    }
                });
            }
        }
        if (downloadViews != null && downloadViews.size() != 0) {
            for (View downloadView : downloadViews) {
                downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleDownloadClick();
                    }
                });

            }
        }

    }

    /**
     * Sends a request to the impression URL without handling the response. It is skipped when the
     * ad or the URL is absent.
     */
    private void reportImpression() {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getIurl())) {
            LogUtil.log("send imp feedback.");
            NetRequests.requestNoCallback(adInfo.getIurl());
        }
    }

    private void reportClick() {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getCurl())) {
            LogUtil.log("send click feedback.");
            NetRequests.requestNoCallback(adInfo.getCurl());
        }
    }


    @Override
    public void onAdError(SGAdError error) {
        if (listener != null) {
            listener.onAdError(error);
        }
    }

    @Override
    public void onAdClickDownLoad() {
        if (listener != null) {
            listener.onAdClickDownLoad();
        }
    }

    @Override
    public void onAdClick() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    @Override
    public void onAdShow() {
        // A pending message means an impression was sent less than 1000 ms ago, so the call is
        // skipped. For example, calls at 0 ms and 500 ms report once, and a call at 1200 ms
        // reports again.
        if (!handler.hasMessages(impressionMessage)) {
            reportImpression();
            if (listener != null) {
                listener.onAdShow();
            }
            handler.sendEmptyMessageDelayed(impressionMessage, 1000);
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            listener.onAdClose();
        }
    }


    @Override
    public String getTitle() {
        return adInfo.getTitle();
    }

    @Override
    public String getClient() {
        return adInfo.getClient();
    }

    @Override
    public String[] getImgList() {
        return adInfo.getImglist();
    }

    @Override
    public int getTemplateId() {
        return adInfo.getTemplateid();
    }

    @Override
    public Bitmap getLogo(Context context) {
        return BitmapProvider.getInstance().getLogo(context);
    }

    @Override
    public boolean isDownLoadAd() {
        return !TextUtils.isEmpty(adInfo.getDurl());
    }

    @Override
    public View getVideoView() {
        // Returns null when the ad has no video URL. Otherwise it builds the video view once and
        // reuses it.
        if (TextUtils.isEmpty(adInfo.getVurl())) {
            return null;
        }
        if (videoView == null) {
            videoView = new SogouVideoView(context);
            videoView.setEasyPlay(true);
            videoView.setVideoOption(videoOption);
            videoView.setAdListener(AdClient.getAdListener());
            // Video clicks only forward to the host listener through onAdClick and
            // onAdClickDownLoad. No click URL is reported and no page is opened here.
            videoView.setSogouViewListener(new SogouVideoView.SogouViewListener() {
                @Override
                public void onClick() {
                    onAdClick();
                }

                @Override
                public void onDownloadClick() {
                    onAdClickDownLoad();
                }
            });
            videoView.setAdData(adInfo);
        }
        return videoView;
    }


    /**
     * Notifies the listener first, then reports the click URL and builds the tracking URL. The
     * tracking request and the download page happen only when the ad has a download URL. Any
     * exception is logged and swallowed, so a failed click never reaches the caller.
     */
    public void handleDownloadClick() {
        try {
            onAdClickDownLoad();
            String baseUrl = adInfo.getLink();
            reportClick();
            String finalUrl;
            // An empty link falls back to one of two fixed hosts chosen by the HostSwitch state,
            // where 0 picks the first host.
            if (TextUtils.isEmpty(baseUrl)) {
                if (HostSwitch.getInstance().getState() == 0) {
                    baseUrl = "m.portal.example";
                } else {
                    baseUrl = "m.portal-backup.example";
                }
            }
            finalUrl = String.format("%s%s", baseUrl, buildQueryParams());
            if (!TextUtils.isEmpty(adInfo.getDurl())) {
                if (!TextUtils.isEmpty(finalUrl)) {
                    NetRequests.requestNoCallback(finalUrl);
                }
                ApkDownloader.openWebPage(context, "", adInfo.getDurl(), adInfo.getStyle_config().isShowNotifyDownLoadStatus(), null);
            }
        } catch (Exception e) {
            LogUtil.log(e);
            LogUtil.logError(e);
        }
    }

    /**
     * Follows the same flow as handleDownloadClick but opens a landing page. If open_outside_web
     * is 0, it starts WebViewActivity with the url and adid extras; any other value hands the URL
     * to an ACTION_VIEW intent. Exceptions are logged and swallowed, including the case where no
     * app can handle the intent.
     */
    public void handleClick() {
        try {
            onAdClick();
            String baseUrl = adInfo.getLink();
            reportClick();
            String finalUrl;
            if (TextUtils.isEmpty(baseUrl)) {
                if (HostSwitch.getInstance().getState() == 0) {
                    baseUrl = "m.portal.example";
                } else {
                    baseUrl = "m.portal-backup.example";
                }
            }
            finalUrl = String.format("%s%s", baseUrl, buildQueryParams());
            if (adInfo.getStyle_config().getOpen_outside_web() == 0) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", finalUrl);
                intent.putExtra("adid", adInfo.getAdid());
                context.startActivity(intent);
            } else {
                Intent action = new Intent();
                action.setAction("android.intent.action.VIEW");
                action.setData(Uri.parse(finalUrl));
                context.startActivity(action);
            }
        } catch (Exception e) {
            LogUtil.log(e);
            LogUtil.logError(e);
        }
    }


    @Override
    public void destroy() {
        // Order matters here: the close event is sent before the listener is cleared, otherwise it
        // would never reach the host.
        if (videoView != null) {
            videoView.release();
        }
        this.onAdClose();
        listener = null;
    }


    // Returns true when the view is hidden, not fully on screen or covered by an opaque sibling.
    public boolean isViewVisible(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        Rect currentViewRect = new Rect();
        boolean visible = view.getGlobalVisibleRect(currentViewRect);
        // Compares the visible rect with the measured size. A view measured 300 px high but
        // clipped to 200 px gives false, so it counts as hidden.
        boolean heightVisible = currentViewRect.bottom - currentViewRect.top >= view.getMeasuredHeight();
        boolean widthVisible = currentViewRect.right - currentViewRect.left >= view.getMeasuredWidth();
        boolean totalViewVisible = visible && heightVisible && widthVisible;
        if (!totalViewVisible) {
            return true;
        }

        View viewTmp = view;
        while (viewTmp.getParent() instanceof ViewGroup) {
            ViewGroup currentParent = (ViewGroup) viewTmp.getParent();
            if (currentParent.getVisibility() != View.VISIBLE) {
                return true;
            }
            // Only siblings later in child order are checked, since by default they draw on top.
            // If the view is not found, the index equals the child count and no siblings are
            // checked.
            int start = indexOfChild(viewTmp, currentParent);
            for (int i = start + 1; i < currentParent.getChildCount(); i++) {
                Rect viewRectTmp = new Rect();
                view.getGlobalVisibleRect(viewRectTmp);

                View view1 = currentParent.getChildAt(i);
                Rect view1Rect = new Rect();
                // A visible sibling counts as covering the view when it has no background, a
                // non-color background or a fully opaque color (alpha 255), and its rect fully
                // contains the view's rect.
                if ((view1.getBackground() == null || !(view1.getBackground() instanceof ColorDrawable) || (view1.getBackground() instanceof ColorDrawable && ((ColorDrawable) view1.getBackground()).getAlpha() == 255)) && view1.getVisibility() == View.VISIBLE) {
                    view1.getGlobalVisibleRect(view1Rect);
                    if (view1Rect.left <= viewRectTmp.left && view1Rect.right >= viewRectTmp.right && view1Rect.top <= viewRectTmp.top && view1Rect.bottom >= viewRectTmp.bottom) {
                        return true;
                    }
                }
            }
            viewTmp = currentParent;
        }
        return false;
    }

    private int indexOfChild(View view, ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) == view) {
                return i;
            }
        }
        return parent.getChildCount();
    }


    /**
     * Builds the click tracking parameters from the touch record shared through AdClient's
     * listener: ml, mc, then ma with touch time, type, down and up coordinates and screen size. A
     * touch type of 0 is sent as 9999, so time 120 with type 0 gives ma=120,9999,... Zero
     * coordinates are only logged, not rejected.
     */
    private String buildQueryParams() {
        StringBuffer queryParams = new StringBuffer();
        AntiCheatInfo antiCheatInfo = AdClient.getAdListener().antiCheatInfo;
        if ((antiCheatInfo.downX == 0) && (antiCheatInfo.downY == 0))
            LogUtil.log("请检测是否正常调用onTouch");
        if ((antiCheatInfo.upX == 0) && (antiCheatInfo.upY == 0))
            LogUtil.log("请检测是否正常调用onTouch");
        int type = antiCheatInfo.touchType == 0 ? 9999 : antiCheatInfo.touchType;
        queryParams.append(String.format("&ml=%d&mc=%d&ma=%d,%d,%d,%d,%d,%d,%d,%d", antiCheatInfo.ml, antiCheatInfo.mc, antiCheatInfo.touchTime, type, antiCheatInfo.downX, antiCheatInfo.downY, antiCheatInfo.upX, antiCheatInfo.upY, DeviceUtil.getScreenWidth(context), DeviceUtil.getScreenHeight(context)));
        return queryParams.toString();
    }
}
