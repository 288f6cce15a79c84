/*
 * Scales one channel, chosen by its bit shift (16 red, 8 green, 0 blue), into a new array and
 * keeps the other bits. For example, 200 times 1.5 is 300, which is clamped to 255.
 */
package com.teltario.ephoto.photoeditor.asusmca.filterpacks.imageproc;

/**
 * Multiplies one 8-bit channel of ARGB pixels, clamping at 255.
 */
final class ChannelScaler {

    private ChannelScaler() {
    }

    static int[] scale(int[] pixels, int shift, float factor) {
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int c = Math.min(255, Math.round(((p >> shift) & 0xff) * factor));
            out[i] = (p & ~(0xff << shift)) | (c << shift);
        }
        return out;
    }
}
