/*
 * Keeps at most one waiting callback per page kind, in a static SparseArray guarded by the class
 * lock. Each payment result drains the whole set.
 */
package com.umeng.umzid.pro;

import android.util.SparseArray;

/**
 * Screens waiting for a recharge they opened (the reader's paywall, through
 * ChapterApi.startRechargeWebView) register here under the kind of page they opened (2 recharge,
 * 3 VIP); when a payment ends, each is told once and forgotten.
 */
public class RechargeManager {

    public interface Callback {
        void onRechargeResult(boolean fromBuy, boolean autoBuy);
    }

    private static final SparseArray<Callback> callbacks = new SparseArray<>();

    public static synchronized void register(int type, Callback callback) {
        // Registering a second callback for the same kind replaces the first, and the first is
        // then never told.
        callbacks.put(type, callback);
    }

    /**
     * A payment ended (see WebViewHost.onPayResult): tells and clears every waiting screen.
     */
    public static void onRecharged(boolean fromBuy, boolean autoBuy) {
        SparseArray<Callback> waiting;
        synchronized (RechargeManager.class) {
            // The set is copied and cleared under the lock, and the callbacks run outside it. A
            // callback that registers again therefore waits for the next payment. Calls run in
            // ascending kind order.
            waiting = callbacks.clone();
            callbacks.clear();
        }
        for (int i = 0; i < waiting.size(); i++) {
            waiting.valueAt(i).onRechargeResult(fromBuy, autoBuy);
        }
    }
}
