/*
 * Forwards user and display events of one self-rendered ad to AdEventTracker, reading the content
 * and container from the SelfRenderingLoadListener that created it.
 */
package app.ad.sogou;

import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGSelfRenderingData;

import ad.view.manager.AdEventTracker;

class SelfRenderingInteractionListener implements SGSelfRenderingData.AdInteractionListener {

    final SelfRenderingLoadListener loadListener;

    SelfRenderingInteractionListener(SelfRenderingLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdClick() {
        // Plain clicks and download clicks are both reported as open.
        AdEventTracker.getInstance().open(loadListener.content);
    }

    @Override
    public void onAdClickDownLoad() {
        AdEventTracker.getInstance().open(loadListener.content);
    }

    @Override
    public void onAdClose() {
        AdEventTracker.getInstance().notifyAd(loadListener.content);
    }

    @Override
    public void onAdError(SGAdError sgAdError) {
        // The SDK error code is not passed on; the failure is reported with code 0 and the SDK
        // message.
        AdEventTracker.getInstance().reportFailure(loadListener.content, 0, sgAdError.getErrorMessage());
    }

    @Override
    public void onAdShow() {
        // No view is passed, only the container given to the loader.
        AdEventTracker.getInstance().displayAd(loadListener.content, loadListener.group,null);
    }
}
