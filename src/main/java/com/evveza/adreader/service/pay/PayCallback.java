/*
 * Receives the order's fromBuy and autoBuy flags once payment checking finishes.
 */
package com.evveza.adreader.service.pay;

public interface PayCallback {
    void onPayResult(boolean fromBuy, boolean autoBuy);
}
