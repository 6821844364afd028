package app.ad.sogou;

import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGSplashAd;

import app.manager.AdEventTracker;

/**
 * Splash interaction events. Skip, next, tick and time-over are ignored.
 */
class SplashInteractionListener implements SGSplashAd.AdInteractionListener {

    final SplashAdLoadListener loadListener;

    SplashInteractionListener(SplashAdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdClick() {
        AdEventTracker.getInstance().reportAdClick(loadListener.content);
    }

    @Override
    public void onAdClickSkip() {

    }

    @Override
    public void onAdClickDownLoad() {
        // A download click counts as a regular click.
        AdEventTracker.getInstance().reportAdClick(loadListener.content);

    }

    @Override
    public void onAdClose() {
        AdEventTracker.getInstance().reportAdClose(loadListener.content);
    }

    @Override
    public void onAdError(SGAdError sgAdError) {
        // In preempt mode, errors are not reported, matching the load listener.
        if (!loadListener.preempt) {
            AdEventTracker.getInstance().reportLoadFailure(loadListener.content, 0, sgAdError.getErrorMessage());
        }
    }

    @Override
    public void onNext() {

    }

    @Override
    public void onAdShow() {
        // Show is reported against the container the splash was added to.
        AdEventTracker.getInstance().reportAdShow(loadListener.content, loadListener.group,null);
    }

    @Override
    public void onAdTimeOver() {

    }

    @Override
    public void onAdTick(int i) {

    }

}
