/* Stand-in for the GDT ad SDK: loads no ad. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/** Every fetch ends in onNoAD (code 5004, no fill), posted on the main Looper; showAd shows nothing. */
public class SplashAD {

    private final SplashADListener listener;

    /**
     * activity, posId and fetchDelay go unused; the GDT SDK fetches the splash with them.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
                }
            }
        });
    }

    public void showAd(ViewGroup container) {
        // Nothing was fetched, so there is nothing to show.
    }
}
