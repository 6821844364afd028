/* Stand-in for the GDT ad SDK: loads no ad. */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/** Every load ends in onError (code 5004, no fill), posted on the main Looper; showAD shows nothing. */
public class RewardVideoAD {

    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new AdError(AdError.NO_AD, "no ad"));
                }
            }
        });
    }

    public void showAD() {
        // Nothing was loaded, so there is nothing to show.
    }
}
