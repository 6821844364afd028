/*
 * Holds at most one pending dialog-style ad for slot 28. onDisplayWithListener stores the
 * ShowListener together with the time in seconds. showOrLoad either shows that listener or, when
 * it is absent or older than 1800 seconds, asks AdLoader for a new ad. The field is cleared on
 * every showOrLoad, so a stored listener is shown at most once.
 */
package app.ad.screen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;

import ad.view.manager.AdLoader;
import ad.view.manager.BaseAdView;
import ad.view.manager.ShowListener;

public class ChapterEndDialogAd extends BaseAdView {

    private long loadTime;
    private ShowListener adDialog;

    public ChapterEndDialogAd() {
        super(28);
    }

    @Override
    public void onPrepare(Context context, AdContent adContent, boolean critical) {

    }

    @Override
    public void onAttach(Context context, AdContent adContent) {

    }

    @Override
    public void onLoad(AdContent adContent) {

    }

    public void showOrLoad(String slotId) {
        if (adDialog != null) {
            long willTime = System.currentTimeMillis() / 1000;
            // 超过 1800 秒的广告不再展示，改为重新请求
            if (willTime - loadTime > 1800) {
                AdLoader.getInstance().requestAd(slotId, null, true);
            } else {
                adDialog.show();
            }
            adDialog = null;
        } else {
            AdLoader.getInstance().requestAd(slotId, null, true);
            adDialog = null;
        }
    }

    @Override
    public AdSize measure(AdContent adContent, ViewGroup container) {
        // Same 690 by 338 fallback for non-positive sizes as the chapter-end ad.
        int w = adContent.getWidth() > 0 ? adContent.getWidth() : 690;
        int h = adContent.getHeight() > 0 ? adContent.getHeight() : 338;
        return new AdSize(w, h);
    }


    @Override
    public void onDisplayWithListener(AdContent adContent, ViewGroup container,
                                      View video, ShowListener dialog) {
        adDialog = dialog;
        loadTime = System.currentTimeMillis() / 1000;
    }

}
