/*
 * Reads the two entries of a payment SDK's result map into strings.
 */
package com.evveza.adreader.service.pay;

import java.util.Map;

/**
 * The map PayTask.payV2 returns: "resultStatus" (9000 paid, 6001 cancelled, ...), "result" (the
 * gateway's JSON answer, empty when nothing was paid).
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both fields null, as does a map missing either key.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
