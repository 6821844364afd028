/* Stand-in for the Kuaishou ad SDK: loads no ad. */
package com.kwad.sdk.export.i;

import android.content.Context;
import android.view.View;

/** One loaded feed ad. The stand-in never loads one, so nothing implements this. */
public interface KsFeedAd {

    View getFeedView(Context context);

    void setAdInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }
}
