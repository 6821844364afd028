/*
 * Handles the result of a splash fetch by building the splash view with a
 * SplashInteractionListener attached. The view is added to the container only if AdEventTracker
 * grants this content the slot through tryAcquire. When preempt is set, load errors are not
 * reported.
 */
package app.ad.sogou;

import android.view.View;
import android.view.ViewGroup;

import com.evrovan.feedads.api.opensdk.SGAdError;
import com.evrovan.feedads.api.opensdk.SGAdNative;
import com.evrovan.feedads.api.opensdk.SGSplashAd;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.ReaderUtils;

import ad.view.manager.AdEventTracker;

final class SplashAdLoadListener implements SGAdNative.SGSplashAdListener {

    final AdContent content;
    final ViewGroup group;
    final boolean preempt;

    SplashAdLoadListener(AdContent content, ViewGroup group, boolean preempt) {
        this.content = content;
        this.group = group;
        this.preempt = preempt;
    }

    @Override
    public void onError(SGAdError sgAdError) {
        if (!preempt) {
            AdEventTracker.getInstance().reportFailure(content, 0, sgAdError.getErrorMessage());
        }
    }

    @Override
    public void onSGSplashLoad(SGSplashAd sgSplashAd) {
        View splashView = sgSplashAd.setCanSkip(true).setCanSkip(true)
                .getSGSplashView(new SplashInteractionListener(this));
        // A null view ends the load without any report.
        if (splashView != null){
            // When tryAcquire returns false, the view is never added and showAd is not called; the
            // attempt is only logged.
            boolean isSuccess = AdEventTracker.getInstance().tryAcquire(content);
            if (isSuccess) {
                ReaderUtils.logInfo("SOGOSplash","onAdLoaded success to preempt:" + content.getCp());
                group.addView(splashView);
                AdEventTracker.getInstance().showAd(content,null,null);
            } else {
                ReaderUtils.logInfo("SOGOSplash", "onSGSplashLoad fail to preempt:" + content.getCp());
            }

        }
    }
}
