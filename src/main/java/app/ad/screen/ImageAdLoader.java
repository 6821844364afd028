/*
 * Shows an image ad in two views supplied by the caller. load stores the views and asks the shared
 * AdLoader for an image ad. onDisplay loads the content's place id as the picture, reveals the tag
 * view and sets a click action that opens the content's app key in the web view and records the
 * open with AdEventTracker.
 */
package app.ad.screen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evveza.adreader.activity.WebViewActivity;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.DeviceInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import ad.view.manager.AdEventTracker;
import ad.view.manager.AdLoader;
import ad.view.manager.BaseAdView;

public class ImageAdLoader extends BaseAdView {
    public ImageAdLoader() {
        super(7);
    }

    private ImageView posterView;
    private ImageView tagView;

    /**
     * Must run before onDisplay, which uses both stored views without null checks.
     */
    public void load(ImageView posterView, ImageView tagView) {
        this.posterView = posterView;
        this.tagView = tagView;
        AdLoader.getInstance().loadImageAd();
    }


    @Override
    public void onDisplay(AdContent source, ViewGroup parent, View adView) {
        // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded result on disk, so
        // a repeated display can skip the download.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(posterView.getContext())
                .load(source.getPlaceId())
                .apply(options)
                .into(posterView);
        tagView.setVisibility(View.VISIBLE);
        posterView.setOnClickListener(v -> {

            String appKey = source.getAppKey();
            String url = appKey;
            String tuiaKey = "tuia";
            Activity activity;
            if (tuiaKey.equals(source.getCp())) {
                // For one cp value the device id is appended as device_id after an &, so appKey
                // there should already carry a query part; other values take the branch below.
                url = appKey + "&device_id=" + DeviceInfo.getDeviceId(posterView.getContext());
                activity = findActivity(posterView);
                if (activity != null) {
                    WebViewActivity.show(activity, url, "closed", "");
                }

            } else {

                String sidebanner = "noRefresh=1";
                // The second web view argument comes from appKey: noRefresh when it contains
                // noRefresh=1, otherwise closed, and gameCenter when it contains both gc and
                // gamecenter. appKey must not be null here, because contains is called on it.
                String side = appKey.contains(sidebanner) ? "noRefresh" : "closed";
                String gamecenter = "gameCenter";
                String gc = "ezhigame.com";
                if (appKey.contains(gc) ) {
                    if (appKey.contains("gamecenter")) {
                        side = gamecenter;
                    }
                }
                activity = findActivity(posterView);
                if (activity != null) {
                    WebViewActivity.show(activity, appKey, side, "");
                }
            }
            // Recorded after either branch, even when no Activity was found and nothing was
            // opened.
            AdEventTracker.getInstance().open(source);
        });
    }

    /**
     * Follows the chain of wrapped contexts until an Activity appears; returns null for a null
     * view or when the chain ends without one.
     */
    private Activity findActivity(View view) {
        if (view != null) {
            Context context = view.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return null;
    }
}
