/*
 * Formats a millisecond epoch timestamp as text with the given SimpleDateFormat pattern, using the
 * default locale and time zone.
 */
package com.evveza.adreader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    public static String formatDate(long time, String format) {
        Date date = new Date(time);
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
        return mSimpleDateFormat.format(date);
    }
}
