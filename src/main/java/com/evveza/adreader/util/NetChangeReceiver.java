/*
 * Turns connectivity broadcasts into connected and disconnected callbacks through a single lazily
 * created receiver instance. register and unregister attach that instance to a Context for
 * CONNECTIVITY_ACTION. onReceive reads the current type through NetworkUtils, and dispatchNetState
 * notifies the listeners only when that type differs from the last one recorded. The static
 * methods all work on the same instance, so its listener list and last type are shared by all
 * callers.
 */
package com.evveza.adreader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.blankj.utilcode.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class NetChangeReceiver extends BroadcastReceiver {

    private static class SingletonHolder {
        private static final NetChangeReceiver INSTANCE = new NetChangeReceiver();
    }

    /**
     * NETWORK_NO and NETWORK_UNKNOWN count as disconnected, and every other type counts as
     * connected. A change from WIFI to 4G therefore calls onNetConnected again with 4G. If one
     * listener throws, the exception is printed and the rest are still notified.
     */
    private void dispatchNetState(NetworkUtils.NetworkType networkType){
        if (this.networkType == networkType){
            return;
        }
        this.networkType = networkType;
        if (networkType != NetworkUtils.NetworkType.NETWORK_NO && networkType != NetworkUtils.NetworkType.NETWORK_UNKNOWN){
            for (NetworkChangeListener listener : listeners) {
                try {
                    listener.onNetConnected(networkType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            for (NetworkChangeListener listener : listeners) {
                try {
                    listener.onNetDisconnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Seeded with the type at the time the instance is created, so a first broadcast that reports
     * the same type notifies no one.
     */
    private NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
    private List<NetworkChangeListener> listeners = new ArrayList<>();

    /**
     * Null listeners and listeners already present, as judged by equals, are ignored.
     */
    public static void registerListener(NetworkChangeListener listener) {
        if (listener == null) return;
        if (!SingletonHolder.INSTANCE.listeners.contains(listener)) {//判断是否未包含，防止重复添加
            SingletonHolder.INSTANCE.listeners.add(listener);
        }
    }

    public static void register(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // A failed registration is printed rather than thrown to the caller.
            context.registerReceiver(SingletonHolder.INSTANCE, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unregister(Context context) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and printed here.
            context.unregisterReceiver(SingletonHolder.INSTANCE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            dispatchNetState(NetworkUtils.getNetworkType());
        }

    }
}
