/*
 * Fetches a GDT splash ad without showing it, then shows it in the given container only if
 * AdEventTracker.tryAcquire succeeds for this content. The SplashAD sits in a static field so the
 * listener can reach it. Dismissal and no-fill clear the field, and each new call overwrites it.
 */
package app.ad.gdt.render;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.ReaderUtils;

import ad.view.manager.AdEventTracker;

public class SplashLoader {
    /**
     * Set on every call and cleared to null by onADDismissed or onNoAD.
     */
    private static SplashAD splashAd;

    static void loadSplash(Context context, ViewGroup container, TextView skipContainer, AdContent content, boolean blockShowError) {
        int loadTimeOut = content.getLoadTimeout();
        // A timeout of zero or less falls back to 3000 ms. For example, 0 or -1 becomes 3000,
        // while 5000 is used as given.
        if (loadTimeOut <= 0)
            loadTimeOut = 3000;
        ReaderUtils.logInfo("GDTSplash", "showSplash: timeout=" + loadTimeOut);
        // The context is cast to Activity, so it must be one.
        splashAd = new SplashAD((Activity) context, content.getPlaceId(), new SplashADListener() {
            @Override
            public void onADClicked() {
                AdEventTracker.getInstance().open(content);
            }

            @Override
            public void onADDismissed() {
                AdEventTracker.getInstance().notifyAd(content);
                splashAd = null;
            }

            @Override
            public void onADExposure() {
                AdEventTracker.getInstance().displayAd(content, null, null);
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onNoAD(AdError adError) {
                // blockShowError suppresses only the failure report. The field is cleared either
                // way.
                if (!blockShowError) {
                    AdEventTracker.getInstance().reportFailure(content, adError.getErrorCode(), adError.getErrorMsg());
                }
                splashAd = null;
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // If tryAcquire refuses this content, the loaded ad is left unshown and only a log
                // line records the lost preemption.
                if (!AdEventTracker.getInstance().tryAcquire(content)) {
                    ReaderUtils.logInfo("GDTSplash", "onAdLoaded fail to preempt:" + content.getCp());
                    return;
                }
                ReaderUtils.logInfo("GDTSplash", "onAdLoaded success to preempt:" + content.getCp());
                AdEventTracker.getInstance().showAd(content, null, null);
                // The field may already be null after onADDismissed or onNoAD, and in that case
                // nothing is shown.
                if (splashAd != null) {
                    splashAd.showAd(container);
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {

            }
        }, loadTimeOut);
        // fetchAdOnly loads without showing, so display waits for onADLoaded and the tracker's
        // decision.
        splashAd.fetchAdOnly();
    }
}
