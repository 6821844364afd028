package com.evveza.adreader.util;

import f.d0;
import f.w;

import java.io.IOException;
import java.nio.charset.Charset;

public class PassThroughInterceptor implements w {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public d0 intercept(w.a chain) throws IOException {
        return chain.a(chain.request());
    }
}
