/*
 * Callback pair for network changes: one call for each new connection type, and another when
 * connectivity is lost entirely.
 */
package com.evveza.adreader.util;

import com.blankj.utilcode.util.NetworkUtils;

/**
 * Told by NetChangeReceiver when the network type changes: onNetConnected with the new type, or
 * onNetDisconnected when no network is left.
 */
public interface NetworkChangeListener {
    void onNetConnected(NetworkUtils.NetworkType networkType);

    void onNetDisconnected();
}
