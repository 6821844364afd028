/*
 * Forwards splash clicks, close, show and errors to AdEventTracker, using the content, container
 * and preempt flag of the SplashAdLoadListener that created it.
 */
package app.ad.sogou;

import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGSplashAd;

import ad.view.manager.AdEventTracker;

class SplashInteractionListener implements SGSplashAd.AdInteractionListener {

    final SplashAdLoadListener loadListener;

    SplashInteractionListener(SplashAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdClick() {
        // Plain clicks and download clicks are both reported as open.
        AdEventTracker.getInstance().open(loadListener.content);
    }

    @Override
    public void onAdClickSkip() {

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
        // Errors are not reported for preempting loads, the same rule SplashAdLoadListener.onError
        // follows.
        if (!loadListener.preempt) {
            AdEventTracker.getInstance().reportFailure(loadListener.content, 0, sgAdError.getErrorMessage());
        }
    }

    @Override
    public void onNext() {

    }

    @Override
    public void onAdShow() {
        AdEventTracker.getInstance().displayAd(loadListener.content, loadListener.group,null);
    }

    @Override
    public void onAdTimeOver() {

    }

    @Override
    public void onAdTick(int i) {

    }

}
