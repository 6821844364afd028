/* Stand-in for the GDT ad SDK: loads no ad, unless a test says otherwise. */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/**
 * Every load ends in onError (code 5004, no fill), posted on the main Looper; showAD shows
 * nothing. A test may call setFillForTest(true): loads then end in onADLoad and showAD "plays"
 * (onADShow, onADExpose), and the video ends only when the test calls completeForTest() (onReward,
 * onVideoComplete, onADClose) or closeForTest() (onADClose without a reward).
 */
public class RewardVideoAD {

    /**
     * Static test state shared by every instance; the GDT SDK has no such hooks and fills from its
     * server.
     */
    private static boolean fill;
    private static RewardVideoAD playing;

    private final RewardVideoADListener listener;
    private boolean loaded;

    /**
     * Context and posId are ignored here, while the GDT SDK uses them to request that slot's ad.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    /** Test hook: whether loads fill. */
    public static void setFillForTest(boolean value) {
        fill = value;
        if (!value) {
            playing = null;
        }
    }

    /** Test hook: the playing video reaches its end and earns the reward; false when none plays. */
    public static boolean completeForTest() {
        RewardVideoAD ad = playing;
        if (ad == null) {
            return false;
        }
        playing = null;
        ad.listener.onReward();
        ad.listener.onVideoComplete();
        ad.listener.onADClose();
        return true;
    }

    /** Test hook: the user closes the playing video before its end; false when none plays. */
    public static boolean closeForTest() {
        RewardVideoAD ad = playing;
        if (ad == null) {
            return false;
        }
        playing = null;
        ad.listener.onADClose();
        return true;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fill) {
                    loaded = true;
                    listener.onADLoad();
                    listener.onVideoCached();
                } else {
                    listener.onError(new AdError(AdError.NO_AD, "no ad"));
                }
            }
        });
    }

    public void showAD() {
        if (!loaded || listener == null) {
            // Nothing was loaded, so there is nothing to show.
            return;
        }
        loaded = false;
        playing = this;
        listener.onADShow();
        listener.onADExpose();
    }
}
