/*
 * Asked by a banner before it counts an exposure; true means the page is hidden.
 */
package com.evveza.adreader.view;

/**
 * Tells a banner whether the page that holds it is hidden, so it logs exposures only while seen.
 */
public interface BannerStateListener {
    boolean isHidden();
}
