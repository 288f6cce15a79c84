/*
 * Classifies 16-bit JPEG markers, answering whether one is a start-of-frame marker.
 */
package com.teltario.ephoto.exif;

class JpegHeader {
    // Identifiers for the markers in JPEG file.
    private static final short DHT = (short) 0xFFC4;
    private static final short JPG = (short) 0xFFC8;
    private static final short DAC = (short) 0xFFCC;

    static public final boolean isSofMarker(short marker) {
        // Both bounds are negative as shorts (-64 and -49), so signed comparison still selects
        // exactly 0xFFC0 through 0xFFCF.
        return marker >= (short) 0xFFC0 && marker <= (short) 0xFFCF && marker != DHT
                && marker != JPG
                && marker != DAC;
    }
}
