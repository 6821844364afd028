/* Stand-in for the Pangle (CSJ) ad SDK: loads no ad. */
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** One loaded express ad. The stand-in never loads one, so nothing implements this. */
public interface TTNativeExpressAd {

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void render();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
