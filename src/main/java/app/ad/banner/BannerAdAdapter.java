/*
 * Routes each AdAdapter slot to one of two banner fetchers that request ad data from the same
 * server endpoint. Shelf and banner slots go to BannerAdHandler, while page, chapter, screen and
 * interstitial slots go to BannerAdLoader. setContext must be called before any load, because
 * every route passes the stored context on.
 */
package app.ad.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;

import app.reader.core.base.ad.partner.AdAdapter;

public class BannerAdAdapter extends AdAdapter {

    /**
     * Null until setContext runs; both fetchers use it to build the request URL and later cast it
     * to an Activity.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }


    @Override
    public void loadPageAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        BannerAdLoader.loadBanner(context, adContent, appChannelAdContainer);
    }

    @Override
    public void loadShelfAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        BannerAdHandler.loadBanner(context, adContent, appChannelAdContainer);
    }


    /**
     * Splash slots load nothing here.
     */
    @Override
    public void loadSplashAd(AdContent adContent, ViewGroup appChannelAdContainer) {

    }


    @Override
    public void loadBannerAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        BannerAdHandler.loadBanner(context, adContent, appChannelAdContainer);
    }

    @Override
    public void loadChapterAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        BannerAdLoader.loadBanner(context, adContent, appChannelAdContainer);
    }

    @Override
    public void loadScreenAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        BannerAdLoader.loadBanner(context, adContent, appChannelAdContainer);
    }


    @Override
    public void loadInterstitialAd(AdContent adContent, ViewGroup appChannelAdContainer) {
        BannerAdLoader.loadBanner(context, adContent, appChannelAdContainer);
    }
}
