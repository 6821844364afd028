/*
 * Read-only holder for the payment's result JSON: one nested response object whose msg is the only
 * field mapped.
 */
package com.evveza.adreader.bean.pay;

/**
 * The "result" text of an Alipay app payment, read as JSON. Only the gateway's message is used:
 * AliPay shows it when a payment does not succeed.
 */
public class AliPayResponse {

    /**
     * The field name itself must match the JSON key, since no name annotation maps it.
     */
    private TradeAppPayResponse alipay_trade_app_pay_response;

    public TradeAppPayResponse getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public static class TradeAppPayResponse {
        private String msg;

        public String getMsg() {
            return msg;
        }
    }
}
