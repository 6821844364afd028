/*
 * Builds an ad client for the content's app key and place id with two templates. It fetches one
 * self-rendered ad on the UI thread and hands the result to a SelfRenderingLoadListener keyed by
 * the first template.
 */
package app.ad.sogou;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.evrovan.feedads.api.AdClient;
import com.evveza.adreader.bean.ad.AdContent;

import ad.view.manager.AdEventTracker;

public class SogouAdLoader {

    public static void load(Context context, ViewGroup group, AdContent content, int type0,int type1) {
        AdClient adClient = AdClient.newClient(context)
                .pid(content.getAppKey())
                .mid(content.getPlaceId())
                .addAdTemplate(type0)
                .addAdTemplate(type1)
                .create();
        try {
            // Without an Activity context nothing is fetched and nothing is reported.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(() -> adClient.with(((Activity) context))
                        .fetchSGSelfRenderingAd(new SelfRenderingLoadListener(type0,content,group), 1));
            }
        } catch (Exception e) {
            // This catch only sees exceptions thrown while posting, because the fetch itself runs
            // later on the UI thread, outside this try.
            e.printStackTrace();
            AdEventTracker.getInstance().reportFailure(content, 0, "noad");
        }
    }
}
