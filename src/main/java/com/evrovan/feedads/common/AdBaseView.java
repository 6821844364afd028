/*
 * Base frame for ad views. setAdData stores the ad list and has the subclass build and render its
 * views; on any failure it hides the view and reports a draw error. Once attached, the view
 * watches global layout and scroll changes, and together with window focus and window-visibility
 * callbacks it decides when the ad is unobscured. At that point it fires each ad's impression URL
 * and onAdShow, at most once per second, using a marker message on the handler. Clicks and
 * downloads act on the ad at adIndex: they notify the listener, fire its click URL, and build a
 * link that carries touch and screen parameters, which is then opened in-app, opened externally or
 * used to start a download.
 */
package com.evrovan.feedads.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evrovan.feedads.ChainSetter;
import com.evrovan.feedads.adpage.WebViewActivity;
import com.evrovan.feedads.api.AdClient;
import com.evrovan.feedads.api.listener.AdActionListener;
import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGSplashAd;
import com.evrovan.feedads.anticheat.AntiCheatInfo;
import com.evrovan.feedads.error.AdError;
import com.evrovan.feedads.download.ApkDownloader;
import com.evrovan.feedads.data.entity.response.AdInfo;
import com.evrovan.feedads.data.entity.response.AdInfoList;
import com.evrovan.feedads.data.loader.HostSwitch;
import com.evrovan.feedads.data.loader.NetRequests;
import com.evrovan.feedads.utils.DeviceUtil;
import com.evrovan.feedads.utils.LogUtil;

public abstract class AdBaseView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {

    public enum ViewState {
        INIT,
        ATTACHED,
        DETACHED
    }

    protected Context context;
    /**
     * Position in adInfoList used by click and download handling; clickItem and downloadItem set
     * it, and it stays 0 unless one of them is called.
     */
    protected int adIndex = 0;
    protected AdActionListener interactionListener;
    protected AdInfoList adInfoList;
    protected boolean isCancelable = true;
    /**
     * Filled in setAdData with this instance's toString() result, so it identifies this particular
     * view.
     */
    protected String adTag;
    /**
     * Tracks attachment; onWindowFocusChanged reports an impression only while this is ATTACHED.
     */
    private ViewState state = ViewState.INIT;
    /**
     * Last value passed to onWindowVisibilityChanged; the layout, scroll and focus checks report
     * only while it is VISIBLE.
     */
    private int windowVisibility = View.VISIBLE;
    /**
     * Holds the previous isViewObscured result, where true means the view was obscured then, so
     * later layouts and scrolls report only on a change from obscured to unobscured.
     */
    private boolean wasVisible = false;
    /**
     * Set by the first unobscured global layout, which reports without looking at the previous
     * state.
     */
    private boolean hasShown = false;
    /**
     * The what code of the marker message posted after each impression; while one is queued,
     * further impressions are dropped.
     */
    private int impressionMessageWhat = 1;
    /**
     * The handler does no work on its messages; their presence in the queue is what limits
     * impressions to one per second. Built with the no-argument constructor, it uses the Looper of
     * the thread that creates the view.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public AdBaseView(Context context) {
        super(context);
        this.context = context;
    }


    public AdBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * 获取上报参数
     */
    private String getAnticheatParam() {
        // Builds the query suffix appended to click links from the shared AntiCheatInfo: ml, mc,
        // then ma with elapsed time, click time, down x/y, up x/y and screen width/height. Zero
        // coordinates are only logged. Example: ml 1, mc 2, elapsed 350, click time 0, down
        // (10,20), up (12,22) on a 1080x1920 screen gives
        // &ml=1&mc=2&ma=350,9999,10,20,12,22,1080,1920.
        StringBuffer method = new StringBuffer();
        AntiCheatInfo antiCheatInfo = AdClient.getAdListener().antiCheatInfo;
        if (antiCheatInfo.downX == 0 &&
                antiCheatInfo.downY == 0) {
            LogUtil.log("请检测是否正常调用onTouch");
        }
        if (antiCheatInfo.upX == 0 &&
                antiCheatInfo.upY == 0) {
            LogUtil.log("请检测是否正常调用onTouch");
        }
        // 为0时默认为9999
        int cacb = antiCheatInfo.clickTime;
        if (cacb == 0) cacb = 9999;
        method.append(String.format("&ml=%d&mc=%d&ma=%d,%d,%d,%d,%d,%d,%d,%d",
                antiCheatInfo.mlValue,
                antiCheatInfo.mcValue,
                antiCheatInfo.elapsedTime,
                cacb,
                antiCheatInfo.downX,
                antiCheatInfo.downY,
                antiCheatInfo.upX,
                antiCheatInfo.upY,
                DeviceUtil.getScreenWidth(getContext()),
                DeviceUtil.getScreenHeight(getContext())));
        return method.toString();
    }

    /**
     * 上报展现数据
     */
    private void sendImpFeedback() {

        // Fires the impression URL of every ad in the list, skipping null entries and empty URLs;
        // a null list sends nothing.
        if (adInfoList != null) {
            for (AdInfo ad : adInfoList.getAdInfos()) {
                if (ad != null && !TextUtils.isEmpty(ad.getIurl())) {
                    LogUtil.log("send imp feedback.");
                    NetRequests.requestNoCallback(ad.getIurl());
                }
            }

        }
    }

    /**
     * 上报正常的点击
     */
    private void sendClickFeedback() {
        // Fires the click URL of the ad at adIndex only; a null list or an out-of-range index
        // throws here, and the try blocks in the callers catch it.
        if (!TextUtils.isEmpty(adInfoList.getAdInfos().get(adIndex).getCurl())) {
            LogUtil.log("send click feedback.");
            NetRequests.requestNoCallback(adInfoList.getAdInfos().get(adIndex).getCurl());
        }
    }

    /**
     * Lets a multi-ad layout choose which ad is clicked; if the index is outside adInfos,
     * onAdClick still fires and then handleClick's catch logs the failure.
     */
    public void clickItem(int index) {
        adIndex = index;
        handleClick();
    }

    public void downloadItem(int index){
        // Same index rule as clickItem, applied to the download path.
        adIndex = index;
        handleDownload();
    }

    protected abstract void initView(Context context);

    /**
     * 广告结束销毁
     */
    protected void dismiss() {
        // Hides the view first, then tells the listener the ad closed, then lets the subclass
        // finish.
        setVisibility(GONE);
        if (interactionListener != null)
            interactionListener.onAdClose();
        onFinish();
    }

    /**
     * 广告结束销毁
     */
    public abstract void onFinish();


    @ChainSetter
    public AdBaseView cancelable(boolean isCancelable) {
        // Returns this so the call can be chained.
        this.isCancelable = isCancelable;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event for this view and its children goes to AdClient.onTouch before normal
        // dispatch; the dispatch result is returned unchanged.
        AdClient.onTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void handleDownload() {
        // Order: notify onAdClickDownLoad, fire the click URL, build the parameterised link, and,
        // only when the ad has a download URL, fire that link and open the download. Any
        // exception, such as a bad index, is logged and reported rather than thrown.
        try {
            if (this.interactionListener != null) {
                this.interactionListener.onAdClickDownLoad();
            }
            String host = adInfoList.getAdInfos().get(adIndex).getLink();
            sendClickFeedback();
            // An empty link falls back to one of two fixed hosts chosen by HostSwitch: state 0
            // selects the first, any other value selects the second.
            if (TextUtils.isEmpty(host)) {
                if (HostSwitch.getInstance().getState() == 0) {
                    host = "portal-a.example";
                } else {
                    host = "portal-b.example";
                }
            }
            // The suffix already starts with '&', so it is joined directly to the host with no
            // separator.
            String url = String.format("%s%s", host, getAnticheatParam());
            // With no download URL the method stops after the click feedback, and nothing is
            // opened.
            if (!TextUtils.isEmpty(adInfoList.getAdInfos().get(adIndex).getDurl())){
                if(!TextUtils.isEmpty(url)) {
                    NetRequests.requestNoCallback(url);
                }
                // Opens the ad's download URL and passes the ad's isShowNotifyDownLoadStatus flag
                // from its style config.
                ApkDownloader.openWebPage(this.getContext(), "", adInfoList.getAdInfos().get(adIndex).getDurl(), adInfoList.getAdInfos().get(adIndex).getStyle_config().isShowNotifyDownLoadStatus(), null);
            }
        } catch (Exception e){
            LogUtil.logException(e);
            LogUtil.reportException(e);
        }
    }

    public void handleClick() {
        // Starts the same way as handleDownload: listener first, then the click URL, then the link
        // with touch parameters. Failures are logged and reported, not thrown.
        try {
            if (this.interactionListener != null) {
                this.interactionListener.onAdClick();
            }
            String host = adInfoList.getAdInfos().get(adIndex).getLink();
            sendClickFeedback();
            if (TextUtils.isEmpty(host)) {
                if (HostSwitch.getInstance().getState() == 0) {
                    host = "portal-a.example";
                } else {
                    host = "portal-b.example";
                }
            }
            String url = String.format("%s%s", host, getAnticheatParam());

            // An open_outside_web value of 0 opens the link in WebViewActivity with the url and
            // adid extras; any other value hands the link to the system as an ACTION_VIEW intent.
            if (adInfoList.getAdInfos().get(adIndex).getStyle_config().getOpen_outside_web() == 0) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("adid", adInfoList.getAdInfos().get(adIndex).getAdid());
                getContext().startActivity(intent);
            } else {
                if (interactionListener != null) {
                    // A splash listener also gets onNext before the external view is started.
                    if (interactionListener instanceof SGSplashAd.AdInteractionListener) {
                        ((SGSplashAd.AdInteractionListener) interactionListener).onNext();
                    }
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
            }

        } catch (Exception e){
            LogUtil.logException(e);
            LogUtil.reportException(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for layout and scroll callbacks so visibility is rechecked as the page moves;
        // onDetachedFromWindow removes both registrations.
        state = ViewState.ATTACHED;
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        state = ViewState.DETACHED;
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Holds the isViewObscured result, so true means the view is hidden or covered; an
        // impression fires only when it is false.
        boolean isViewVisible = isViewObscured(this);
        // The first unobscured layout reports at once, skipping the window-visibility and
        // previous-state checks, and returns before wasVisible is updated.
        if (!hasShown && !isViewVisible) {
            hasShown = true;
            reportImpression();
            return;
        }
        // Later layouts report only on a change from obscured to unobscured while the window is
        // shown; the one-second marker in reportImpression drops repeats.
        if (!isViewVisible && wasVisible
                && windowVisibility == VISIBLE) {
            reportImpression();
        }
        wasVisible = isViewVisible;
    }

    @Override
    public void onScrollChanged() {
        // Scrolling applies the same transition rule as later layouts and never sets hasShown.
        boolean isViewVisible = isViewObscured(this);
        if (!isViewVisible && wasVisible
                && windowVisibility == VISIBLE) {
            reportImpression();
        }
        wasVisible = isViewVisible;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        boolean isViewVisible = isViewObscured(this);
        // Regaining focus reports whenever the view is unobscured, without checking the previous
        // state, so returning to the screen counts again.
        if (!isViewVisible && hasWindowFocus
                && windowVisibility == VISIBLE
                && state == ViewState.ATTACHED) {
            reportImpression();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only recorded here; the layout, scroll and focus callbacks read it.
        windowVisibility = visibility;
    }

    public void setAdData(AdInfoList adInfoList) {
        try {
            // The list is stored before initView and renderAd run, and the background color is
            // applied last.
            this.adInfoList = adInfoList;
            initView(context);
            adTag = this.toString();
            renderAd();
            // Only a single-ad list gets its style background color, and a value of -1 keeps the
            // current background.
            if (adInfoList.getAdInfos().size() == 1 && adInfoList.getAdInfos().get(0).getStyle_config().getBg_color() != -1) {
                setBackgroundColor(adInfoList.getAdInfos().get(0).getStyle_config().getBg_color());
            }
        } catch (Exception e) {
            // Any exception during setup, including a null list, goes through showError, which
            // hides the view, sends ADDRAWERROR to the listener and calls onFinish.
            LogUtil.logException(e);
            LogUtil.reportException(e);
            showError(new SGAdError(AdError.ADDRAWERROR.code, AdError.ADDRAWERROR.message));
        }
    }

    public void setSgAdBaseInteractionListener(AdActionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * 广告展示错误应该做的一系列操作：关闭事件，取消未完成的操作等
     *
     * @param adError 错误
     */
    protected void showError(SGAdError adError) {
        setVisibility(GONE);
        if (interactionListener != null) {
            interactionListener.onAdError(adError);
        }
        onFinish();
    }

    private void reportImpression() {
        // While a marker from the last impression is still queued, the call returns without
        // reporting. Example: impressions at 0 ms and 400 ms send once; one at 1200 ms sends again
        // because the marker was delivered at 1000 ms.
        if (!handler.hasMessages(impressionMessageWhat)) {
            sendImpFeedback();
            if (interactionListener != null) {
                interactionListener.onAdShow();
            }
            handler.sendEmptyMessageDelayed(impressionMessageWhat, 1000);
        }
    }

    public boolean isViewObscured(View view) {
        // Returns true when the view cannot be seen in full: it is not VISIBLE, its on-screen rect
        // is smaller than its measured size, an ancestor is not VISIBLE, or a later sibling at
        // some level covers it.
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        Rect currentViewRect = new Rect();
        boolean isVisible = view.getGlobalVisibleRect(currentViewRect);
        // Example: a view measured 300 px tall with only 180 px on screen gets a rect 180 high, so
        // it counts as obscured.
        boolean isHeightVisible = currentViewRect.bottom - currentViewRect.top >= view.getMeasuredHeight();
        boolean isWidthVisible = currentViewRect.right - currentViewRect.left >= view.getMeasuredWidth();
        boolean isTotalViewVisible = isVisible && isHeightVisible && isWidthVisible;
        if (!isTotalViewVisible) {
            return true;
        }

        View currentView = view;
        // Walks upward while the parent is a ViewGroup, which ends at the root.
        while (currentView.getParent() instanceof ViewGroup) {
            ViewGroup currentParent = (ViewGroup) currentView.getParent();
            if (currentParent.getVisibility() != View.VISIBLE) {
                return true;
            }
            // Only children after currentView are checked, since a ViewGroup draws later children
            // over earlier ones by default.
            int start = indexOfChild(currentView, currentParent) + 1;
            for (int i = start; i < currentParent.getChildCount(); i++) {
                Rect viewRect = new Rect();
                view.getGlobalVisibleRect(viewRect);
                View otherView = currentParent.getChildAt(i);
                // A ColorDrawable background with alpha below 0xFF is treated as see-through and
                // skipped; any other background, or no background, is treated as opaque.
                if (otherView.getBackground() != null &&
                        otherView.getBackground() instanceof ColorDrawable &&
                        ((ColorDrawable) otherView.getBackground()).getAlpha() != 0xFF) {
                    continue; // view is transparent
                }
                if (otherView.getVisibility() != View.VISIBLE) {
                    continue; // view is invisible
                }
                Rect otherViewRect = new Rect();
                otherView.getGlobalVisibleRect(otherViewRect);
                // Only full containment of the ad's rect counts as covering; a partial overlap
                // does not.
                if (otherViewRect.left <= viewRect.left &&
                        otherViewRect.right >= viewRect.right &&
                        otherViewRect.top <= viewRect.top &&
                        otherViewRect.bottom >= viewRect.bottom) {
                    return true;
                }
            }
            currentView = currentParent;
        }
        return false;
    }

    /**
     * Returns the position of view among parent's children, or getChildCount() when the view is
     * absent, which makes the sibling loop above run zero times.
     */
    private int indexOfChild(View view, ViewGroup parent) {
        int i;
        for (i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) == view) {
                break;
            }
        }
        return i;
    }

    /**
     * 渲染最终广告到界面上
     */
    protected abstract void renderAd();

}
