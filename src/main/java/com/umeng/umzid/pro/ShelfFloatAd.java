/*
 * Loads the shelf's floating ad by slot id. When the provider supplies an image URL, the image is
 * drawn into the caller's icon view instead of a layout. loadInto stores the icon and shadow,
 * hides them, sets the container and starts loading, and the close hook hides them again.
 */
package com.umeng.umzid.pro;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evveza.adreader.bean.ad.AdContent;

import ad.view.manager.AdLoader;
import ad.view.manager.ContainerAdView;

/**
 * The shelf's floating icon ad (site 10). loadInto(icon, shadow, container) loads it: an image ad
 * shows in icon (with its shadow), a provider's own view in container. Icon and shadow stay
 * hidden while there is no ad.
 */
public class ShelfFloatAd extends ContainerAdView {

    private View icon;
    private View shadow;

    public ShelfFloatAd() {
        super(AdLoader.SITE_SHELF_FLOAT);
    }

    public void loadInto(View icon, View shadow, FrameLayout container) {
        this.icon = icon;
        this.shadow = shadow;
        // Hidden before loading so that an icon from an earlier ad does not stay on screen while
        // the new one loads.
        hideIcon();
        // The container is set before load, so request already has it when the loader is called.
        setContainer(container);
        load();
    }

    @Override
    protected void request(AdContent failed) {
        AdLoader.getInstance().loadSlotAd(slotId, failed, container);
    }

    @Override
    public View[] onCreateTextViews(AdContent adContent, ViewGroup parent, String title, String content,
                                    String extra, String result) {
        // Only an ImageView can take the image, and an empty URL has nothing to load; in either
        // case null is returned and no view is bound here.
        if (!(icon instanceof ImageView) || TextUtils.isEmpty(result)) {
            return null;
        }
        Glide.with(icon.getContext()).load(result).into((ImageView) icon);
        icon.setVisibility(View.VISIBLE);
        if (shadow != null) {
            shadow.setVisibility(View.VISIBLE);
        }
        current = adContent;
        return new View[]{icon};
    }

    @Override
    protected void onAdClosed(AdContent adContent) {
        hideIcon();
    }

    private void hideIcon() {
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
        if (shadow != null) {
            shadow.setVisibility(View.GONE);
        }
    }
}
