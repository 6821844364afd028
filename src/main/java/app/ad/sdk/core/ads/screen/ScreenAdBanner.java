/*
 * Connects one slot to the loader's banner call: the first request passes null and each retry
 * passes the failed ad, always with the current container. The base class decides when the two
 * hooks below run and forwards them to the listener.
 */
package app.ad.sdk.core.ads.screen;

import com.evveza.adreader.bean.ad.AdContent;

import ad.view.manager.AdEventListener;
import ad.view.manager.AdLoader;
import ad.view.manager.ContainerAdView;

/**
 * The banner in the shelf's header area (site 12). The listener hears onAdEvent when an ad is
 * on screen and onDismiss when it is closed.
 */
public class ScreenAdBanner extends ContainerAdView {

    /**
     * May be null; both hooks check it before calling it.
     */
    private final AdEventListener listener;

    public ScreenAdBanner(AdEventListener listener) {
        super(AdLoader.SITE_SHELF_BANNER);
        this.listener = listener;
    }

    /**
     * Loads an ad into the container set before; nothing without one.
     */
    public void loadAd() {
        load();
    }

    @Override
    protected void request(AdContent failed) {
        // Reads container at call time, so a retry after setContainer targets the new container.
        AdLoader.getInstance().loadBannerAd(failed, container);
    }

    @Override
    protected void onAdViewReady(AdContent adContent, android.view.View adView) {
        if (listener != null) {
            listener.onAdEvent(adContent);
        }
    }

    @Override
    protected void onAdClosed(AdContent adContent) {
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
