/*
 * Base NativeMediaAdData with no video behavior: its binding and playback methods do nothing, and
 * its queries report a non-video ad with no bound media view, zero position and zero duration.
 * Subclasses override only the calls their ad source supports.
 */
package com.ellaza.ads.c;

import android.view.View;

import com.ellaza.ads.base.support.AdapterBase;
import com.ellaza.ads.c.media.MediaADView;
import com.ellaza.ads.c.media.NativeADMediaListener;

public class NativeMediaAdDataAdapter extends AdapterBase implements NativeMediaAdData {

    @Override
    public void bindMediaView(MediaADView container, VideoConfig videoOption, NativeADMediaListener listener) {

    }

    @Override
    public void bindMediaView(MediaADView container, NativeADMediaListener listener) {

    }

    @Override
    public int getVideoCurrentPosition() {
        // Both this and getVideoDuration return 0, so anything that divides position by duration
        // must handle a zero duration.
        return 0;
    }

    @Override
    public int getVideoDuration() {
        return 0;
    }

    @Override
    public boolean isBindedMediaView() {
        return false;
    }

    @Override
    public boolean isVideoAd() {
        // Returning false here lets callers treat ads built on this base as image ads unless a
        // subclass overrides it.
        return false;
    }

    @Override
    public boolean isVideoAdExposured() {
        return false;
    }

    @Override
    public void onVideoAdExposured(View placeHolderView) {

    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void setVideoMute(boolean mute) {

    }

    @Override
    public void startVideo() {

    }

    @Override
    public void stopVideo() {

    }
}
