/* Stand-in for the GDT ad SDK: loads no ad. */
package com.qq.e.comm.util;

public class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
