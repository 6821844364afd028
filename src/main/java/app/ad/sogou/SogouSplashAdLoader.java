/*
 * Fetches one splash ad for the content's app key and place id with templates 118 and 218. The
 * result goes to SplashAdLoadListener together with the container and the preempt flag.
 */
package app.ad.sogou;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.evrovan.feedads.api.AdClient;
import com.evveza.adreader.bean.ad.AdContent;

public class SogouSplashAdLoader {

    public static void loadSplash(Context context, ViewGroup group, AdContent content, boolean isPreempt) {
        AdClient adClient = AdClient.newClient(context)
                .pid(content.getAppKey())
                .mid(content.getPlaceId())
                .addAdTemplate(118)
                .addAdTemplate(218)
                .create();
        try {
            int timeout = content.getLoadTimeout();
            // A timeout of zero or below falls back to 3000, while a value such as 5000 is passed
            // as it is.
            if (timeout <= 0){
                timeout = 3000;
            }
            if (context instanceof Activity) {
                // Unlike SogouAdLoader, the fetch runs on the calling thread, and a thrown
                // exception is only printed, with no failure report.
                adClient.with(((Activity) context))
                        .fetchSGSplashAd(new SplashAdLoadListener(content, group, isPreempt), timeout);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
