/*
 * Callbacks a container raises on attach, detach, pre-draw, focus, visibility or scroll changes.
 */
package com.evrovan.feedads.api.listener;

public interface ViewStatusListener {
    void onAttached();

    void onDetached();

    void onPreDraw();

    void onWindowFocusChanged(boolean hasFocus);

    void onVisibilityChanged(int visibility);

    void onScrollChanged();
}
