/* Stand-in for the GDT ad SDK: loads no ad. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/** Every load ends in onNoAD (code 5004, no fill), posted on the main Looper. */
public class NativeUnifiedAD {

    private final NativeADUnifiedListener listener;

    /**
     * context, posId, these setters and loadData's count go unused; the GDT SDK loads ads with
     * them.
     */
    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void loadData(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
                }
            }
        });
    }
}
