/*
 * Connects the self-rendering ad loaders to the AdAdapter slot methods. init must run first, since
 * it stores the context every load passes on and initialises the SDK with the application context.
 * Feed, banner, interstitial, screen and chapter slots request templates 103 and 203. Reward and
 * the two-argument splash request 101 and 201. The four-argument splash goes to
 * SogouSplashAdLoader.
 */
package app.ad.sogou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.feedads.api.AdClient;
import com.evveza.adreader.bean.ad.AdContent;

import app.reader.core.base.ad.partner.AdAdapter;

public class SogouAdProvider extends AdAdapter {

    /**
     * Null until init. The loaders only fetch when this is an Activity, so init needs an Activity
     * context for ads to load.
     */
    private Context context;

    public void init(Context context, String appId) {
        this.context = context;
        AdClient.init(context.getApplicationContext());
    }

    @Override
    public void loadFeedAd(AdContent adContent, ViewGroup container) {
            // Exceptions thrown synchronously by the loader, such as while building the client,
            // are only printed here and are not reported to the tracker.
            try {
                SogouAdLoader.load(context,container,adContent,103,203);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void loadBannerAd(AdContent adContent, ViewGroup container) {
        try {
            SogouAdLoader.load(context,container,adContent,103,203);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void loadInterstitialAd(AdContent adContent, ViewGroup container) {
        try {
            SogouAdLoader.load(context,container,adContent,103,203);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadRewardAd(AdContent adContent, ViewGroup container) {
        try {
            // With 101 as the first template, the load listener keeps the title and client name in
            // their usual places, because the swap applies only to 103.
            SogouAdLoader.load(context,container,adContent,101,201);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadScreenAd(AdContent adContent, ViewGroup container) {
        try {
            SogouAdLoader.load(context,container,adContent,103,203);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadSplashAd(AdContent adContent, ViewGroup container) {
        try {
            SogouAdLoader.load(context,container,adContent,101,201);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadSplashAd(AdContent adContent, ViewGroup container, View skipView, boolean isPreempt) {
        try {
            // The launch splash (with its skip view) uses the dedicated splash loader with templates
            // 118/218.
            SogouSplashAdLoader.loadSplash(context,container,adContent,isPreempt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadChapterAd(AdContent adContent, ViewGroup container) {
        try {
            SogouAdLoader.load(context,container,adContent,103,203);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAdDisplayed(AdContent adContent, ViewGroup container) {

    }
}
