/* Stand-in for the GDT ad SDK: loads no ad. */
package com.qq.e.comm.constants;

public class AdPatternType {

    public static final int NATIVE_VIDEO = 2;

    private AdPatternType() {
    }
}
