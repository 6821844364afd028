/*
 * Read-only holder of the two values the contract request needs; the snake-case field name matches
 * its JSON key.
 */
package com.evveza.adreader.bean.pay;

/**
 * A WeChat deduct-contract (monthly payment) request as the page hands it to the app.
 */
public class MonthlyPaymentBean {
    private String appid;
    private String pre_entrustweb_id;

    public String getAppid() {
        return appid;
    }

    public String getPre_entrustweb_id() {
        return pre_entrustweb_id;
    }
}
