package com.evveza.adreader.util;

import android.content.Context;

/**
 * Screen unit conversion used by the filter bars.
 */
public class ScreenUtils {

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dpValue) {
        return DensityUtil.dp2px(context, dpValue);
    }
}
