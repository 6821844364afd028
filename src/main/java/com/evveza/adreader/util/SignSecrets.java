/*
 * Looks up two signing secrets through one shared routine. A non-empty system property wins;
 * otherwise the manifest meta-data of the matching name is read; otherwise the result is empty.
 * Nothing is cached, so every call asks the package manager again.
 */
package com.evveza.adreader.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The secrets ReaderUtils signs reward and ad extras with. They are not part of the sources: each
 * comes from a Java system property or, failing that, from the manifest meta-data of the same
 * name. Without either the secret is "" and the signatures are not usable by the server.
 */
public class SignSecrets {
    public static final String SECRET_PROPERTY = "evveza.extra.secret";
    public static final String SECRET_META_DATA = "EVVEZA_EXTRA_SECRET";
    public static final String AD_SIGN_KEY_PROPERTY = "evveza.ad.sign.key";
    public static final String AD_SIGN_KEY_META_DATA = "EVVEZA_AD_SIGN_KEY";

    /**
     * The secret appended to the sorted parameters of the unlock-chapter and game-video extras.
     */
    public static String getSecret(Context context) {
        return read(context, SECRET_PROPERTY, SECRET_META_DATA);
    }

    /**
     * The key appended to the parameter digest of an ad request's sign.
     */
    public static String getAdSignKey(Context context) {
        return read(context, AD_SIGN_KEY_PROPERTY, AD_SIGN_KEY_META_DATA);
    }

    /**
     * Never returns null: each path ends in a property value, a meta-data string or an empty
     * string.
     */
    private static String read(Context context, String property, String metaData) {
        String value = System.getProperty(property);
        // An empty property counts as unset.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get(metaData) != null) {
                    // String.valueOf turns numeric or boolean meta-data into text as well.
                    return String.valueOf(info.metaData.get(metaData));
                }
            } catch (Exception ignored) {
                // no meta-data: empty secret
            }
        }
        return "";
    }
}
