package com.teltario.ephoto.util;

/**
 * Stores values for a continuous range of integers [A, B] in an array whose index 0
 * corresponds to A, so the range does not have to start at zero.
 */
public class RangeIntArray {
    private int[] mData; // contains the values
    private int mOffset; // the value that maps to index 0 of mData

    /**
     * Wrap an array holding the values for integers ranged in [min, max].
     */
    public RangeIntArray(int[] src, int min, int max) {
        mData = src;
        mOffset = min;
    }

    /**
     * Get the value at index i.
     *
     * @param i The index.
     * @return The value
     */
    public int get(int i) {
        // max is not stored, so the bounds come from src's length. With min 10, get(12) reads
        // src[2], and get(9) throws ArrayIndexOutOfBoundsException.
        return mData[i - mOffset];
    }
}
