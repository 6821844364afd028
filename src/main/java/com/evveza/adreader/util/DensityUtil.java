/*
 * Returns the screen width or height in pixels, read from the context's resources on every call
 * rather than cached.
 */
package com.evveza.adreader.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size from the context's display metrics (dp to pixels: ReaderUtils.dp2px).
 */
public class DensityUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
