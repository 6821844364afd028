/*
 * Snapshot of one request, holding its time, URL and params as JSON, which ApiEngine passes to
 * ApiErrorReporter.
 */
package com.evveza.adreader.service.api.base;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志准备信息
 */
public class ApiLogBean {
    public String requestTime;
    public String requestUrl;
    public String requestParams;

    public ApiLogBean(String requestUrl, Map<String, String> params) {
        // Epoch milliseconds as a decimal string.
        this.requestTime = System.currentTimeMillis() + "";
        this.requestUrl = requestUrl;
        // Null or empty params give an empty string rather than "{}".
        if (params == null || params.size() == 0) {
            this.requestParams = "";
        } else {
            // Entries are copied into a fresh HashMap before Gson serializes them.
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
            this.requestParams = new Gson().toJson(map);
        }
    }
}
