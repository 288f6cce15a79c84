// Helpers shared by the ArcSoft burst screens: the sample size that brings a frame near screen size.
package com.teltario.ephoto.arcsoft;

public class ArcSoftUtils {
    private static final int MAX_SIDE = 2048;

    public static int getScaleRatio(int width, int height) {
        int ratio = 1;
        int side = Math.max(width, height);
        while (side / ratio > MAX_SIDE) {
            ratio *= 2;
        }
        return ratio;
    }
}
