/*
 * Loads the AnimatedGifPlayer native library and exposes its search method.
 */
package com.teltario.ephoto.animatedgifplayer;

public class SearchIndices {
    static {
        System.loadLibrary("AnimatedGifPlayer");
    }

    public native int[] search(byte[] data, int len);
}
