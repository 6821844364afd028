/*
 * Shows slot 8 ads as an alert window. On display it passes the ad's app key and the stored
 * listener to AlertWindow.showAlert, and close dismisses through the shared AdLoader singleton.
 */
package app.ad.screen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.view.dlg.AlertWindow;

import ad.view.manager.AdLoader;
import ad.view.manager.BaseAdView;

public class AlertWindowAd extends BaseAdView {
    private AlertWindow.AlertListener alertListener;
    Activity activity;

    public AlertWindowAd(Activity activity, AlertWindow.AlertListener alertListener) {
        super(8);
        this.alertListener = alertListener;
        this.activity = activity;
    }

    @Override
    public void onDisplay(AdContent ad, ViewGroup container, View view) {
        AlertWindow.showAlert(activity, ad.getAppKey(), alertListener);
    }

    public void close() {
        AdLoader.getInstance().dismiss();
    }
}
