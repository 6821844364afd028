/*
 * Wraps an existing NativeADData and forwards its overridden calls to it, letting subclasses
 * substitute the listeners used when ad views are bound. Each bindView and bindMediaView overload
 * first passes the target view, the caller's listener and the wrapped data to an abstract hook. It
 * then calls the wrapped data with whatever listener the hook returned. Getters, video controls
 * and lifecycle calls pass straight through, so binding, exposure and recycled state live only in
 * the wrapped object.
 */
package com.ellaza.ads.c;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ellaza.ads.c.media.MediaADView;
import com.ellaza.ads.c.media.NativeADMediaListener;
import com.ellaza.ads.v.core.common.NativeADDataBase;

import java.util.List;

public abstract class NativeAdDataInterceptor extends NativeADDataBase {

    /**
     * Set once in the constructor; every method dereferences it without a check, so a null passed
     * in fails on the first call.
     */
    private NativeADData nativeAdData;

    public NativeAdDataInterceptor(NativeADData originForward) {
        this.nativeAdData = originForward;
    }

    @Override
    public void attach(Activity activity) {
        nativeAdData.attach(activity);
    }

    @Override
    public void bindMediaView(MediaADView container, VideoConfig videoConfig, NativeADMediaListener listener) {
        // The hook runs before delegation, so the listener it returns, not the caller's, receives
        // media callbacks. videoConfig goes to the wrapped data unchanged and is not given to the
        // hook.
        NativeADMediaListener listener2 = onHandleBindMediaViewBefore(container, listener, nativeAdData);
        nativeAdData.bindMediaView(container, videoConfig, listener2);
    }

    @Override
    public void bindMediaView(MediaADView container, NativeADMediaListener listener) {
        // This overload uses the same hook as the one with VideoConfig, so a subclass sees both
        // paths alike.
        NativeADMediaListener listener2 = onHandleBindMediaViewBefore(container, listener, nativeAdData);
        nativeAdData.bindMediaView(container, listener2);
    }

    @Override
    public View bindView(View container, ViewGroup.LayoutParams adContainerLayoutParams, FrameLayout.LayoutParams rootPlaceHolderLayoutParams,
                         List<View> clickableViews, NativeADListener listener) {
        // The hook receives the container but not the layout params or clickable views. The View
        // built by the wrapped data is returned as is.
        NativeADListener listener2 = onHandleBindViewBefore(container, listener, nativeAdData);
        return nativeAdData.bindView(container, adContainerLayoutParams, rootPlaceHolderLayoutParams, clickableViews, listener2);
    }

    @Override
    public View bindView(View container, ViewGroup.LayoutParams adContainerLayoutParams, FrameLayout.LayoutParams rootPlaceHolderLayoutParams,
                         List<View> clickableViews, View closeView, NativeADListener listener) {
        // closeView is forwarded unchanged and is not given to the hook.
        NativeADListener listener2 = onHandleBindViewBefore(container, listener, nativeAdData);
        return nativeAdData.bindView(container, adContainerLayoutParams, rootPlaceHolderLayoutParams, clickableViews, closeView, listener2);

    }

    @Override
    public String getDesc() {
        return nativeAdData.getDesc();
    }

    @Override
    public String getIconUrl() {
        return nativeAdData.getIconUrl();
    }

    @Override
    public List<String> getImageList() {
        return nativeAdData.getImageList();
    }

    @Override
    public String getImageUrl() {
        return nativeAdData.getImageUrl();
    }

    @Override
    public <T> T getTag() {
        return nativeAdData.getTag();
    }

    @Override
    public String getTitle() {
        return nativeAdData.getTitle();
    }

    @Override
    public int getVideoCurrentPosition() {
        return nativeAdData.getVideoCurrentPosition();
    }

    @Override
    public int getVideoDuration() {
        return nativeAdData.getVideoDuration();
    }

    @Override
    public boolean isAppAd() {
        return nativeAdData.isAppAd();
    }

    @Override
    public boolean isBindedMediaView() {
        return nativeAdData.isBindedMediaView();
    }

    @Override
    public boolean isRecycled() {
        return nativeAdData.isRecycled();
    }

    @Override
    public boolean isVideoAd() {
        return nativeAdData.isVideoAd();
    }

    @Override
    public boolean isVideoAdExposured() {
        return nativeAdData.isVideoAdExposured();
    }

    @Override
    public void onVideoAdExposured(View adContainer) {
        nativeAdData.onVideoAdExposured(adContainer);
    }

    @Override
    public void pauseVideo() {
        nativeAdData.pauseVideo();
    }

    @Override
    public boolean release() {
        // The result comes from the wrapped data; the wrapper keeps no state of its own to
        // release.
        return nativeAdData.release();
    }

    @Override
    public void resume() {
        nativeAdData.resume();
    }

    @Override
    public void resumeVideo() {
        nativeAdData.resumeVideo();
    }

    @Override
    public void setVideoMute(boolean mute) {
        nativeAdData.setVideoMute(mute);
    }

    @Override
    public void startVideo() {
        nativeAdData.startVideo();
    }

    @Override
    public void stopVideo() {
        nativeAdData.stopVideo();
    }

    /**
     * Returns the listener to hand to the wrapped bindMediaView; it may return the given listener
     * or one that wraps it to observe callbacks. It is called once per bindMediaView call, before
     * delegation.
     */
    protected abstract NativeADMediaListener onHandleBindMediaViewBefore(MediaADView mediaADView, NativeADMediaListener listener, NativeADData nativeAdData);

    /**
     * Returns the listener to hand to the wrapped bindView, called once per bindView call before
     * delegation. The wrapped data is passed in so the hook can read ad fields such as the title
     * when building its listener.
     */
    protected abstract NativeADListener onHandleBindViewBefore(View container, NativeADListener listener, NativeADData nativeAdData);
}
