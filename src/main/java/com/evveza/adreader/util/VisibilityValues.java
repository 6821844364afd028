/*
 * Holds the visibility strings "show" and "hide", with hideValue starting equal to hide.
 */
package com.evveza.adreader.util;

public class VisibilityValues {
    public static String show = "show";
    public static String hide = "hide";
    /**
     * The stored value that hides the upgrade red dot.
     */
    public static String hideValue = hide;

}
