package com.evveza.adreader.util;

public class VisibilityValues {
    public static String show = "show";
    public static String hide = "hide";

}
