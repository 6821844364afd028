/*
 * Receives the result of a self-rendering fetch. It turns the first ad's title, client name and
 * first image into views through AdEventTracker.createViews. It then registers those views with
 * the SDK so that clicks and shows reach SelfRenderingInteractionListener. An SDK error, a missing
 * ad, an empty image list and missing views are each reported as a failure with code 0.
 */
package app.ad.sogou;

import android.view.View;
import android.view.ViewGroup;

import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAdNative;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingContainer;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingData;
import com.evveza.adreader.bean.ad.AdContent;

import ad.view.manager.AdEventTracker;

import java.util.Arrays;
import java.util.List;

final class SelfRenderingLoadListener implements SGAdNative.SGSelfRenderingADListener {

    /**
     * The first template passed by SogouAdLoader, which decides whether the title and client name
     * swap.
     */
    final int templateId;
    final AdContent content;
    final ViewGroup group;

    SelfRenderingLoadListener(int type,AdContent content,ViewGroup group) {
        this.templateId = type;
        this.content = content;
        this.group = group;
    }

    @Override
    public void onError(SGAdError sgAdError) {
        // The SDK error is not inspected, and every load error is reported as noad.
        AdEventTracker.getInstance().reportFailure(content, 0, "noad");
    }

    @Override
    public void onSGSelfRenderingLoad(List<SGSelfRenderingData> list) {
        if (list.size() >= 1) {
            SGSelfRenderingData sgAdData = list.get(0);

            String title = sgAdData.getTitle();
            String desc = sgAdData.getClient();
            // Template 103 shows the client name in the title slot
            if (templateId == 103) {
                title = sgAdData.getClient();
                desc = sgAdData.getTitle();
            }

            // An empty image list is reported as a failure.
            String[] imgList = sgAdData.getImgList();
            if (imgList.length == 0) {
                AdEventTracker.getInstance().reportFailure(content, 0, "noad");
                return;
            }
            String imgUrl = imgList[0];
            String iconUrl = "";
            View[] views = AdEventTracker.getInstance().
                    createViews(content, group, title, desc, iconUrl, imgUrl);

            if (views != null && views.length > 0) {
                // The first view is cast to the SDK container, so createViews must put an
                // SGSelfRenderingContainer first. The whole array, container included, is
                // registered as the interactive views.
                sgAdData.registerViewForInteraction((SGSelfRenderingContainer) views[0],
                        Arrays.asList(views),
                        null,
                        new SelfRenderingInteractionListener(this));
            } else {
                AdEventTracker.getInstance().reportFailure(content, 0, "views is null or views length is zero");
            }
        } else {
            AdEventTracker.getInstance().reportFailure(content, 0, "noad");
        }


    }
}
