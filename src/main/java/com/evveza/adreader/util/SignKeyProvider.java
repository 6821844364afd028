/*
 * Resolves the request-signing key at call time: a non-empty system property wins on every call,
 * and otherwise the manifest meta-data is read once and kept.
 */
package com.evveza.adreader.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The key ActionUrl signs and encrypts requests with. It is not part of the sources: it comes from
 * the Java system property {@value #PROPERTY} or, failing that, from the manifest meta-data
 * {@value #META_DATA}. Without either the key is "" and signed URLs carry no usable signature.
 */
public class SignKeyProvider {
    public static final String PROPERTY = "evveza.sign.key";
    public static final String META_DATA = "EVVEZA_SIGN_KEY";

    /**
     * Holds the meta-data result, an empty one included, once a call with a context has looked it
     * up.
     */
    private static volatile String cachedMetaKey;

    public static String getSignKey(Context context) {
        String key = System.getProperty(PROPERTY);
        // The property is checked before the cache, so setting it later still takes effect.
        if (!TextUtils.isEmpty(key)) {
            return key;
        }
        if (cachedMetaKey != null) {
            return cachedMetaKey;
        }
        String metaKey = "";
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get(META_DATA) != null) {
                    // String.valueOf also accepts meta-data stored as a number.
                    metaKey = String.valueOf(info.metaData.get(META_DATA));
                }
            } catch (Exception ignored) {
                // no meta-data: empty key
            }
        }
        // A call without a context returns an empty key but does not cache it, so a later call
        // with a context still reads the manifest.
        if (context != null) {
            cachedMetaKey = metaKey;
        }
        return metaKey;
    }
}
