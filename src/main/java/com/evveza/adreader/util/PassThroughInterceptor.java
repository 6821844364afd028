/*
 * OkHttp interceptor that proceeds with each request unchanged and returns the chain's response as
 * received, so adding it alters no request or response.
 */
package com.evveza.adreader.util;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.nio.charset.Charset;

public class PassThroughInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
