/* Stand-in for the Pangle (CSJ) ad SDK: loads no ad. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Its TTAdNative answers every load with onError (code 20001, no fill), posted on the main Looper. */
public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadNativeExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(20001, "no ad");
                        }
                    }
                });
            }
        };
    }
}
