/* Stand-in for the Kuaishou ad SDK: loads no ad. */
package com.kwad.sdk.export.i;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.export.config.KSAdVideoPlayConfig;
import com.kwad.sdk.nativead.KsImage;

import java.util.List;

/** One loaded native ad. The stand-in never loads one, so nothing implements this. */
public interface KsNativeAd {

    int getMaterialType();

    String getAppName();

    String getAdDescription();

    String getActionDescription();

    List<KsImage> getImageList();

    View getVideoView(Context context, KSAdVideoPlayConfig config);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }
}
