/*
 * Holds two named integer style codes, one and two.
 */
package com.evrovan.feedads.api.video;

public class VideoStyleConstants {
    public static final int STYLE_ONE = 1;
    public static final int STYLE_TWO = 2;
}
