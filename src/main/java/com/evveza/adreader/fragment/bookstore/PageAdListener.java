/*
 * Returns an ad the store tab has loaded, together with its view, to the channel page that asked
 * for it.
 */
package com.evveza.adreader.fragment.bookstore;

import android.view.View;

import com.evveza.adreader.bean.ad.AdContent;

/**
 * Answer of a feed ad the store tab loaded for a channel page: the ad and its view.
 */
public interface PageAdListener {
    void loadAdCallback(AdContent adContent, View adView);
}
