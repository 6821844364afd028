/*
 * Redirects outgoing HTTP requests to one replacement origin while keeping each request's path and
 * query. getBase decides the origin, taking a value set from code first and then the system
 * property. Every apply overload funnels into the HttpUrl version, which swaps only scheme, host
 * and port. The interceptor runs the Request overload on each call passing through an OkHttp
 * client.
 */
package com.evveza.adreader.util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The one setting that points every request of the app's HTTP clients at another server.
 *
 * The base (scheme + host + port, e.g. "http://127.0.0.1:8080") comes from {@link #setBase} when
 * set from code, otherwise from the Java system property {@value #PROPERTY}. Without either the
 * app keeps its own hosts. Path and query of each request are kept, so signed URLs stay valid.
 *
 * HttpManager and HttpHelper apply it when they build each Request; {@link #INTERCEPTOR} applies it
 * on clients that other classes use to build their own requests.
 */
public final class HostOverride {
    public static final String PROPERTY = "evveza.api.base";

    /**
     * Volatile, so a value set on one thread is seen by request threads at once.
     */
    private static volatile String base;

    private HostOverride() {
    }

    /**
     * Sets the base from code (tests); null falls back to the system property.
     */
    public static void setBase(String newBase) {
        base = newBase;
    }

    /**
     * The base in force, or null when requests keep their own hosts.
     */
    public static String getBase() {
        String value = base;
        // A blank value set from code counts as unset, so the property still applies.
        if (value == null || value.trim().isEmpty()) {
            value = System.getProperty(PROPERTY);
        }
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }

    /**
     * Returns url with scheme, host and port taken from the base, or url unchanged when no base is
     * set or url is not an http(s) URL.
     */
    public static HttpUrl apply(HttpUrl url) {
        String value = getBase();
        // With no base, every overload hands back the very object it was given.
        if (value == null || url == null) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(value);
        // An unparseable base is ignored instead of failing the request.
        if (target == null) {
            return url;
        }
        // Example: with an http base on port 8080, an https request on port 443 for /book?id=1
        // becomes http on port 8080, and /book?id=1 is unchanged.
        return url.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
    }

    public static String apply(String url) {
        // Checks the base first, so strings are not parsed when no base is set; unparseable URLs
        // come back as given.
        if (url == null || getBase() == null) {
            return url;
        }
        HttpUrl parsed = HttpUrl.parse(url.trim());
        if (parsed == null) {
            return url;
        }
        return apply(parsed).toString();
    }

    public static Request apply(Request request) {
        HttpUrl url = apply(request.url());
        // Identity check: apply returns the same HttpUrl only when nothing was rewritten, so the
        // original Request is reused then.
        if (url == request.url()) {
            return request;
        }
        return request.newBuilder().url(url).build();
    }

    /**
     * Rewrites each request passing through a client to the base.
     */
    public static final Interceptor INTERCEPTOR = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            return chain.proceed(apply(chain.request()));
        }
    };
}
