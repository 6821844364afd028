package com.evveza.adreader.service.ad.partner.ChuangShen;

import f.z;

public class HttpClientHolder {
    private static z client;

    private HttpClientHolder() {
    }

    public static z getClient() {
        if (client == null) {
            synchronized (HttpClientHolder.class) {
                if (client == null) {
                    client = new z();
                }
            }
        }
        return client;
    }
}
