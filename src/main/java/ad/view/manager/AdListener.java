package ad.view.manager;

import android.view.View;

/**
 * Handed by a provider's loader to the slot that shows its ad: the slot tells the provider when
 * its view is on screen, and forwards the host's lifecycle so the provider can resume or release
 * the ad.
 */
public interface AdListener {

    /**
     * The slot has put the ad's view on screen.
     */
    void onViewBound(View adView);

    /**
     * The ad is no longer needed; the provider frees it.
     */
    void release();

    /**
     * The host came back to the foreground.
     */
    void resume();
}
