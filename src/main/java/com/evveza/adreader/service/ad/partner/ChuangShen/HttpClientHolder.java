/*
 * Keeps one lazily built OkHttpClient, routed through HostOverride.INTERCEPTOR, for ad requests.
 * The null check is repeated inside the class lock, so callers that race past the first check do
 * not each build a client.
 */
package com.evveza.adreader.service.ad.partner.ChuangShen;

import com.evveza.adreader.util.HostOverride;
import okhttp3.OkHttpClient;

public class HttpClientHolder {
    private static OkHttpClient client;

    private HttpClientHolder() {
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientHolder.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder().addInterceptor(HostOverride.INTERCEPTOR).build();
                }
            }
        }
        return client;
    }
}
